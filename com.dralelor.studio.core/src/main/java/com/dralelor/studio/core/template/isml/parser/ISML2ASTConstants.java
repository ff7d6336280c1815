/*
 * Defines the integer codes that the ISML template tokenizer and parser share: one kind number per
 * token, one number per lexical state, and a table of printable token images indexed by kind.
 * Token kinds run without gaps from 0 to 153, so a kind number is also the position of that
 * token's text in tokenImage. Lexical state numbers reuse the range 0 to 11 but form a separate
 * set, so a state value and a token kind with the same number are unrelated.
 */
package com.dralelor.studio.core.template.isml.parser;

/**
 * Classes implement this interface to use the constant names without qualification, as
 * ISMLASTVisitor does.
 */
public interface ISML2ASTConstants {

  /**
   * Kind 0 marks the end of input, and its image is the first entry of tokenImage.
   */
  int EOF = 0;
  int INC_TAG = 1;
  int JSP_TAG = 2;
  int BEAN_TAG = 3;
  int SERVLET_TAG = 4;
  int EJB_TAG = 5;
  int ISCOMMENT = 6;
  int LOSTCOMMENT_END = 7;
  int ISBREAK = 8;
  int ISCACHE = 9;
  int ISCACHEKEY = 10;
  int ISCONTENT = 11;
  int ISCOOKIE = 12;
  int ISELSE = 13;
  int ISELSIF = 14;
  int ISIF = 15;
  int ISIF_END = 16;
  int ISINCLUDE = 17;
  int ISLOOP = 18;
  int ISLOOP_END = 19;
  int ISMODULE = 20;
  /**
   * A lone "#" maps to several kinds depending on where it appears: IS_EXPRESSION here, and also
   * CUST_EXPR, ATTOP_EXPR, ATTVALUE_EXPR and EXP_STOP, all of which print as "#" in tokenImage.
   */
  int ISNEXT = 21;
  int ISPRINT = 22;
  int ISREDIRECT = 23;
  int ISSELECT = 24;
  int ISSET = 25;
  int ISX = 26;
  int IS_EXPRESSION = 27;
  int IS_EXP_PREVIEW = 28;
  int NO_EXPRESSION_1 = 29;
  int NO_EXPRESSION_2 = 30;
  int NO_EXPRESSION_3 = 31;
  int NO_EXPRESSION_4 = 32;
  int NO_EXPRESSION_5 = 33;
  int NO_EXPRESSION_6 = 34;
  int NO_EXPRESSION_7 = 35;
  int COMMENT_CONTENT = 36;
  int ISCOMMENT_END = 37;
  int BEAN_CONTENT = 38;
  int BEAN_ETAG = 39;
  int EJB_CONTENT = 40;
  /**
   * "=" has four kinds: CUST_ASSIGN, ASSIGN, ATTOP_ASSIGN and ATTVALUE_ASSIGN. The double quote
   * has five: CUST_QUOTE, QUOTE, ATTOP_QUOTE, ATTVALUE_QUOTE and OBJECTPATH_END. A kind number
   * therefore says more than the matched text does.
   */
  int EJB_ETAG = 41;
  int SERVLET_CONTENT = 42;
  int SERVLET_ETAG = 43;
  int CUST_ATT_NAME = 44;
  int CUST_VALUE = 45;
  int CUST_SPACE = 46;
  int CUST_ASSIGN = 47;
  int CUST_END = 48;
  int CUST_QUOTE = 49;
  int CUST_EXPR = 50;
  int TAG_SPACE = 51;
  int ATT_ATTRIBUTE = 52;
  int ATT_CHARSET = 53;
  int ATT_COMMENT = 54;
  int ATT_COMPACT = 55;
  int ATT_CONDITION = 56;
  int ATT_DESCRIPTION = 57;
  int ATT_DOMAIN = 58;
  int ATT_HOUR = 59;
  int ATT_LOCATION = 60;
  int ATT_KEYWORD = 61;
  int ATT_MAXAGE = 62;
  int ATT_MINUTE = 63;
  int ATT_NAME = 64;
  int ATT_PADDING = 65;
  int ATT_PASSWORD = 66;
  int ATT_PATH = 67;
  int ATT_PERSONALIZED = 68;
  int ATT_TEMPLATE = 69;
  int ATT_TYPE = 70;
  int ATT_URL = 71;
  int ATT_USERNAME = 72;
  int ATT_VALUE = 73;
  int ATT_VERSION = 74;
  int ATT_ALIAS = 75;
  int ATT_ENCODE = 76;
  int ATT_FORMAT = 77;
  int ATT_MODE = 78;
  int ATT_PREVIEW = 79;
  int ATT_SECURE = 80;
  int ATT_SESSION = 81;
  int ATT_STYLE = 82;
  int ATT_ITERATOR = 83;
  int ASSIGN = 84;
  int END_TAG = 85;
  int QUOTE = 86;
  int ATTOP_SPACE = 87;
  int ATTOP_QUOTE = 88;
  int ATTOP_ASSIGN = 89;
  int ATTOP_EXPR = 90;
  int ATTVALUE_SPACE = 91;
  int ATTVALUE_QUOTE = 92;
  int ATTVALUE_ASSIGN = 93;
  int ATTVALUE_EXPR = 94;
  int ATTVALUE_VALUE = 95;
  int OP_SPACE = 96;
  int OP_BRACKET_OPEN = 97;
  int OP_BRACKET_CLOSE = 98;
  int OP_COLON = 99;
  int OP_COMMA = 100;
  int OBJECTPATH_END = 101;
  int OP_VARNAME = 102;
  int EXP_SPACE = 103;
  int BRACKET_OPEN = 104;
  int BRACKET_CLOSE = 105;
  int ADD = 106;
  int SUB = 107;
  int MUL = 108;
  int DIV = 109;
  int I_EG = 110;
  int I_NE = 111;
  int I_GE = 112;
  int I_LE = 113;
  int I_GT = 114;
  int I_LT = 115;
  int CAT = 116;
  int EQ = 117;
  int NE = 118;
  int AND = 119;
  int OR = 120;
  int NOT = 121;
  int F1 = 122;
  int F2 = 123;
  int F3 = 124;
  int F4 = 125;
  int F5 = 126;
  int F6 = 127;
  int F7 = 128;
  int F8 = 129;
  int F9 = 130;
  int F10 = 131;
  int F11 = 132;
  int F12 = 133;
  int F13 = 134;
  int F14 = 135;
  int F15 = 136;
  int F16 = 137;
  int F17 = 138;
  int F18 = 139;
  int F19 = 140;
  int F20 = 141;
  int F21 = 142;
  /**
   * No constants exist for F22 to F24, and F25 takes the next free number after F21, so the
   * numbering stays contiguous and tokenImage has no empty slots.
   */
  int F25 = 143;
  int F26 = 144;
  int EXP_STOP = 145;
  int STRING_SINGLEQUOTED = 146;
  int STRING_DOUBLEQUOTED = 147;
  int DOUBLE = 148;
  int COLON = 149;
  int COMMA = 150;
  int VARNAME = 151;
  int ALL = 152;
  /**
   * This is the highest token kind, so tokenImage holds 154 entries. A new kind must get the next
   * number and have its image appended at that same index.
   */
  int CONTENT = 153;

  /**
   * Lexical state numbers start here. They are not token kinds, so comparing a state against a
   * kind constant gives meaningless results even when the numbers coincide.
   */
  int DEFAULT = 0;
  int COMMENT = 1;
  int BEAN = 2;
  int EJB = 3;
  int SERVLET = 4;
  int CUST_TAG = 5;
  int IS_TAG = 6;
  int ATTOPVALUE = 7;
  int ATTVALUE = 8;
  int OBJECTPATH = 9;
  int EXPRESSION = 10;
  int SKIPPER = 11;

  /**
   * Each entry is the display text for the token kind equal to its index. Entries wrapped in
   * escaped double quotes are the literal text the token matches, such as "\"<ISBREAK>\"" at index
   * 8, while entries in angle brackets name a token whose text varies. Looking up by index is
   * exact, but looking up by text is ambiguous, because "#", "=" and the double quote each appear
   * at several indexes.
   */
  String[] tokenImage = {
      "<EOF>",
      "<INC_TAG>",
      "<JSP_TAG>",
      "\"<BEAN\"",
      "\"<SERVLET\"",
      "\"<EJB\"",
      "<ISCOMMENT>",
      "<LOSTCOMMENT_END>",
      "\"<ISBREAK>\"",
      "\"<ISCACHE\"",
      "\"<ISCACHEKEY\"",
      "\"<ISCONTENT\"",
      "\"<ISCOOKIE\"",
      "\"<ISELSE>\"",
      "<ISELSIF>",
      "\"<ISIF\"",
      "\"</ISIF>\"",
      "\"<ISINCLUDE\"",
      "\"<ISLOOP\"",
      "\"</ISLOOP>\"",
      "\"<ISMODULE\"",
      "\"<ISNEXT>\"",
      "\"<ISPRINT\"",
      "\"<ISREDIRECT\"",
      "\"<ISSELECT\"",
      "\"<ISSET\"",
      "<ISX>",
      "\"#\"",
      "<IS_EXP_PREVIEW>",
      "<NO_EXPRESSION_1>",
      "<NO_EXPRESSION_2>",
      "<NO_EXPRESSION_3>",
      "<NO_EXPRESSION_4>",
      "<NO_EXPRESSION_5>",
      "<NO_EXPRESSION_6>",
      "<NO_EXPRESSION_7>",
      "<COMMENT_CONTENT>",
      "<ISCOMMENT_END>",
      "<BEAN_CONTENT>",
      "\"</BEAN>\"",
      "<EJB_CONTENT>",
      "\"</EJB>\"",
      "<SERVLET_CONTENT>",
      "\"</SERVLET>\"",
      "<CUST_ATT_NAME>",
      "<CUST_VALUE>",
      "<CUST_SPACE>",
      "\"=\"",
      "<CUST_END>",
      "\"\\\"\"",
      "\"#\"",
      "<TAG_SPACE>",
      "<ATT_ATTRIBUTE>",
      "<ATT_CHARSET>",
      "<ATT_COMMENT>",
      "<ATT_COMPACT>",
      "<ATT_CONDITION>",
      "<ATT_DESCRIPTION>",
      "<ATT_DOMAIN>",
      "<ATT_HOUR>",
      "<ATT_LOCATION>",
      "<ATT_KEYWORD>",
      "<ATT_MAXAGE>",
      "<ATT_MINUTE>",
      "<ATT_NAME>",
      "<ATT_PADDING>",
      "<ATT_PASSWORD>",
      "<ATT_PATH>",
      "<ATT_PERSONALIZED>",
      "<ATT_TEMPLATE>",
      "<ATT_TYPE>",
      "<ATT_URL>",
      "<ATT_USERNAME>",
      "<ATT_VALUE>",
      "<ATT_VERSION>",
      "<ATT_ALIAS>",
      "<ATT_ENCODE>",
      "<ATT_FORMAT>",
      "<ATT_MODE>",
      "<ATT_PREVIEW>",
      "<ATT_SECURE>",
      "<ATT_SESSION>",
      "<ATT_STYLE>",
      "<ATT_ITERATOR>",
      "\"=\"",
      "<END_TAG>",
      "\"\\\"\"",
      "<ATTOP_SPACE>",
      "\"\\\"\"",
      "\"=\"",
      "\"#\"",
      "<ATTVALUE_SPACE>",
      "\"\\\"\"",
      "\"=\"",
      "\"#\"",
      "<ATTVALUE_VALUE>",
      "<OP_SPACE>",
      "<OP_BRACKET_OPEN>",
      "<OP_BRACKET_CLOSE>",
      "<OP_COLON>",
      "<OP_COMMA>",
      "\"\\\"\"",
      "<OP_VARNAME>",
      "<EXP_SPACE>",
      "<BRACKET_OPEN>",
      "<BRACKET_CLOSE>",
      "<ADD>",
      "<SUB>",
      "<MUL>",
      "<DIV>",
      "<I_EG>",
      "<I_NE>",
      "<I_GE>",
      "<I_LE>",
      "<I_GT>",
      "<I_LT>",
      "<CAT>",
      "<EQ>",
      "<NE>",
      "<AND>",
      "<OR>",
      "<NOT>",
      "<F1>",
      "<F2>",
      "<F3>",
      "<F4>",
      "<F5>",
      "<F6>",
      "<F7>",
      "<F8>",
      "<F9>",
      "<F10>",
      "<F11>",
      "<F12>",
      "<F13>",
      "<F14>",
      "<F15>",
      "<F16>",
      "<F17>",
      "<F18>",
      "<F19>",
      "<F20>",
      "<F21>",
      "<F25>",
      "<F26>",
      "\"#\"",
      "<STRING_SINGLEQUOTED>",
      "<STRING_DOUBLEQUOTED>",
      "<DOUBLE>",
      "<COLON>",
      "<COMMA>",
      "<VARNAME>",
      "<ALL>",
      "<CONTENT>",
  };

}
