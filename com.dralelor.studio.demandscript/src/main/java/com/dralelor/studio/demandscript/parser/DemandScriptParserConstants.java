package com.dralelor.studio.demandscript.parser;

/**
 * Token kinds and lexical states of the DemandScript lexer. The kind numbers are the ones
 * DemandScriptParser consumes. Kinds that the lexer never returns (parts of other tokens) keep
 * their number and have only a tokenImage entry.
 */
public interface DemandScriptParserConstants {
	/** RegularExpression Id. */
	int EOF = 0;
	/** RegularExpression Id. */
	int WHITE_SPACE = 1;
	/** RegularExpression Id. */
	int EOL = 2;
	/** RegularExpression Id. */
	int SINGLE_LINE_COMMENT_START = 3;
	/** RegularExpression Id. */
	int MULTI_LINE_COMMENT_START = 4;
	/** RegularExpression Id. */
	int SINGLE_LINE_COMMENT = 5;
	/** RegularExpression Id. */
	int MULTI_LINE_COMMENT_PART = 6;
	/** RegularExpression Id. */
	int MULTI_LINE_COMMENT = 7;
	/** RegularExpression Id. */
	int COMMENT_CHAR = 8;
	/** RegularExpression Id. */
	int XML_TAG_WHITE_SPACE = 9;
	/** RegularExpression Id. */
	int XML_PI_START = 10;
	/** RegularExpression Id. */
	int XML_COMMENT_START = 11;
	/** RegularExpression Id. */
	int XML_CDATA_START = 12;
	/** RegularExpression Id. */
	int XML_PI_PART = 13;
	/** RegularExpression Id. */
	int XML_PI = 14;
	/** RegularExpression Id. */
	int XML_COMMENT_CHAR = 15;
	/** RegularExpression Id. */
	int XML_COMMENT_PART = 16;
	/** RegularExpression Id. */
	int XML_COMMENT_ILLEGAL = 17;
	/** RegularExpression Id. */
	int XML_COMMENT = 18;
	/** RegularExpression Id. */
	int XML_CDATA_CHAR = 19;
	/** RegularExpression Id. */
	int XML_CDATA_PART = 20;
	/** RegularExpression Id. */
	int XML_CDATA = 21;
	/** RegularExpression Id. */
	int XML_TEXT_CHAR = 22;
	/** RegularExpression Id. */
	int XML_TEXT = 23;
	/** RegularExpression Id. */
	int DECIMAL_LITERAL = 24;
	/** RegularExpression Id. */
	int HEX_INTEGER_LITERAL = 25;
	/** RegularExpression Id. */
	int OCTAL_INTEGER_LITERAL = 26;
	/** RegularExpression Id. */
	int DECIMAL_DIGITS = 27;
	/** RegularExpression Id. */
	int EXPONENT_PART = 28;
	/** RegularExpression Id. */
	int HEX_DIGIT = 29;
	/** RegularExpression Id. */
	int OCTAL_DIGIT = 30;
	/** RegularExpression Id. */
	int ESCAPE_SEQUENCE = 31;
	/** RegularExpression Id. */
	int LINE_CONTINUATION = 32;
	/** RegularExpression Id. */
	int DQ_STRING_START = 33;
	/** RegularExpression Id. */
	int DQ_STRING_PART = 34;
	/** RegularExpression Id. */
	int DQ_STRING_ILLEGAL = 35;
	/** RegularExpression Id. */
	int DQ_STRING = 36;
	/** RegularExpression Id. */
	int SQ_STRING_START = 37;
	/** RegularExpression Id. */
	int SQ_STRING_PART = 38;
	/** RegularExpression Id. */
	int SQ_STRING_ILLEGAL = 39;
	/** RegularExpression Id. */
	int SQ_STRING = 40;
	/** RegularExpression Id. */
	int XML_ATTR_SQ_START = 41;
	/** RegularExpression Id. */
	int XML_ATTR_SQ_CHAR = 42;
	/** RegularExpression Id. */
	int XML_ATTR_SQ_PART = 43;
	/** RegularExpression Id. */
	int XML_ATTR_SQ = 44;
	/** RegularExpression Id. */
	int XML_ATTR_DQ_START = 45;
	/** RegularExpression Id. */
	int XML_ATTR_DQ_CHAR = 46;
	/** RegularExpression Id. */
	int XML_ATTR_DQ_PART = 47;
	/** RegularExpression Id. */
	int XML_ATTR_DQ = 48;
	/** RegularExpression Id. */
	int XML_NAME_START = 49;
	/** RegularExpression Id. */
	int XML_NAME_PART = 50;
	/** RegularExpression Id. */
	int DELETE = 51;
	/** RegularExpression Id. */
	int IN = 52;
	/** RegularExpression Id. */
	int RETURN = 53;
	/** RegularExpression Id. */
	int TYPEOF = 54;
	/** RegularExpression Id. */
	int YIELD = 55;
	/** RegularExpression Id. */
	int BREAK = 56;
	/** RegularExpression Id. */
	int CASE = 57;
	/** RegularExpression Id. */
	int CATCH = 58;
	/** RegularExpression Id. */
	int CONTINUE = 59;
	/** RegularExpression Id. */
	int DEFAULT_KW = 60;
	/** RegularExpression Id. */
	int DO = 61;
	/** RegularExpression Id. */
	int ELSE = 62;
	/** RegularExpression Id. */
	int FALSE = 63;
	/** RegularExpression Id. */
	int FINALLY = 64;
	/** RegularExpression Id. */
	int FOR = 65;
	/** RegularExpression Id. */
	int FUNCTION = 66;
	/** RegularExpression Id. */
	int IF = 67;
	/** RegularExpression Id. */
	int LET = 68;
	/** RegularExpression Id. */
	int INSTANCEOF = 69;
	/** RegularExpression Id. */
	int NEW = 70;
	/** RegularExpression Id. */
	int NULL = 71;
	/** RegularExpression Id. */
	int SWITCH = 72;
	/** RegularExpression Id. */
	int THIS = 73;
	/** RegularExpression Id. */
	int THROW = 74;
	/** RegularExpression Id. */
	int TRUE = 75;
	/** RegularExpression Id. */
	int TRY = 76;
	/** RegularExpression Id. */
	int VAR = 77;
	/** RegularExpression Id. */
	int VOID = 78;
	/** RegularExpression Id. */
	int WHILE = 79;
	/** RegularExpression Id. */
	int WITH = 80;
	/** RegularExpression Id. */
	int CONTEXT_KEYWORD_1 = 81;
	/** RegularExpression Id. */
	int CONTEXT_KEYWORD_2 = 82;
	/** RegularExpression Id. */
	int IMPORT_CLASS = 83;
	/** RegularExpression Id. */
	int IMPORT_PACKAGE = 84;
	/** RegularExpression Id. */
	int IMPORT_SCRIPT = 85;
	/** RegularExpression Id. */
	int EACH = 86;
	/** RegularExpression Id. */
	int CONTEXT_KEYWORD_3 = 87;
	/** RegularExpression Id. */
	int CONTEXT_KEYWORD_4 = 88;
	/** RegularExpression Id. */
	int ABSTRACT = 89;
	/** RegularExpression Id. */
	int RESERVED_NAME_1 = 90;
	/** RegularExpression Id. */
	int BOOLEAN = 91;
	/** RegularExpression Id. */
	int BYTE = 92;
	/** RegularExpression Id. */
	int CHAR = 93;
	/** RegularExpression Id. */
	int CLASS = 94;
	/** RegularExpression Id. */
	int CONST = 95;
	/** RegularExpression Id. */
	int DEBUGGER = 96;
	/** RegularExpression Id. */
	int DOUBLE = 97;
	/** RegularExpression Id. */
	int ENUM = 98;
	/** RegularExpression Id. */
	int EXPORT = 99;
	/** RegularExpression Id. */
	int EXTENDS = 100;
	/** RegularExpression Id. */
	int FINAL = 101;
	/** RegularExpression Id. */
	int FLOAT = 102;
	/** RegularExpression Id. */
	int GOTO = 103;
	/** RegularExpression Id. */
	int IMPLEMENTS = 104;
	/** RegularExpression Id. */
	int IMPORT = 105;
	/** RegularExpression Id. */
	int INT = 106;
	/** RegularExpression Id. */
	int INTERFACE = 107;
	/** RegularExpression Id. */
	int LONG = 108;
	/** RegularExpression Id. */
	int NATIVE = 109;
	/** RegularExpression Id. */
	int RESERVED_NAME_2 = 110;
	/** RegularExpression Id. */
	int PACKAGE = 111;
	/** RegularExpression Id. */
	int PRIVATE = 112;
	/** RegularExpression Id. */
	int PROTECTED = 113;
	/** RegularExpression Id. */
	int PUBLIC = 114;
	/** RegularExpression Id. */
	int SHORT = 115;
	/** RegularExpression Id. */
	int STATIC = 116;
	/** RegularExpression Id. */
	int SUPER = 117;
	/** RegularExpression Id. */
	int SYNCHRONIZED = 118;
	/** RegularExpression Id. */
	int THROWS = 119;
	/** RegularExpression Id. */
	int TRANSIENT = 120;
	/** RegularExpression Id. */
	int VOLATILE = 121;
	/** RegularExpression Id. */
	int IDENTIFIER_NAME = 122;
	/** RegularExpression Id. */
	int IDENTIFIER_START = 123;
	/** RegularExpression Id. */
	int IDENTIFIER_PART = 124;
	/** RegularExpression Id. */
	int UNICODE_ESCAPE = 125;
	/** RegularExpression Id. */
	int UNICODE_LETTER = 126;
	/** RegularExpression Id. */
	int UNICODE_COMBINING_MARK = 127;
	/** RegularExpression Id. */
	int UNICODE_DIGIT = 128;
	/** RegularExpression Id. */
	int UNICODE_CONNECTOR_PUNCTUATION = 129;
	/** RegularExpression Id. */
	int HEX_ESCAPE = 130;
	/** RegularExpression Id. */
	int XML_NAME_CHAR = 131;
	/** RegularExpression Id. */
	int REGEX_START = 132;
	/** RegularExpression Id. */
	int EMBED_OPEN = 133;
	/** RegularExpression Id. */
	int EMBED_ILLEGAL = 134;
	/** RegularExpression Id. */
	int EMBED_CLOSE = 135;
	/** RegularExpression Id. */
	int EMBED_CLOSE_ILLEGAL = 136;
	/** RegularExpression Id. */
	int LBRACE = 137;
	/** RegularExpression Id. */
	int RBRACE = 138;
	/** RegularExpression Id. */
	int XML_START_TAG_OPEN = 139;
	/** RegularExpression Id. */
	int XML_END_TAG_OPEN = 140;
	/** RegularExpression Id. */
	int XML_LIST_OPEN = 141;
	/** RegularExpression Id. */
	int XML_LIST_CLOSE = 142;
	/** RegularExpression Id. */
	int XML_TAG_CLOSE = 143;
	/** RegularExpression Id. */
	int XML_EMPTY_TAG_CLOSE = 144;
	/** RegularExpression Id. */
	int XML_ASSIGN = 145;
	/** RegularExpression Id. */
	int XML_NAME = 146;
	/** RegularExpression Id. */
	int XML_TAG_ILLEGAL = 147;
	/** RegularExpression Id. */
	int LT = 148;
	/** RegularExpression Id. */
	int LPAREN = 149;
	/** RegularExpression Id. */
	int ASSIGN = 150;
	/** RegularExpression Id. */
	int PLUSASSIGN = 151;
	/** RegularExpression Id. */
	int EQ = 152;
	/** RegularExpression Id. */
	int NE = 153;
	/** RegularExpression Id. */
	int PLUS = 154;
	/** RegularExpression Id. */
	int HOOK = 155;
	/** RegularExpression Id. */
	int COLON = 156;
	/** RegularExpression Id. */
	int COMMA = 157;
	/** RegularExpression Id. */
	int RPAREN = 158;
	/** RegularExpression Id. */
	int RBRACKET = 159;
	/** RegularExpression Id. */
	int GT = 160;
	/** RegularExpression Id. */
	int LBRACKET = 161;
	/** RegularExpression Id. */
	int DOT = 162;
	/** RegularExpression Id. */
	int UNUSED_163 = 163;
	/** RegularExpression Id. */
	int SEMICOLON = 164;
	/** RegularExpression Id. */
	int LE = 165;
	/** RegularExpression Id. */
	int GE = 166;
	/** RegularExpression Id. */
	int SEQ = 167;
	/** RegularExpression Id. */
	int SNEQ = 168;
	/** RegularExpression Id. */
	int MINUS = 169;
	/** RegularExpression Id. */
	int STAR = 170;
	/** RegularExpression Id. */
	int REM = 171;
	/** RegularExpression Id. */
	int INCR = 172;
	/** RegularExpression Id. */
	int DECR = 173;
	/** RegularExpression Id. */
	int LSHIFT = 174;
	/** RegularExpression Id. */
	int RSHIFT = 175;
	/** RegularExpression Id. */
	int URSHIFT = 176;
	/** RegularExpression Id. */
	int BIT_AND = 177;
	/** RegularExpression Id. */
	int BIT_OR = 178;
	/** RegularExpression Id. */
	int XOR = 179;
	/** RegularExpression Id. */
	int BANG = 180;
	/** RegularExpression Id. */
	int TILDE = 181;
	/** RegularExpression Id. */
	int SC_AND = 182;
	/** RegularExpression Id. */
	int SC_OR = 183;
	/** RegularExpression Id. */
	int MINUSASSIGN = 184;
	/** RegularExpression Id. */
	int STARASSIGN = 185;
	/** RegularExpression Id. */
	int REMASSIGN = 186;
	/** RegularExpression Id. */
	int LSHIFTASSIGN = 187;
	/** RegularExpression Id. */
	int RSHIFTASSIGN = 188;
	/** RegularExpression Id. */
	int URSHIFTASSIGN = 189;
	/** RegularExpression Id. */
	int ANDASSIGN = 190;
	/** RegularExpression Id. */
	int ORASSIGN = 191;
	/** RegularExpression Id. */
	int XORASSIGN = 192;
	/** RegularExpression Id. */
	int DOT_DOT = 193;
	/** RegularExpression Id. */
	int AT = 194;
	/** RegularExpression Id. */
	int SCOPE = 195;
	/** RegularExpression Id. */
	int SLASH = 196;
	/** RegularExpression Id. */
	int SLASHASSIGN = 197;
	/** RegularExpression Id. */
	int REGULAR_EXPRESSION_LITERAL = 198;
	/** RegularExpression Id. */
	int REGEX_BODY = 199;
	/** RegularExpression Id. */
	int REGEX_CHAR = 200;
	/** RegularExpression Id. */
	int REGEX_CLASS = 201;
	/** RegularExpression Id. */
	int REGEX_BACKSLASH = 202;
	/** RegularExpression Id. */
	int REGEX_FLAGS = 203;
	/** RegularExpression Id. */
	int ILLEGAL_CHAR = 204;

	/** Lexical state. */
	int DEFAULT = 0;
	/** Lexical state. */
	int OPERATOR = 1;
	/** Lexical state. */
	int IN_MULTI_LINE_COMMENT = 2;
	/** Lexical state. */
	int IN_DQ_STRING = 3;
	/** Lexical state. */
	int IN_SQ_STRING = 4;
	/** Lexical state. */
	int IN_XML_TAG = 5;
	/** Lexical state. */
	int IN_XML_ATTR_DQ = 6;
	/** Lexical state. */
	int IN_XML_ATTR_SQ = 7;
	/** Lexical state. */
	int IN_XML_CONTENT = 8;
	/** Lexical state. */
	int IN_XML_COMMENT = 9;
	/** Lexical state. */
	int IN_XML_CDATA = 10;
	/** Lexical state. */
	int IN_XML_PI = 11;

	/** Literal token values. */
	String[] tokenImage = {
		"<EOF>",
		"<WHITE_SPACE>",
		"<EOL>",
		"<SINGLE_LINE_COMMENT_START>",
		"<MULTI_LINE_COMMENT_START>",
		"<SINGLE_LINE_COMMENT>",
		"<MULTI_LINE_COMMENT_PART>",
		"<MULTI_LINE_COMMENT>",
		"<COMMENT_CHAR>",
		"<XML_TAG_WHITE_SPACE>",
		"<XML_PI_START>",
		"<XML_COMMENT_START>",
		"<XML_CDATA_START>",
		"<XML_PI_PART>",
		"<XML_PI>",
		"<XML_COMMENT_CHAR>",
		"<XML_COMMENT_PART>",
		"<XML_COMMENT_ILLEGAL>",
		"<XML_COMMENT>",
		"<XML_CDATA_CHAR>",
		"<XML_CDATA_PART>",
		"<XML_CDATA>",
		"<XML_TEXT_CHAR>",
		"<XML_TEXT>",
		"<DECIMAL_LITERAL>",
		"<HEX_INTEGER_LITERAL>",
		"<OCTAL_INTEGER_LITERAL>",
		"<DECIMAL_DIGITS>",
		"<EXPONENT_PART>",
		"<HEX_DIGIT>",
		"<OCTAL_DIGIT>",
		"<ESCAPE_SEQUENCE>",
		"<LINE_CONTINUATION>",
		"<DQ_STRING_START>",
		"<DQ_STRING_PART>",
		"<DQ_STRING_ILLEGAL>",
		"<DQ_STRING>",
		"<SQ_STRING_START>",
		"<SQ_STRING_PART>",
		"<SQ_STRING_ILLEGAL>",
		"<SQ_STRING>",
		"<XML_ATTR_SQ_START>",
		"<XML_ATTR_SQ_CHAR>",
		"<XML_ATTR_SQ_PART>",
		"<XML_ATTR_SQ>",
		"<XML_ATTR_DQ_START>",
		"<XML_ATTR_DQ_CHAR>",
		"<XML_ATTR_DQ_PART>",
		"<XML_ATTR_DQ>",
		"<XML_NAME_START>",
		"<XML_NAME_PART>",
		"\"delete\"",
		"\"in\"",
		"\"return\"",
		"\"typeof\"",
		"\"yield\"",
		"\"break\"",
		"\"case\"",
		"\"catch\"",
		"\"continue\"",
		"\"default\"",
		"\"do\"",
		"\"else\"",
		"\"false\"",
		"\"finally\"",
		"\"for\"",
		"\"function\"",
		"\"if\"",
		"\"let\"",
		"\"instanceof\"",
		"\"new\"",
		"\"null\"",
		"\"switch\"",
		"\"this\"",
		"\"throw\"",
		"\"true\"",
		"\"try\"",
		"\"var\"",
		"\"void\"",
		"\"while\"",
		"\"with\"",
		"<CONTEXT_KEYWORD_1>",
		"<CONTEXT_KEYWORD_2>",
		"\"importClass\"",
		"\"importPackage\"",
		"\"importScript\"",
		"\"each\"",
		"<CONTEXT_KEYWORD_3>",
		"<CONTEXT_KEYWORD_4>",
		"\"abstract\"",
		"<RESERVED_NAME_1>",
		"\"boolean\"",
		"\"byte\"",
		"\"char\"",
		"\"class\"",
		"\"const\"",
		"\"debugger\"",
		"\"double\"",
		"\"enum\"",
		"\"export\"",
		"\"extends\"",
		"\"final\"",
		"\"float\"",
		"\"goto\"",
		"\"implements\"",
		"\"import\"",
		"\"int\"",
		"\"interface\"",
		"\"long\"",
		"\"native\"",
		"<RESERVED_NAME_2>",
		"\"package\"",
		"\"private\"",
		"\"protected\"",
		"\"public\"",
		"\"short\"",
		"\"static\"",
		"\"super\"",
		"\"synchronized\"",
		"\"throws\"",
		"\"transient\"",
		"\"volatile\"",
		"<IDENTIFIER_NAME>",
		"<IDENTIFIER_START>",
		"<IDENTIFIER_PART>",
		"<UNICODE_ESCAPE>",
		"<UNICODE_LETTER>",
		"<UNICODE_COMBINING_MARK>",
		"<UNICODE_DIGIT>",
		"<UNICODE_CONNECTOR_PUNCTUATION>",
		"<HEX_ESCAPE>",
		"<XML_NAME_CHAR>",
		"<REGEX_START>",
		"\"{\"",
		"<EMBED_ILLEGAL>",
		"\"}\"",
		"<EMBED_CLOSE_ILLEGAL>",
		"\"{\"",
		"\"}\"",
		"\"<\"",
		"\"</\"",
		"\"<>\"",
		"\"</>\"",
		"\">\"",
		"\"/>\"",
		"\"=\"",
		"<XML_NAME>",
		"<XML_TAG_ILLEGAL>",
		"\"<\"",
		"\"(\"",
		"\"=\"",
		"\"+=\"",
		"\"==\"",
		"\"!=\"",
		"\"+\"",
		"\"?\"",
		"\":\"",
		"\",\"",
		"\")\"",
		"\"]\"",
		"\">\"",
		"\"[\"",
		"\".\"",
		"<UNUSED_163>",
		"\";\"",
		"\"<=\"",
		"\">=\"",
		"\"===\"",
		"\"!==\"",
		"\"-\"",
		"\"*\"",
		"\"%\"",
		"\"++\"",
		"\"--\"",
		"\"<<\"",
		"\">>\"",
		"\">>>\"",
		"\"&\"",
		"\"|\"",
		"\"^\"",
		"\"!\"",
		"\"~\"",
		"\"&&\"",
		"\"||\"",
		"\"-=\"",
		"\"*=\"",
		"\"%=\"",
		"\"<<=\"",
		"\">>=\"",
		"\">>>=\"",
		"\"&=\"",
		"\"|=\"",
		"\"^=\"",
		"\"..\"",
		"\"@\"",
		"\"::\"",
		"\"/\"",
		"\"/=\"",
		"<REGULAR_EXPRESSION_LITERAL>",
		"<REGEX_BODY>",
		"<REGEX_CHAR>",
		"<REGEX_CLASS>",
		"<REGEX_BACKSLASH>",
		"<REGEX_FLAGS>",
		"<ILLEGAL_CHAR>",
	};

}
