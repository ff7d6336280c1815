/*
 * Recursive-descent parser that reads tokens from a DemandScriptParserTokenManager and builds
 * ExpressionNode trees. Each public rule method creates a node, consumes tokens with
 * jj_consume_token and attaches those tokens, plus the nodes returned by the rules it calls, often
 * under labels such as name, lhs or type. Alternatives are chosen by peeking at the next token
 * kind through jj_ntk. Where one token is not enough, the jj_2_* methods walk ahead in the shared
 * linked token list with jj_3* pattern scans under a token budget, consuming nothing. The cursor,
 * the cached next kind, jj_gen, the jj_la1 stamps and the saved lookahead records are instance
 * fields, so a rule must be called when the parser sits where that rule's input starts. When a
 * choice finds no acceptable token, generateParseException combines the stamps, the per-kind bit
 * tables and a replay of saved lookaheads into the expected-token lists of a ParseException.
 */
package com.dralelor.studio.demandscript.parser;

import com.dralelor.studio.demandscript.ast.ExpressionNode;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import modelobjects.util.SourceString;

/**
 * Implementing DemandScriptParserConstants puts tokenImage in scope without qualification. main,
 * toString and generateParseException all index it directly by a token kind.
 */
public class DemandScriptParser implements DemandScriptParserConstants {
  /** Dumps the token stream of the given file or of standard input. */
  public static void main(String[] args) {
      DemandScriptParser parser;
      boolean debugScanner = false;
      // With no argument it reads standard input and with one argument it opens that file. Any
      // other count prints usage and returns before a scanner is created, so the token loop below
      // never runs.
      if (args.length == 0) {
          if (debugScanner) System.out.println("DemandScript Parser Version 1.0:  Reading from standard input . . .");
        parser = new DemandScriptParser(System.in);
      } else if (args.length == 1) {
          String fn = args[0];
          if (debugScanner) System.out.println("DemandScript Parser Version 1.0:  Reading from file " + fn + " . . .");
        try {
          // FileInputStream is the only source of FileNotFoundException here. In that case the
          // method prints a message and returns instead of dumping.
          parser = new DemandScriptParser(new FileInputStream(fn));
        } catch (FileNotFoundException e) {
          System.out.println("DemandScript Parser Version 1.0:  File " + fn + " not found.");
          return;
        }
      } else {
        System.out.println("DemandScript Parser Version 1.0:  Usage is one of:");
        System.out.println("         java DemandScriptParser < inputfile");
        System.out.println("OR");
        System.out.println("         java DemandScriptParser inputfile");
        return;
      }
      // Reads straight from the token manager rather than through the parser's own token list. No
      // grammar rule runs, and the parser's token field and jj_gen never move during the dump.
      DemandScriptParserTokenManager scanner = parser.token_source;
      try {
        while(true) {
            int s1, s2;
            // s1 and s2 bracket getNextToken, so each printed line shows the lexical state before
            // and after that token was scanned. This makes any state switch triggered by a token
            // visible.
            s1 = scanner.getCurrentLexicalState();
            Token token = scanner.getNextToken();
            s2 = scanner.getCurrentLexicalState();
            // Kind 0 ends the loop before anything is printed for it, so the last line shown
            // belongs to the token before it.
            if (token.kind == 0)
                break;

            System.out.println();

            // The chain starts at token.specialToken and follows each specialToken link. addFirst
            // reverses that walk: for a chain A, B, C reached in that order, the lines print C, B,
            // A before the regular token.
            if (token.specialToken != null) {
                LinkedList<Token> specials = new LinkedList<>();
                Token tt = token.specialToken;
                while (tt != null) {
                    specials.addFirst(tt);
                    tt = tt.specialToken;
                }
                for (Token tok : specials) {
                    int type = tok.kind;
                    System.out.println("special: type=" + tokenImage[type]
                            + ", value=" + SourceString.toSource(tok.image));
                }
            }

            // Regular token line: both lexical states, the tokenImage entry for the kind, and the
            // image rendered by SourceString.toSource.
            System.out.println("s1="+s1+", s2="+s2+", type=" + tokenImage[token.kind] + ", value=" + SourceString.toSource(token.image));
        }
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  /**
   * Debug rendering of one token as <Token type=X value=Y>, where X is tokenImage[token.kind] and
   * Y is the image passed through SourceString.toSource. A kind outside tokenImage would make the
   * array access throw.
   */
  static public String toString(Token token) {
      StringBuilder sb = new StringBuilder("<Token type=");
      sb.append(tokenImage[token.kind]);
      sb.append(" value=");
      sb.append(SourceString.toSource(token.image));
      sb.append(">");
      return sb.toString();
  }

  /**
   * Accepts either one name token of kind 90, 91, 110 or 122, labelled name, or one of kinds 81 to
   * 88 through contextKeyword. The switch peeks via jj_ntk: when the cached jj_ntk is -1 the next
   * token is fetched and its kind cached, and every jj_consume_token resets the cache to -1.
   */
  final public ExpressionNode identifier() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
      expr.addChild(contextKeyword());
      break;
    case 90:
      expr.addToken(jj_consume_token(90), "name");
      break;
    case 91:
      expr.addToken(jj_consume_token(91), "name");
      break;
    case 110:
      expr.addToken(jj_consume_token(110), "name");
      break;
    case 122:
      expr.addToken(jj_consume_token(122), "name");
      break;
    // Stamping jj_la1[0] with the current jj_gen marks this choice point as failed at this exact
    // position, so generateParseException includes its expected kinds. jj_consume_token(-1) cannot
    // match a real kind and throws the detailed exception. The plain throw after it makes sure the
    // method never falls through to the return.
    default:
      jj_la1[0] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  /**
   * Consumes exactly one token of kind 81 to 88 and stores it without a label. Because identifier
   * calls this as a child, these kinds sit one level deeper in the tree than the other name kinds,
   * which identifier adds directly as tokens.
   */
  final public ExpressionNode contextKeyword() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 81:
      expr.addToken(jj_consume_token(81));
      break;
    case 82:
      expr.addToken(jj_consume_token(82));
      break;
    case 83:
      expr.addToken(jj_consume_token(83));
      break;
    case 84:
      expr.addToken(jj_consume_token(84));
      break;
    case 85:
      expr.addToken(jj_consume_token(85));
      break;
    case 86:
      expr.addToken(jj_consume_token(86));
      break;
    case 87:
      expr.addToken(jj_consume_token(87));
      break;
    case 88:
      expr.addToken(jj_consume_token(88));
      break;
    default:
      jj_la1[1] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  /**
   * Needs all three parts in this order: a parenthesized expression, a kind-195 token labelled
   * scope-operator, and a generalPropertyIdentifier labelled qualified-name. There is no
   * alternative inside, so a missing 195 makes jj_consume_token throw.
   */
  final public ExpressionNode expressionQualifiedIdentifier() throws ParseException {
    ExpressionNode node = new ExpressionNode(0);
    node.addChild(parenthesizedExpression(), "expression");
    node.addToken(jj_consume_token(195), "scope-operator");
    node.addChild(generalPropertyIdentifier(), "qualified-name");
    return node.getNormalized();
  }

  /**
   * Wraps simpleQualifiedIdentifier in one more node. primaryExpression and propertyIdentifier
   * reach qualified names through this method.
   */
  final public ExpressionNode qualifiedIdentifier() throws ParseException {
    ExpressionNode node = new ExpressionNode(0);
    node.addChild(simpleQualifiedIdentifier());
    return node.getNormalized();
  }

  /**
   * Either a name with a scope part (identifier, kind 195, generalPropertyIdentifier) or a bare
   * identifier. The two start alike, so a two-token lookahead separates them.
   */
  final public ExpressionNode simpleQualifiedIdentifier() throws ParseException {
    ExpressionNode node = new ExpressionNode(0);
    // jj_2_1(2) scans at most two tokens: an identifier-kind token followed by kind 195 commits to
    // the qualified form. For 122 followed by anything else, only the bare identifier is parsed
    // and the next token is left for the caller.
    if (jj_2_1(2)) {
      node.addChild(identifier(), "name");
      node.addToken(jj_consume_token(195), "scope-operator");
      // After committing, a generalPropertyIdentifier is mandatory. If it fails, ParseException
      // propagates and the bare-name branch is not retried.
      node.addChild(generalPropertyIdentifier(), "qualified-name");
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 90:
      case 91:
      case 110:
      case 122:
        node.addChild(identifier(), "name");
        break;
      default:
        jj_la1[2] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    return node.getNormalized();
  }

  /**
   * Chooses between simple expressions, XML, function expressions, qualified names and object
   * literals.
   */
  final public ExpressionNode primaryExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    // jj_2_2(3) first tries the whole simpleExpression pattern over at most three tokens. Whenever
    // that scan succeeds, simpleExpression is parsed, even for identifier kinds the switch below
    // also lists. The switch decides only when the scan fails.
    if (jj_2_2(3)) {
      expr.addChild(simpleExpression());
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 14:
      case 16:
      case 18:
      case 20:
      case 21:
      case 23:
      case 133:
      case 139:
      case 140:
        // The listed kinds (13 to 23, 133, 139, 140) are exactly the kinds that can begin an
        // xmlExprFragment. xmlExpression then gathers one or more fragments.
        expr.addChild(xmlExpression());
        break;
      case 66:
        // Kind 66 starts functionExpression: a functionDeclaration that must be followed directly
        // by a kind-137 token.
        expr.addChild(functionExpression());
        break;
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 90:
      case 91:
      case 110:
      case 122:
        expr.addChild(qualifiedIdentifier());
        break;
      case 137:
        // Kind 137 starts an object literal here. functionExpression begins with 66, so the two
        // alternatives never compete for the same first token.
        expr.addChild(objectLiteral());
        break;
      default:
        jj_la1[3] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    return expr.getNormalized();
  }

  /**
   * Three forms: a qualified name, a single kind-170 token, or an attributeIdentifier starting
   * with kind 194. memberOperator and generalPropertyIdentifier repeat this first-kind set in
   * their own switches, so adding a starting kind here means updating theirs too.
   */
  final public ExpressionNode propertyIdentifier() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
      expr.addChild(qualifiedIdentifier());
      break;
    case 170:
      expr.addToken(jj_consume_token(170));
      break;
    case 194:
      expr.addChild(attributeIdentifier());
      break;
    default:
      jj_la1[4] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  /**
   * Accepts either anything propertyIdentifier accepts, or a bracketed index: kind 161, an
   * expression labelled index, then kind 159. attributeIdentifier calls back into this method, so
   * 194 194 X nests two attribute nodes around X.
   */
  final public ExpressionNode generalPropertyIdentifier() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 170:
    case 194:
      expr.addChild(propertyIdentifier());
      break;
    case 161:
      expr.addToken(jj_consume_token(161));
      expr.addChild(expression(), "index");
      expr.addToken(jj_consume_token(159));
      break;
    default:
      jj_la1[5] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  /**
   * Consumes kind 194 and then one generalPropertyIdentifier. Through the recursion via
   * propertyIdentifier, any number of leading 194 tokens is accepted, each adding one nesting
   * level.
   */
  final public ExpressionNode attributeIdentifier() throws ParseException {
    ExpressionNode ret = new ExpressionNode(0);
    ret.addToken(jj_consume_token(194));
    ret.addChild(generalPropertyIdentifier());
    return ret.getNormalized();
  }

  /**
   * Single-token literal kinds (24, 25, 26, 63, 71, 73, 75, 198) are stored as tokens. Strings,
   * qualified names, parenthesized expressions and array literals become child nodes. The
   * first-kind set here must stay in step with the jj_3R_34 scan that primaryExpression uses to
   * pick this rule.
   */
  final public ExpressionNode simpleExpression() throws ParseException {
    ExpressionNode ret = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 24:
      ret.addToken(jj_consume_token(24));
      break;
    case 25:
      ret.addToken(jj_consume_token(25));
      break;
    case 26:
      ret.addToken(jj_consume_token(26));
      break;
    case 34:
    case 36:
    case 38:
    case 40:
      ret.addChild(stringLiteral());
      break;
    case 63:
      ret.addToken(jj_consume_token(63));
      break;
    case 71:
      ret.addToken(jj_consume_token(71));
      break;
    case 73:
      ret.addToken(jj_consume_token(73));
      break;
    case 75:
      ret.addToken(jj_consume_token(75));
      break;
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
      ret.addChild(simpleQualifiedIdentifier());
      break;
    case 149:
      ret.addChild(parenthesizedExpression());
      break;
    case 161:
      ret.addChild(arrayLiteral());
      break;
    case 198:
      ret.addToken(jj_consume_token(198));
      break;
    default:
      jj_la1[6] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return ret.getNormalized();
  }

  /**
   * Two token families: zero or more kind-34 tokens closed by one kind-36, or zero or more kind-38
   * tokens closed by kind-40. For 34 34 36 the loop adds both 34 tokens and then the 36, all as
   * tokens on one node. Because the outer case also lists the closing kind, a lone 36 or 40 is
   * accepted as well.
   */
  final public ExpressionNode stringLiteral() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 34:
    case 36:
      label_1:
      while (true) {
        // Each pass peeks again. Any kind other than the repeating one ends the loop, and the
        // closing kind must then follow or jj_consume_token throws.
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 34:
          ;
          break;
        default:
          jj_la1[7] = jj_gen;
          break label_1;
        }
        expr.addToken(jj_consume_token(34));
      }
      expr.addToken(jj_consume_token(36));
      break;
    case 38:
    case 40:
      label_2:
      while (true) {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 38:
          ;
          break;
        default:
          jj_la1[8] = jj_gen;
          break label_2;
        }
        expr.addToken(jj_consume_token(38));
      }
      expr.addToken(jj_consume_token(40));
      break;
    default:
      jj_la1[9] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  /**
   * Kind 149, a full expression (which may join several assignmentExpressions with kind 157), then
   * kind 158. Both delimiters are kept as tokens on the node.
   */
  final public ExpressionNode parenthesizedExpression() throws ParseException {
    ExpressionNode node = new ExpressionNode(0);
    node.addToken(jj_consume_token(149));
    node.addChild(expression());
    node.addToken(jj_consume_token(158));
    return node.getNormalized();
  }

  /**
   * Parses a functionDeclaration labelled function, then requires a kind-137 token right after it.
   * Nothing after that 137 is consumed by this rule.
   */
  final public ExpressionNode functionExpression() throws ParseException {
    ExpressionNode node = new ExpressionNode(0);
    node.addChild(functionDeclaration(), "function");
    node.addToken(jj_consume_token(137));
    return node.getNormalized();
  }

  /**
   * Kind 137, an optional fieldList when the next token is an identifier kind, then kind 138. For
   * 137 138 the default branch only stamps jj_la1[10], and the node holds just the two tokens.
   */
  final public ExpressionNode objectLiteral() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(137));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
      expr.addChild(fieldList());
      break;
    default:
      jj_la1[10] = jj_gen;
    }
    expr.addToken(jj_consume_token(138));
    return expr.getNormalized();
  }

  /**
   * One or more literalFields separated by kind 157, with the separators kept as tokens between
   * the field nodes. A 157 directly before 138 fails: after each separator a literalField is
   * mandatory, and simpleQualifiedIdentifier throws on 138.
   */
  final public ExpressionNode fieldList() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(literalField());
    label_3:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 157:
        ;
        break;
      default:
        jj_la1[11] = jj_gen;
        break label_3;
      }
      expr.addToken(jj_consume_token(157));
      expr.addChild(literalField());
    }
    return expr.getNormalized();
  }

  /**
   * Name, kind 156, value. The value is an assignmentExpression, which does not consume 157, so
   * the separator is left for fieldList's loop.
   */
  final public ExpressionNode literalField() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(simpleQualifiedIdentifier(), "name");
    expr.addToken(jj_consume_token(156));
    expr.addChild(assignmentExpression());
    return expr.getNormalized();
  }

  /**
   * Kind 161, an optional elementList, then kind 159. The case list is every kind that can start
   * an assignmentExpression. If it missed one, a valid element would fall to the default branch
   * and 159 would be demanded instead. For 161 157 159, 157 is not listed, so
   * jj_consume_token(159) throws.
   */
  final public ExpressionNode arrayLiteral() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(161));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 51:
    case 54:
    case 63:
    case 66:
    case 70:
    case 71:
    case 73:
    case 75:
    case 78:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 154:
    case 161:
    case 169:
    case 172:
    case 173:
    case 180:
    case 181:
    case 198:
      expr.addChild(elementList());
      break;
    default:
      jj_la1[12] = jj_gen;
    }
    expr.addToken(jj_consume_token(159));
    return expr.getNormalized();
  }

  /**
   * One or more literalElements separated by kind 157. A trailing 157 before 159 is rejected,
   * because every separator must be followed by a literalElement.
   */
  final public ExpressionNode elementList() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(literalElement());
    label_4:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 157:
        ;
        break;
      default:
        jj_la1[13] = jj_gen;
        break label_4;
      }
      expr.addToken(jj_consume_token(157));
      expr.addChild(literalElement());
    }
    return expr.getNormalized();
  }

  /**
   * Wraps one assignmentExpression so each element becomes its own child node of elementList.
   */
  final public ExpressionNode literalElement() throws ParseException {
    ExpressionNode node = new ExpressionNode(0);
    node.addChild(assignmentExpression());
    return node.getNormalized();
  }

  /**
   * Chooses between a call-or-primary form and a new-without-arguments form.
   */
  final public ExpressionNode leftSideExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    // jj_2_3(3) scans callExpression over at most three tokens. For 70 X 149, with X a single name
    // token, the scan matches 149 as the start of an argument list, so callExpression parses a new
    // with arguments. For 70 X followed by anything else, the arguments pattern fails and
    // shortNewExpression is used. A first kind other than 70 that fails the scan ends in
    // ParseException.
    if (jj_2_3(3)) {
      expr.addChild(callExpression());
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 70:
        expr.addChild(shortNewExpression());
        break;
      default:
        jj_la1[14] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    return expr.getNormalized();
  }

  /**
   * Parses a base, then loops over suffixes: kind 149 adds an arguments child, and kinds 161, 162
   * and 193 add a member child. All suffixes become siblings under this one node in source order.
   * For example, X 149 158 161 Y 159 yields base, arguments, member.
   */
  final public ExpressionNode callExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 63:
    case 66:
    case 71:
    case 73:
    case 75:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 161:
    case 198:
      // Every kind that can start primaryExpression goes here. Kind 70 alone goes to
      // fullNewExpression, whose argument list is then part of the base.
      expr.addChild(primaryExpression(), "base");
      break;
    case 70:
      expr.addChild(fullNewExpression(), "base");
      break;
    default:
      jj_la1[15] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    label_5:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 149:
      case 161:
      case 162:
      case 193:
        ;
        break;
      default:
        jj_la1[16] = jj_gen;
        break label_5;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 149:
        expr.addChild(arguments(), "arguments");
        break;
      case 161:
      case 162:
      case 193:
        expr.addChild(memberOperator(), "member");
        // A member operator may be followed by kind 195 and a generalPropertyIdentifier. These are
        // stored as scope-operator and qualified-name on the call node itself, not inside the
        // member node.
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 195:
          // jj_consume_token has already set token to this same token, so assigning it to the
          // token field leaves it unchanged.
          token = jj_consume_token(195);
          expr.addToken(token, "scope-operator");
          expr.addChild(generalPropertyIdentifier(), "qualified-name");
          break;
        default:
          jj_la1[17] = jj_gen;
        }
        break;
      default:
        jj_la1[18] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    return expr.getNormalized();
  }

  /**
   * Kind 70, a subexpression that never takes argument lists, then a mandatory arguments part.
   * fullNewSubexpression stops at kind 149, so the first argument list after the base belongs to
   * this new. Later lists are picked up by callExpression's loop.
   */
  final public ExpressionNode fullNewExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(70));
    expr.addChild(fullNewSubexpression());
    expr.addChild(arguments());
    return expr.getNormalized();
  }

  /**
   * Kind 70 followed by shortNewSubexpression, with no argument list. leftSideExpression reaches
   * this only when its call scan fails.
   */
  final public ExpressionNode shortNewExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(70));
    expr.addChild(shortNewSubexpression());
    return expr.getNormalized();
  }

  /**
   * Same base choice as callExpression, then only member operators (kinds 161, 162, 193), never
   * arguments. For 70 70 X 149 158 149 158, the inner new is parsed through the 70 case and takes
   * the first argument list, and the outer new takes the second.
   */
  final public ExpressionNode fullNewSubexpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 63:
    case 66:
    case 71:
    case 73:
    case 75:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 161:
    case 198:
      expr.addChild(primaryExpression(), "base");
      break;
    case 70:
      expr.addChild(fullNewExpression(), "base");
      break;
    default:
      jj_la1[19] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    label_7:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 161:
      case 162:
      case 193:
        ;
        break;
      default:
        jj_la1[20] = jj_gen;
        break label_7;
      }
      expr.addChild(memberOperator(), "member");
    }
    return expr.getNormalized();
  }

  /**
   * Supports nested new forms that have no argument list.
   */
  final public ExpressionNode shortNewSubexpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    // jj_2_4(3) prefers a fullNewSubexpression. Only when that scan fails and the next kind is 70
    // does it nest another shortNewExpression. For 70 70 X with no arguments, the scan rejects the
    // inner 70 X and two short-new nodes nest.
    if (jj_2_4(3)) {
      expr.addChild(fullNewSubexpression());
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 70:
        expr.addChild(shortNewExpression());
        break;
      default:
        jj_la1[21] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    return expr.getNormalized();
  }

  /**
   * Three forms: kind 161, expression, 159 labelled index; or kind 162 (labelled dot) or 193
   * (labelled dot_dot) followed by either a propertyIdentifier (member-name) or a
   * parenthesizedExpression (member-expr). The two dot forms accept the same follow kinds but
   * stamp separate jj_la1 slots, 23 and 22.
   */
  final public ExpressionNode memberOperator() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 161:
      expr.addToken(jj_consume_token(161));
      expr.addChild(expression(), "index");
      expr.addToken(jj_consume_token(159));
      break;
    case 162:
      expr.addToken(jj_consume_token(162), "dot");
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 90:
      case 91:
      case 110:
      case 122:
      case 170:
      case 194:
        expr.addChild(propertyIdentifier(), "member-name");
        break;
      case 149:
        expr.addChild(parenthesizedExpression(), "member-expr");
        break;
      default:
        jj_la1[23] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    case 193:
      expr.addToken(jj_consume_token(193), "dot_dot");
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 90:
      case 91:
      case 110:
      case 122:
      case 170:
      case 194:
        expr.addChild(propertyIdentifier(), "member-name");
        break;
      case 149:
        expr.addChild(parenthesizedExpression(), "member-expr");
        break;
      default:
        jj_la1[22] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[24] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  /**
   * Kind 149, an optional argumentList, then kind 158. An empty 149 158 gives a node with only the
   * two tokens. The case list has to equal the kinds that can start typedAssignmentExpression, or
   * a valid argument would make 158 be demanded early.
   */
  final public ExpressionNode arguments() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(149));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 51:
    case 54:
    case 63:
    case 66:
    case 70:
    case 71:
    case 73:
    case 75:
    case 78:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 154:
    case 161:
    case 169:
    case 172:
    case 173:
    case 180:
    case 181:
    case 198:
      expr.addChild(argumentList());
      break;
    default:
      jj_la1[25] = jj_gen;
    }
    expr.addToken(jj_consume_token(158));
    return expr.getNormalized();
  }

  /**
   * Arguments are typedAssignmentExpressions rather than plain assignments, so an argument may
   * carry a 156 typeName annotation before its assignment operator. Separators are kind 157 and
   * are kept as tokens.
   */
  final public ExpressionNode argumentList() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(typedAssignmentExpression());
    label_8:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 157:
        ;
        break;
      default:
        jj_la1[26] = jj_gen;
        break label_8;
      }
      expr.addToken(jj_consume_token(157));
      expr.addChild(typedAssignmentExpression());
    }
    return expr.getNormalized();
  }

  /**
   * A leftSideExpression optionally followed by exactly one kind 172 or 173. A second such token
   * is not consumed here and is left for the caller, where it is not an operator of any loop.
   */
  final public ExpressionNode postfixExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(leftSideExpression());
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 172:
    case 173:
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 172:
        expr.addToken(jj_consume_token(172));
        break;
      case 173:
        expr.addToken(jj_consume_token(173));
        break;
      default:
        jj_la1[27] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[28] = jj_gen;
    }
    return expr.getNormalized();
  }

  /**
   * Prefix kinds 54, 78, 154, 169, 180 and 181 recurse into unaryExpression, so 154 154 X builds
   * two nested nodes. Kinds 51, 172 and 173 take a leftSideExpression instead. That rejects
   * sequences such as 172 54 X, because leftSideExpression cannot start with 54.
   */
  final public ExpressionNode unaryExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 63:
    case 66:
    case 70:
    case 71:
    case 73:
    case 75:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 161:
    case 198:
      expr.addChild(postfixExpression());
      break;
    case 51:
      expr.addToken(jj_consume_token(51));
      expr.addChild(leftSideExpression());
      break;
    case 54:
      expr.addToken(jj_consume_token(54));
      expr.addChild(unaryExpression());
      break;
    case 78:
      expr.addToken(jj_consume_token(78));
      expr.addChild(unaryExpression());
      break;
    case 154:
      expr.addToken(jj_consume_token(154));
      expr.addChild(unaryExpression());
      break;
    case 169:
      expr.addToken(jj_consume_token(169));
      expr.addChild(unaryExpression());
      break;
    case 172:
      expr.addToken(jj_consume_token(172));
      expr.addChild(leftSideExpression());
      break;
    case 173:
      expr.addToken(jj_consume_token(173));
      expr.addChild(leftSideExpression());
      break;
    case 180:
      expr.addToken(jj_consume_token(180));
      expr.addChild(unaryExpression());
      break;
    case 181:
      expr.addToken(jj_consume_token(181));
      expr.addChild(unaryExpression());
      break;
    default:
      jj_la1[29] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  /**
   * Left operand, then repeated operator–operand pairs for kinds 170, 171 and 196, all flat under
   * one node. X 170 Y 171 Z gives five children in source order rather than a nested tree. Each
   * binary level below has this same shape, with its own operator kinds and the next-tighter
   * method as operand.
   */
  final public ExpressionNode multiplicativeExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(unaryExpression());
    label_9:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 170:
      case 171:
      case 196:
        ;
        break;
      default:
        jj_la1[30] = jj_gen;
        break label_9;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 170:
        expr.addToken(jj_consume_token(170));
        break;
      case 171:
        expr.addToken(jj_consume_token(171));
        break;
      case 196:
        expr.addToken(jj_consume_token(196));
        break;
      default:
        jj_la1[31] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      expr.addChild(unaryExpression());
    }
    return expr.getNormalized();
  }

  /**
   * For X 154 Y 170 Z, multiplicativeExpression first takes only X, because 154 is not one of its
   * operators. This loop then consumes 154, and the next multiplicativeExpression takes Y 170 Z.
   * So 170 groups tighter than 154.
   */
  final public ExpressionNode additiveExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(multiplicativeExpression());
    label_10:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 154:
      case 169:
        ;
        break;
      default:
        jj_la1[32] = jj_gen;
        break label_10;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 154:
        expr.addToken(jj_consume_token(154));
        break;
      case 169:
        expr.addToken(jj_consume_token(169));
        break;
      default:
        jj_la1[33] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      expr.addChild(multiplicativeExpression());
    }
    return expr.getNormalized();
  }

  /**
   * Operators 174, 175 and 176 over additive operands. For example, X 174 Y 154 Z groups Y 154 Z
   * as one additive operand.
   */
  final public ExpressionNode shiftExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(additiveExpression());
    label_11:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 174:
      case 175:
      case 176:
        ;
        break;
      default:
        jj_la1[34] = jj_gen;
        break label_11;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 174:
        expr.addToken(jj_consume_token(174));
        break;
      case 175:
        expr.addToken(jj_consume_token(175));
        break;
      case 176:
        expr.addToken(jj_consume_token(176));
        break;
      default:
        jj_la1[35] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      expr.addChild(additiveExpression());
    }
    return expr.getNormalized();
  }

  /**
   * Operators 52, 69, 148, 160, 165 and 166 over shift operands. Kind 52 is also the in token of
   * forInStatementStart. There the target is parsed with leftSideExpression, which never reaches
   * this loop, so 52 stays for the explicit consume.
   */
  final public ExpressionNode relationalExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(shiftExpression());
    label_12:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 52:
      case 69:
      case 148:
      case 160:
      case 165:
      case 166:
        ;
        break;
      default:
        jj_la1[36] = jj_gen;
        break label_12;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 52:
        expr.addToken(jj_consume_token(52));
        break;
      case 69:
        expr.addToken(jj_consume_token(69));
        break;
      case 148:
        expr.addToken(jj_consume_token(148));
        break;
      case 160:
        expr.addToken(jj_consume_token(160));
        break;
      case 165:
        expr.addToken(jj_consume_token(165));
        break;
      case 166:
        expr.addToken(jj_consume_token(166));
        break;
      default:
        jj_la1[37] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      expr.addChild(shiftExpression());
    }
    return expr.getNormalized();
  }

  /**
   * Operators 152, 153, 167 and 168 over relational operands, flat like the levels below.
   */
  final public ExpressionNode equalityExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(relationalExpression());
    label_13:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 152:
      case 153:
      case 167:
      case 168:
        ;
        break;
      default:
        jj_la1[38] = jj_gen;
        break label_13;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 152:
        expr.addToken(jj_consume_token(152));
        break;
      case 153:
        expr.addToken(jj_consume_token(153));
        break;
      case 167:
        expr.addToken(jj_consume_token(167));
        break;
      case 168:
        expr.addToken(jj_consume_token(168));
        break;
      default:
        jj_la1[39] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      expr.addChild(relationalExpression());
    }
    return expr.getNormalized();
  }

  /**
   * Only kind 177, over equality operands.
   */
  final public ExpressionNode bitwiseAndExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(equalityExpression());
    label_14:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 177:
        ;
        break;
      default:
        jj_la1[40] = jj_gen;
        break label_14;
      }
      expr.addToken(jj_consume_token(177));
      expr.addChild(equalityExpression());
    }
    return expr.getNormalized();
  }

  /**
   * Only kind 179, over bitwiseAnd operands, so 177 groups tighter than 179.
   */
  final public ExpressionNode bitwiseXorExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(bitwiseAndExpression());
    label_15:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 179:
        ;
        break;
      default:
        jj_la1[41] = jj_gen;
        break label_15;
      }
      expr.addToken(jj_consume_token(179));
      expr.addChild(bitwiseAndExpression());
    }
    return expr.getNormalized();
  }

  /**
   * Only kind 178, over bitwiseXor operands, so 179 groups tighter than 178.
   */
  final public ExpressionNode bitwiseOrExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(bitwiseXorExpression());
    label_16:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 178:
        ;
        break;
      default:
        jj_la1[42] = jj_gen;
        break label_16;
      }
      expr.addToken(jj_consume_token(178));
      expr.addChild(bitwiseXorExpression());
    }
    return expr.getNormalized();
  }

  /**
   * Only kind 182, over bitwiseOr operands.
   */
  final public ExpressionNode logicalAndExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(bitwiseOrExpression());
    label_17:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 182:
        ;
        break;
      default:
        jj_la1[43] = jj_gen;
        break label_17;
      }
      expr.addToken(jj_consume_token(182));
      expr.addChild(bitwiseOrExpression());
    }
    return expr.getNormalized();
  }

  /**
   * Only kind 183, over logicalAnd operands. This is the loosest binary level, and
   * conditionalExpression builds on it.
   */
  final public ExpressionNode logicalOrExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(logicalAndExpression());
    label_18:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 183:
        ;
        break;
      default:
        jj_la1[44] = jj_gen;
        break label_18;
      }
      expr.addToken(jj_consume_token(183));
      expr.addChild(logicalAndExpression());
    }
    return expr.getNormalized();
  }

  /**
   * logicalOr, then optionally kind 155, a middle logicalOrExpression, kind 156 and a
   * conditionalExpression. The middle part is only logicalOr, so an assignment there fails at its
   * operator. The last part recurses, so X 155 A 156 Y 155 B 156 C nests the second conditional as
   * the last child of the first.
   */
  final public ExpressionNode conditionalExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(logicalOrExpression());
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 155:
      expr.addToken(jj_consume_token(155));
      expr.addChild(logicalOrExpression());
      expr.addToken(jj_consume_token(156));
      expr.addChild(conditionalExpression());
      break;
    default:
      jj_la1[45] = jj_gen;
    }
    return expr.getNormalized();
  }

  /**
   * One or more identifiers joined by kind 162. Each identifier is labelled typename-part and each
   * 162 is labelled dot.
   */
  final public ExpressionNode typeName() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(identifier(), "typename-part");
    // jj_2_5(2) continues only when 162 is followed by an identifier-kind token. A 162 followed by
    // anything else ends the type name and stays unconsumed for the caller.
    while (jj_2_5(2)) {
      expr.addToken(jj_consume_token(162), "dot");
      expr.addChild(identifier(), "typename-part");
    }
    return expr.getNormalized();
  }

  /**
   * Like assignmentExpression, except the right-hand side may be preceded by kind 156 and a
   * typeName. The type is accepted only together with an assignment operator.
   */
  final public ExpressionNode typedAssignmentExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(conditionalExpression(), "lhs");
    // jj_2_6(2) looks two tokens past the lhs: either 156 then an identifier kind, or an
    // assignment operator then the first token of an assignmentExpression. Once 156 and a name are
    // seen the method commits, and if no operator follows the type, assignmentOperator throws. A
    // 156 followed by a non-name is left for the caller.
    if (jj_2_6(2)) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 156:
        token = jj_consume_token(156);
        expr.addToken(token);
        expr.addChild(typeName(), "type");
        break;
      default:
        jj_la1[46] = jj_gen;
      }
      expr.addChild(assignmentOperator(), "assign-op");
      expr.addChild(assignmentExpression(), "rhs");
    }
    return expr.getNormalized();
  }

  /**
   * A conditional lhs, then optionally one of twelve operator kinds and a right-hand
   * assignmentExpression. The recursion makes A 150 B 150 C group as A 150 (B 150 C). The operator
   * set must match assignmentOperator's, or a listed kind would reach that method's default branch
   * and throw.
   */
  final public ExpressionNode assignmentExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(conditionalExpression(), "lhs");
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 150:
    case 151:
    case 184:
    case 185:
    case 186:
    case 187:
    case 188:
    case 189:
    case 190:
    case 191:
    case 192:
    case 197:
      expr.addChild(assignmentOperator(), "assign-op");
      expr.addChild(assignmentExpression(), "rhs");
      break;
    default:
      jj_la1[47] = jj_gen;
    }
    return expr.getNormalized();
  }

  /**
   * An optional label (kind 122 then 156), an optional assignmentExpression, then any number of
   * kind-164 tokens. Every part is optional, so this rule can return an empty node without
   * consuming anything when the next kind fits none of them.
   */
  final public ExpressionNode expressionStatement() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    // optional "label:" prefix
    if (jj_2_7(2)) {
      token = jj_consume_token(122);
      expr.addToken(token);
      token = jj_consume_token(156);
      expr.addToken(token);
    }
    // After a label the statement may still have no expression. For example, 122 156 164 gives the
    // two label tokens and one 164.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 51:
    case 54:
    case 63:
    case 66:
    case 70:
    case 71:
    case 73:
    case 75:
    case 78:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 154:
    case 161:
    case 169:
    case 172:
    case 173:
    case 180:
    case 181:
    case 198:
      expr.addChild(assignmentExpression());
      break;
    default:
      jj_la1[48] = jj_gen;
    }
    // Consecutive 164 tokens are all absorbed into this statement node instead of starting new
    // statements.
    label_20:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 164:
        ;
        break;
      default:
        jj_la1[49] = jj_gen;
        break label_20;
      }
      token = jj_consume_token(164);
      expr.addToken(token);
    }
    return expr.getNormalized();
  }

  /**
   * Only kind 150 gets the assign label. The other eleven kinds are stored unlabelled, so code
   * that looks for the assign label finds it only for 150.
   */
  final public ExpressionNode assignmentOperator() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 150:
      expr.addToken(jj_consume_token(150), "assign");
      break;
    case 151:
      expr.addToken(jj_consume_token(151));
      break;
    case 184:
      expr.addToken(jj_consume_token(184));
      break;
    case 185:
      expr.addToken(jj_consume_token(185));
      break;
    case 186:
      expr.addToken(jj_consume_token(186));
      break;
    case 187:
      expr.addToken(jj_consume_token(187));
      break;
    case 188:
      expr.addToken(jj_consume_token(188));
      break;
    case 189:
      expr.addToken(jj_consume_token(189));
      break;
    case 190:
      expr.addToken(jj_consume_token(190));
      break;
    case 191:
      expr.addToken(jj_consume_token(191));
      break;
    case 192:
      expr.addToken(jj_consume_token(192));
      break;
    case 197:
      expr.addToken(jj_consume_token(197));
      break;
    default:
      jj_la1[50] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  /**
   * One or more assignmentExpressions joined by kind 157, flat under one node. List elements,
   * fields and arguments call assignmentExpression or typedAssignmentExpression directly, because
   * there 157 must separate items instead of joining an expression.
   */
  final public ExpressionNode expression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addChild(assignmentExpression());
    label_21:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 157:
        ;
        break;
      default:
        jj_la1[51] = jj_gen;
        break label_21;
      }
      expr.addToken(jj_consume_token(157));
      expr.addChild(assignmentExpression());
    }
    return expr.getNormalized();
  }

  /**
   * A fragment is one of: a run of 13 tokens closed by 14, of 16 closed by 18, of 20 closed by 21,
   * a single 23, an expression between 133 and 135, or an xmlElement starting with 139 or 140. As
   * in stringLiteral, the closing kind alone is accepted too.
   */
  final public ExpressionNode xmlExprFragment() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
      label_22:
      while (true) {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 13:
          ;
          break;
        default:
          jj_la1[52] = jj_gen;
          break label_22;
        }
        expr.addToken(jj_consume_token(13));
      }
      expr.addToken(jj_consume_token(14));
      break;
    case 16:
    case 18:
      label_23:
      while (true) {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 16:
          ;
          break;
        default:
          jj_la1[53] = jj_gen;
          break label_23;
        }
        expr.addToken(jj_consume_token(16));
      }
      expr.addToken(jj_consume_token(18));
      break;
    case 20:
    case 21:
      label_24:
      while (true) {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 20:
          ;
          break;
        default:
          jj_la1[54] = jj_gen;
          break label_24;
        }
        expr.addToken(jj_consume_token(20));
      }
      expr.addToken(jj_consume_token(21));
      break;
    case 23:
      // xmlTagContent wraps the single kind-23 token in its own node.
      expr.addChild(xmlTagContent());
      break;
    case 133:
      expr.addToken(jj_consume_token(133));
      expr.addChild(expression());
      expr.addToken(jj_consume_token(135));
      break;
    case 139:
    case 140:
      expr.addChild(xmlElement());
      break;
    default:
      jj_la1[55] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  final public ExpressionNode xmlTagContent() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(23));
    return expr.getNormalized();
  }

  /**
   * Collects one or more fragments. After each one the loop continues while the next kind can
   * start another fragment, so 13 14 23 becomes two children: the 13 14 run and the 23.
   */
  final public ExpressionNode xmlExpression() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    label_25:
    while (true) {
      expr.addChild(xmlExprFragment());
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 14:
      case 16:
      case 18:
      case 20:
      case 21:
      case 23:
      case 133:
      case 139:
      case 140:
        ;
        break;
      default:
        jj_la1[56] = jj_gen;
        break label_25;
      }
    }
    return expr.getNormalized();
  }

  /**
   * Kind 139 or 140, one kind-146 token, then zero or more attributes written as 146 145 value,
   * and finally 143 or 144. For 139 146 146 145 43 44 143 the loop runs once: it takes the second
   * 146, the 145, and a value made of 43 44, then stops at 143.
   */
  final public ExpressionNode xmlElement() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 139:
      expr.addToken(jj_consume_token(139));
      break;
    case 140:
      expr.addToken(jj_consume_token(140));
      break;
    default:
      jj_la1[57] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    expr.addToken(jj_consume_token(146));
    // The loop test looks only at 146. Once it is consumed, 145 and a value must follow, or
    // jj_consume_token throws.
    label_26:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 146:
        ;
        break;
      default:
        jj_la1[58] = jj_gen;
        break label_26;
      }
      expr.addToken(jj_consume_token(146));
      expr.addToken(jj_consume_token(145));
      expr.addChild(xmlAttributeValue());
    }
    // The element must end in 143 or 144. Any other kind stamps jj_la1[59] and throws.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 143:
      expr.addToken(jj_consume_token(143));
      break;
    case 144:
      expr.addToken(jj_consume_token(144));
      break;
    default:
      jj_la1[59] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  /**
   * Same run-and-close shape as stringLiteral: 43s closed by 44, 47s closed by 48, or an
   * expression between 133 and 135.
   */
  final public ExpressionNode xmlAttributeValue() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 43:
    case 44:
      label_27:
      while (true) {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 43:
          ;
          break;
        default:
          jj_la1[60] = jj_gen;
          break label_27;
        }
        expr.addToken(jj_consume_token(43));
      }
      expr.addToken(jj_consume_token(44));
      break;
    case 47:
    case 48:
      label_28:
      while (true) {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 47:
          ;
          break;
        default:
          jj_la1[61] = jj_gen;
          break label_28;
        }
        expr.addToken(jj_consume_token(47));
      }
      expr.addToken(jj_consume_token(48));
      break;
    case 133:
      expr.addToken(jj_consume_token(133));
      expr.addChild(expression());
      expr.addToken(jj_consume_token(135));
      break;
    default:
      jj_la1[62] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr.getNormalized();
  }

  /**
   * Kind 66, an optional 122 labelled name, kind 149, optional params when the next token is 122,
   * kind 158, then an optional 156 and typeName. Unlike most rules it returns ret as built,
   * without getNormalized.
   */
  final public ExpressionNode functionDeclaration() throws ParseException {
    ExpressionNode ret = new ExpressionNode(0);
    ret.addToken(jj_consume_token(66));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 122:
      ret.addToken(jj_consume_token(122), "name");
      break;
    default:
      jj_la1[63] = jj_gen;
    }
    ret.addToken(jj_consume_token(149));
    // Parameters can only start with kind 122. Any other kind skips them and requires 158 next.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 122:
      ret.addChild(parameterDecls(), "params");
      break;
    default:
      jj_la1[64] = jj_gen;
    }
    ret.addToken(jj_consume_token(158));
    // optional return type annotation
    if (jj_2_8(2)) {
      ret.addToken(jj_consume_token(156));
      ret.addChild(typeName(), "type");
    }
    return ret;
  }

  /**
   * One or more parameterDecls separated by kind 157, each labelled param. Returned without
   * getNormalized.
   */
  final public ExpressionNode parameterDecls() throws ParseException {
    ExpressionNode ret = new ExpressionNode(0);
    ret.addChild(parameterDecl(), "param");
    label_29:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 157:
        ;
        break;
      default:
        jj_la1[65] = jj_gen;
        break label_29;
      }
      ret.addToken(jj_consume_token(157));
      ret.addChild(parameterDecl(), "param");
    }
    return ret;
  }

  /**
   * Kind 122 labelled name, optionally followed by kind 156 and a typeName labelled type.
   */
  final public ExpressionNode parameterDecl() throws ParseException {
    ExpressionNode ret = new ExpressionNode(0);
    ret.addToken(jj_consume_token(122), "name");
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 156:
      ret.addToken(jj_consume_token(156));
      ret.addChild(typeName(), "type");
      break;
    default:
      jj_la1[66] = jj_gen;
    }
    return ret;
  }

  /**
   * Chooses between two catch headers that share their first three tokens.
   */
  final public ExpressionNode catchStatement() throws ParseException {
    ExpressionNode ret = new ExpressionNode(0);
    // jj_2_9(4) scans the fixed simple form 58 149 122 158. If the fourth token is anything else,
    // as the 67 in 58 149 122 67 ..., the scan fails and the conditional form is parsed. Four is
    // the smallest limit that reaches the token where the forms differ.
    if (jj_2_9(4)) {
      ret.addChild(simpleCatchStatement());
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 58:
        ret.addChild(conditionalCatchStatement());
        break;
      default:
        jj_la1[67] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    return ret;
  }

  /**
   * Exactly four tokens, all stored unlabelled. Returned without getNormalized.
   */
  final public ExpressionNode simpleCatchStatement() throws ParseException {
    ExpressionNode ret = new ExpressionNode(0);
    ret.addToken(jj_consume_token(58));
    ret.addToken(jj_consume_token(149));
    ret.addToken(jj_consume_token(122));
    ret.addToken(jj_consume_token(158));
    return ret;
  }

  /**
   * Eight-part form: 58 149 122 67 122 69, a typeName labelled type, then 158. There are no
   * alternatives inside, so any deviation throws from jj_consume_token.
   */
  final public ExpressionNode conditionalCatchStatement() throws ParseException {
    ExpressionNode ret = new ExpressionNode(0);
    ret.addToken(jj_consume_token(58));
    ret.addToken(jj_consume_token(149));
    ret.addToken(jj_consume_token(122));
    ret.addToken(jj_consume_token(67));
    ret.addToken(jj_consume_token(122));
    ret.addToken(jj_consume_token(69));
    ret.addChild(typeName(), "type");
    ret.addToken(jj_consume_token(158));
    return ret;
  }

  /**
   * Kind 77, one or more varDecls separated by 157 and labelled decl, then an optional 164.
   * Returned without getNormalized.
   */
  final public ExpressionNode varStatement() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(77));
    expr.addChild(varDecl(), "decl");
    label_30:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 157:
        ;
        break;
      default:
        jj_la1[68] = jj_gen;
        break label_30;
      }
      expr.addToken(jj_consume_token(157));
      expr.addChild(varDecl(), "decl");
    }
    // The trailing 164 is optional. Without it the statement ends after the last declaration.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 164:
      expr.addToken(jj_consume_token(164));
      break;
    default:
      jj_la1[69] = jj_gen;
    }
    return expr;
  }

  /**
   * Same shape as varStatement, but started by kind 68 and stamping slots 70 and 71.
   */
  final public ExpressionNode letStatement() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(68));
    expr.addChild(varDecl(), "decl");
    label_31:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 157:
        ;
        break;
      default:
        jj_la1[70] = jj_gen;
        break label_31;
      }
      expr.addToken(jj_consume_token(157));
      expr.addChild(varDecl(), "decl");
    }
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 164:
      expr.addToken(jj_consume_token(164));
      break;
    default:
      jj_la1[71] = jj_gen;
    }
    return expr;
  }

  /**
   * Chooses between an array-pattern declaration and a single name.
   */
  final public ExpressionNode varDecl() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    // jj_2_10 with Integer.MAX_VALUE scans the whole array-pattern form, including an optional 150
    // initializer, with no practical token limit. jj_la never reaches zero, so success comes only
    // from the full pattern matching. If it fails, the declaration has to start with 122.
    if (jj_2_10(Integer.MAX_VALUE)) {
      expr.addChild(varArrayDeclStart());
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 122:
        expr.addChild(varDeclStart());
        break;
      default:
        jj_la1[72] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    return expr.getNormalized();
  }

  /**
   * Kind 122 labelled var, an optional 156 typeName labelled type, then an optional 150 and
   * assignmentExpression labelled init. The order type-then-init is fixed.
   */
  final public ExpressionNode varDeclStart() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(122), "var");
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 156:
      expr.addToken(jj_consume_token(156));
      expr.addChild(typeName(), "type");
      break;
    default:
      jj_la1[73] = jj_gen;
    }
    // The initializer is an assignmentExpression, so a following 157 ends it and is left for the
    // caller's declaration loop.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 150:
      expr.addToken(jj_consume_token(150));
      expr.addChild(assignmentExpression(), "init");
      break;
    default:
      jj_la1[74] = jj_gen;
    }
    return expr;
  }

  /**
   * Kind 161, an optional elementList, kind 159, then an optional 150 initializer labelled init.
   * Returned without getNormalized.
   */
  final public ExpressionNode varArrayDeclStart() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(161));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 51:
    case 54:
    case 63:
    case 66:
    case 70:
    case 71:
    case 73:
    case 75:
    case 78:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 154:
    case 161:
    case 169:
    case 172:
    case 173:
    case 180:
    case 181:
    case 198:
      expr.addChild(elementList());
      break;
    default:
      jj_la1[75] = jj_gen;
    }
    expr.addToken(jj_consume_token(159));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 150:
      expr.addToken(jj_consume_token(150));
      expr.addChild(assignmentExpression(), "init");
      break;
    default:
      jj_la1[76] = jj_gen;
    }
    return expr;
  }

  /**
   * Mirror of varDecl without initializers, used by forInStatementStart. jj_2_11 scans 161, an
   * optional element list and 159, with no practical limit.
   */
  final public ExpressionNode varDeclNoInit() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    if (jj_2_11(Integer.MAX_VALUE)) {
      expr.addChild(varArrayDeclNoInitStart());
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 122:
        expr.addChild(varDeclNoInitStart());
        break;
      default:
        jj_la1[77] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    return expr.getNormalized();
  }

  /**
   * varArrayDeclStart without the initializer. A following 150 is not consumed, and
   * forInStatementStart then fails because it requires 52 next.
   */
  final public ExpressionNode varArrayDeclNoInitStart() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(161));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 51:
    case 54:
    case 63:
    case 66:
    case 70:
    case 71:
    case 73:
    case 75:
    case 78:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 154:
    case 161:
    case 169:
    case 172:
    case 173:
    case 180:
    case 181:
    case 198:
      expr.addChild(elementList());
      break;
    default:
      jj_la1[78] = jj_gen;
    }
    expr.addToken(jj_consume_token(159));
    return expr;
  }

  /**
   * varDeclStart without the initializer: kind 122 labelled var and an optional 156 typeName.
   */
  final public ExpressionNode varDeclNoInitStart() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(122), "var");
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 156:
      expr.addToken(jj_consume_token(156));
      expr.addChild(typeName(), "type");
      break;
    default:
      jj_la1[79] = jj_gen;
    }
    return expr;
  }

  /**
   * Chooses between the three-part for header and the for-in header, which both start with 65.
   */
  final public ExpressionNode forStatementStart() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    // The unbounded jj_2_12 scan must match the complete header 65 149 init 164 test 164 incr 158.
    // For 65 149 X 52 Y 158, the scan reads X 52 Y as one relational init, finds 158 where 164 is
    // required, and fails. The next kind is 65, so forInStatementStart parses it with X as var and
    // 52 as in.
    if (jj_2_12(Integer.MAX_VALUE)) {
      expr.addChild(forInitTestIncrStmtStart());
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 65:
        expr.addChild(forInStatementStart());
        break;
      default:
        jj_la1[80] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    return expr.getNormalized();
  }

  /**
   * All three slots are optional, so 65 149 164 164 158 is valid and yields only tokens. The init
   * slot also accepts 68 or 77 followed by varDecls joined with 157. Returned without
   * getNormalized.
   */
  final public ExpressionNode forInitTestIncrStmtStart() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(65));
    expr.addToken(jj_consume_token(149));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 51:
    case 54:
    case 63:
    case 66:
    case 68:
    case 70:
    case 71:
    case 73:
    case 75:
    case 77:
    case 78:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 154:
    case 161:
    case 169:
    case 172:
    case 173:
    case 180:
    case 181:
    case 198:
      // The inner switch splits the outer set: 68 and 77 start declaration lists, and every other
      // listed kind starts an expression labelled init.
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 14:
      case 16:
      case 18:
      case 20:
      case 21:
      case 23:
      case 24:
      case 25:
      case 26:
      case 34:
      case 36:
      case 38:
      case 40:
      case 51:
      case 54:
      case 63:
      case 66:
      case 70:
      case 71:
      case 73:
      case 75:
      case 78:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 90:
      case 91:
      case 110:
      case 122:
      case 133:
      case 137:
      case 139:
      case 140:
      case 149:
      case 154:
      case 161:
      case 169:
      case 172:
      case 173:
      case 180:
      case 181:
      case 198:
        expr.addChild(expression(), "init");
        break;
      case 68:
        expr.addToken(jj_consume_token(68));
        expr.addChild(varDecl(), "decl");
        label_32:
        while (true) {
          switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
          case 157:
            ;
            break;
          default:
            jj_la1[82] = jj_gen;
            break label_32;
          }
          expr.addToken(jj_consume_token(157));
          expr.addChild(varDecl(), "decl");
        }
        break;
      case 77:
        expr.addToken(jj_consume_token(77));
        expr.addChild(varDecl(), "decl");
        label_33:
        while (true) {
          switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
          case 157:
            ;
            break;
          default:
            jj_la1[81] = jj_gen;
            break label_33;
          }
          expr.addToken(jj_consume_token(157));
          expr.addChild(varDecl(), "decl");
        }
        break;
      default:
        jj_la1[83] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[84] = jj_gen;
    }
    // Both 164 separators and the closing 158 are mandatory, matching what the jj_3R_44 scan
    // required.
    expr.addToken(jj_consume_token(164));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 51:
    case 54:
    case 63:
    case 66:
    case 70:
    case 71:
    case 73:
    case 75:
    case 78:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 154:
    case 161:
    case 169:
    case 172:
    case 173:
    case 180:
    case 181:
    case 198:
      expr.addChild(expression(), "test");
      break;
    default:
      jj_la1[85] = jj_gen;
    }
    expr.addToken(jj_consume_token(164));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 51:
    case 54:
    case 63:
    case 66:
    case 70:
    case 71:
    case 73:
    case 75:
    case 78:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 154:
    case 161:
    case 169:
    case 172:
    case 173:
    case 180:
    case 181:
    case 198:
      expr.addChild(expression(), "incr");
      break;
    default:
      jj_la1[86] = jj_gen;
    }
    expr.addToken(jj_consume_token(158));
    return expr;
  }

  /**
   * Kind 65, an optional 86, kind 149, an optional target, kind 52 labelled in, an optional
   * expression labelled list, then kind 158. The target is a leftSideExpression rather than a full
   * expression, so relationalExpression never swallows the 52.
   */
  final public ExpressionNode forInStatementStart() throws ParseException {
    ExpressionNode expr = new ExpressionNode(0);
    expr.addToken(jj_consume_token(65));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    // Only an 86 directly after 65 is taken here. An 86 after 149 is parsed as the target, because
    // 86 is also one of the identifier kinds.
    case 86:
      expr.addToken(jj_consume_token(86));
      break;
    default:
      jj_la1[87] = jj_gen;
    }
    expr.addToken(jj_consume_token(149));
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 63:
    case 66:
    case 68:
    case 70:
    case 71:
    case 73:
    case 75:
    case 77:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 161:
    case 198:
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 14:
      case 16:
      case 18:
      case 20:
      case 21:
      case 23:
      case 24:
      case 25:
      case 26:
      case 34:
      case 36:
      case 38:
      case 40:
      case 63:
      case 66:
      case 70:
      case 71:
      case 73:
      case 75:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 90:
      case 91:
      case 110:
      case 122:
      case 133:
      case 137:
      case 139:
      case 140:
      case 149:
      case 161:
      case 198:
        // A plain target is a leftSideExpression labelled var, while 68 and 77 introduce a
        // declaration without initializer labelled decl.
        expr.addChild(leftSideExpression(), "var");
        break;
      case 68:
        expr.addToken(jj_consume_token(68));
        expr.addChild(varDeclNoInit(), "decl");
        break;
      case 77:
        expr.addToken(jj_consume_token(77));
        expr.addChild(varDeclNoInit(), "decl");
        break;
      default:
        jj_la1[88] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[89] = jj_gen;
    }
    expr.addToken(jj_consume_token(52), "in");
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 13:
    case 14:
    case 16:
    case 18:
    case 20:
    case 21:
    case 23:
    case 24:
    case 25:
    case 26:
    case 34:
    case 36:
    case 38:
    case 40:
    case 51:
    case 54:
    case 63:
    case 66:
    case 70:
    case 71:
    case 73:
    case 75:
    case 78:
    case 81:
    case 82:
    case 83:
    case 84:
    case 85:
    case 86:
    case 87:
    case 88:
    case 90:
    case 91:
    case 110:
    case 122:
    case 133:
    case 137:
    case 139:
    case 140:
    case 149:
    case 154:
    case 161:
    case 169:
    case 172:
    case 173:
    case 180:
    case 181:
    case 198:
      expr.addChild(expression(), "list");
      break;
    default:
      jj_la1[90] = jj_gen;
    }
    expr.addToken(jj_consume_token(158));
    return expr;
  }

  /**
   * Runs one speculative scan: jj_la holds the token budget and both scan pointers start at the
   * current token. The jj_3 scan returns true on mismatch, so its result is negated.
   * LookaheadSuccess means the budget ran out while everything still matched, which also counts as
   * success. jj_save in finally records the attempt in slot 0 whatever the outcome.
   */
  private boolean jj_2_1(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_1(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(0, xla); }
  }

  /**
   * Same mechanism for the simpleExpression pattern used by primaryExpression, recorded in slot 1.
   */
  private boolean jj_2_2(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_2(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(1, xla); }
  }

  /**
   * Same mechanism for the callExpression pattern used by leftSideExpression, slot 2.
   */
  private boolean jj_2_3(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_3(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(2, xla); }
  }

  /**
   * Same mechanism for the fullNewSubexpression pattern used by shortNewSubexpression, slot 3.
   */
  private boolean jj_2_4(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_4(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(3, xla); }
  }

  /**
   * Same mechanism for the 162-plus-identifier step of typeName, slot 4. It is called once per
   * loop iteration.
   */
  private boolean jj_2_5(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_5(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(4, xla); }
  }

  /**
   * Same mechanism for the typed-assignment tail of typedAssignmentExpression, slot 5.
   */
  private boolean jj_2_6(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_6(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(5, xla); }
  }

  /**
   * Same mechanism for the label prefix of expressionStatement, slot 6.
   */
  private boolean jj_2_7(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_7(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(6, xla); }
  }

  /**
   * Same mechanism for the return-type part of functionDeclaration, slot 7.
   */
  private boolean jj_2_8(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_8(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(7, xla); }
  }

  /**
   * Same mechanism for the simple catch header, slot 8, with a four-token budget.
   */
  private boolean jj_2_9(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_9(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(8, xla); }
  }

  /**
   * Same mechanism for the array-pattern declaration, slot 9. It is called with Integer.MAX_VALUE
   * as budget.
   */
  private boolean jj_2_10(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_10(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(9, xla); }
  }

  /**
   * Same mechanism for the array pattern without initializer, slot 10, unbounded.
   */
  private boolean jj_2_11(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_11(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(10, xla); }
  }

  /**
   * Same mechanism for the complete three-part for header, slot 11, unbounded.
   */
  private boolean jj_2_12(int xla) {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    try { return !jj_3_12(); }
    catch(LookaheadSuccess ls) { return true; }
    finally { jj_save(11, xla); }
  }

  /**
   * Scan of shortNewExpression: kind 70, then the shortNewSubexpression pattern. Like every jj_3
   * method it returns true when the input does not match and false when it does.
   */
  private boolean jj_3R_234() {
    if (jj_scan_token(70)) return true;
    if (jj_3R_238()) return true;
    return false;
  }

  /**
   * Scan of conditionalExpression: the logicalOr pattern, then the optional jj_3R_144 tail. When
   * the tail fails, jj_scanpos is rewound to xsp, so the optional part consumes nothing.
   */
  private boolean jj_3R_80() {
    if (jj_3R_97()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_144()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3R_110() {
    if (jj_scan_token(88)) return true;
    return false;
  }

  private boolean jj_3R_109() {
    if (jj_scan_token(87)) return true;
    return false;
  }

  private boolean jj_3R_108() {
    if (jj_scan_token(84)) return true;
    return false;
  }

  private boolean jj_3R_107() {
    if (jj_scan_token(85)) return true;
    return false;
  }

  private boolean jj_3R_106() {
    if (jj_scan_token(83)) return true;
    return false;
  }

  private boolean jj_3R_155() {
    if (jj_scan_token(183)) return true;
    if (jj_3R_123()) return true;
    return false;
  }

  private boolean jj_3R_105() {
    if (jj_scan_token(86)) return true;
    return false;
  }

  private boolean jj_3R_104() {
    if (jj_scan_token(82)) return true;
    return false;
  }

  private boolean jj_3R_103() {
    if (jj_scan_token(81)) return true;
    return false;
  }

  /**
   * The four-token simple catch pattern behind jj_2_9. A mismatch at any position returns true at
   * once.
   */
  private boolean jj_3R_41() {
    if (jj_scan_token(58)) return true;
    if (jj_scan_token(149)) return true;
    if (jj_scan_token(122)) return true;
    if (jj_scan_token(158)) return true;
    return false;
  }

  /**
   * Scan of contextKeyword. Each alternative is tried from the same saved position xsp, and the
   * nested ifs move to the next one only on mismatch. The scan fails only if all eight kinds miss.
   */
  private boolean jj_3R_87() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_103()) {
    jj_scanpos = xsp;
    if (jj_3R_104()) {
    jj_scanpos = xsp;
    if (jj_3R_105()) {
    jj_scanpos = xsp;
    if (jj_3R_106()) {
    jj_scanpos = xsp;
    if (jj_3R_107()) {
    jj_scanpos = xsp;
    if (jj_3R_108()) {
    jj_scanpos = xsp;
    if (jj_3R_109()) {
    jj_scanpos = xsp;
    if (jj_3R_110()) return true;
    }
    }
    }
    }
    }
    }
    }
    return false;
  }

  /**
   * Scan of fullNewExpression: 70, a fullNewSubexpression pattern, and a mandatory arguments
   * pattern. Requiring arguments is what lets leftSideExpression tell full from short new.
   */
  private boolean jj_3R_93() {
    if (jj_scan_token(70)) return true;
    if (jj_3R_36()) return true;
    if (jj_3R_119()) return true;
    return false;
  }

  private boolean jj_3_9() {
    if (jj_3R_41()) return true;
    return false;
  }

  private boolean jj_3R_95() {
    if (jj_3R_119()) return true;
    return false;
  }

  /**
   * Scan of logicalOrExpression. The loop repeats jj_3R_155 (183 plus an operand) until it fails,
   * then rewinds to just after the last full match.
   */
  private boolean jj_3R_97() {
    if (jj_3R_123()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_155()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_240() {
    if (jj_scan_token(195)) return true;
    if (jj_3R_133()) return true;
    return false;
  }

  private boolean jj_3R_49() {
    if (jj_3R_87()) return true;
    return false;
  }

  private boolean jj_3R_48() {
    if (jj_scan_token(110)) return true;
    return false;
  }

  /**
   * One callExpression suffix: a member operator with an optional scope part, or else an argument
   * list.
   */
  private boolean jj_3R_64() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_94()) {
    jj_scanpos = xsp;
    if (jj_3R_95()) return true;
    }
    return false;
  }

  /**
   * A member operator followed by an optional 195 and generalPropertyIdentifier, mirroring the
   * inner switch of callExpression.
   */
  private boolean jj_3R_94() {
    if (jj_3R_96()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_240()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3R_166() {
    if (jj_scan_token(182)) return true;
    if (jj_3R_143()) return true;
    return false;
  }

  private boolean jj_3R_47() {
    if (jj_scan_token(91)) return true;
    return false;
  }

  private boolean jj_3R_46() {
    if (jj_scan_token(90)) return true;
    return false;
  }

  private boolean jj_3R_45() {
    if (jj_scan_token(122)) return true;
    return false;
  }

  private boolean jj_3R_63() {
    if (jj_3R_93()) return true;
    return false;
  }

  /**
   * Scan of identifier: kind 122, 90, 91, 110, or a context keyword, tried in that order.
   */
  private boolean jj_3R_33() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_45()) {
    jj_scanpos = xsp;
    if (jj_3R_46()) {
    jj_scanpos = xsp;
    if (jj_3R_47()) {
    jj_scanpos = xsp;
    if (jj_3R_48()) {
    jj_scanpos = xsp;
    if (jj_3R_49()) return true;
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3R_62() {
    if (jj_3R_92()) return true;
    return false;
  }

  private boolean jj_3R_123() {
    if (jj_3R_143()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_166()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_244() {
    if (jj_scan_token(156)) return true;
    if (jj_3R_40()) return true;
    return false;
  }

  private boolean jj_3R_179() {
    if (jj_scan_token(178)) return true;
    if (jj_3R_154()) return true;
    return false;
  }

  /**
   * Scan of callExpression: a primary or full-new base, then suffixes for as long as they match.
   */
  private boolean jj_3R_35() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_62()) {
    jj_scanpos = xsp;
    if (jj_3R_63()) return true;
    }
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_64()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_185() {
    if (jj_scan_token(122)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_244()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3R_233() {
    if (jj_3R_234()) return true;
    return false;
  }

  private boolean jj_3_3() {
    if (jj_3R_35()) return true;
    return false;
  }

  private boolean jj_3R_143() {
    if (jj_3R_154()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_179()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_243() {
    if (jj_scan_token(157)) return true;
    if (jj_3R_185()) return true;
    return false;
  }

  /**
   * Scan of leftSideExpression, with the same call-first preference as the parsing method.
   */
  private boolean jj_3R_229() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3_3()) {
    jj_scanpos = xsp;
    if (jj_3R_233()) return true;
    }
    return false;
  }

  private boolean jj_3R_187() {
    if (jj_scan_token(179)) return true;
    if (jj_3R_165()) return true;
    return false;
  }

  /**
   * Scan of parameterDecls: one declaration pattern, then 157-prefixed ones while they match.
   */
  private boolean jj_3R_176() {
    if (jj_3R_185()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_243()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_124() {
    if (jj_3R_39()) return true;
    return false;
  }

  private boolean jj_3R_154() {
    if (jj_3R_165()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_187()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  /**
   * Pattern behind jj_2_8: kind 156 followed by a typeName pattern. jj_3R_151 reuses it for the
   * optional return type.
   */
  private boolean jj_3_8() {
    if (jj_scan_token(156)) return true;
    if (jj_3R_40()) return true;
    return false;
  }

  private boolean jj_3R_125() {
    if (jj_scan_token(157)) return true;
    if (jj_3R_124()) return true;
    return false;
  }

  private boolean jj_3R_160() {
    if (jj_3R_176()) return true;
    return false;
  }

  private boolean jj_3R_194() {
    if (jj_scan_token(177)) return true;
    if (jj_3R_178()) return true;
    return false;
  }

  private boolean jj_3R_159() {
    if (jj_scan_token(122)) return true;
    return false;
  }

  private boolean jj_3R_98() {
    if (jj_3R_124()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_125()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_165() {
    if (jj_3R_178()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_194()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_114() {
    if (jj_3R_98()) return true;
    return false;
  }

  /**
   * Scan of functionDeclaration. Each optional part saves xsp and rewinds on failure, while 66,
   * 149 and 158 are required.
   */
  private boolean jj_3R_151() {
    if (jj_scan_token(66)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_159()) jj_scanpos = xsp;
    if (jj_scan_token(149)) return true;
    xsp = jj_scanpos;
    if (jj_3R_160()) jj_scanpos = xsp;
    if (jj_scan_token(158)) return true;
    xsp = jj_scanpos;
    if (jj_3_8()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3R_202() {
    if (jj_scan_token(168)) return true;
    return false;
  }

  private boolean jj_3R_201() {
    if (jj_scan_token(167)) return true;
    return false;
  }

  private boolean jj_3R_200() {
    if (jj_scan_token(153)) return true;
    return false;
  }

  private boolean jj_3R_199() {
    if (jj_scan_token(152)) return true;
    return false;
  }

  /**
   * One equality step: any of 152, 153, 167 or 168 followed by a relational operand pattern.
   */
  private boolean jj_3R_196() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_199()) {
    jj_scanpos = xsp;
    if (jj_3R_200()) {
    jj_scanpos = xsp;
    if (jj_3R_201()) {
    jj_scanpos = xsp;
    if (jj_3R_202()) return true;
    }
    }
    }
    if (jj_3R_186()) return true;
    return false;
  }

  private boolean jj_3R_250() {
    if (jj_scan_token(47)) return true;
    return false;
  }

  private boolean jj_3R_91() {
    if (jj_scan_token(161)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_114()) jj_scanpos = xsp;
    if (jj_scan_token(159)) return true;
    return false;
  }

  private boolean jj_3R_248() {
    if (jj_scan_token(133)) return true;
    if (jj_3R_102()) return true;
    if (jj_scan_token(135)) return true;
    return false;
  }

  private boolean jj_3R_249() {
    if (jj_scan_token(43)) return true;
    return false;
  }

  private boolean jj_3R_178() {
    if (jj_3R_186()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_196()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  /**
   * Attribute-value run of 47s closed by 48, the same shape as the parsing rule.
   */
  private boolean jj_3R_247() {
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_250()) { jj_scanpos = xsp; break; }
    }
    if (jj_scan_token(48)) return true;
    return false;
  }

  private boolean jj_3R_210() {
    if (jj_scan_token(52)) return true;
    return false;
  }

  private boolean jj_3R_209() {
    if (jj_scan_token(69)) return true;
    return false;
  }

  private boolean jj_3R_208() {
    if (jj_scan_token(166)) return true;
    return false;
  }

  private boolean jj_3R_207() {
    if (jj_scan_token(165)) return true;
    return false;
  }

  private boolean jj_3R_246() {
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_249()) { jj_scanpos = xsp; break; }
    }
    if (jj_scan_token(44)) return true;
    return false;
  }

  private boolean jj_3R_206() {
    if (jj_scan_token(160)) return true;
    return false;
  }

  /**
   * Scan of literalField: a qualified-name pattern, 156, and an assignment pattern.
   */
  private boolean jj_3R_169() {
    if (jj_3R_89()) return true;
    if (jj_scan_token(156)) return true;
    if (jj_3R_39()) return true;
    return false;
  }

  private boolean jj_3R_205() {
    if (jj_scan_token(148)) return true;
    return false;
  }

  private boolean jj_3R_245() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_246()) {
    jj_scanpos = xsp;
    if (jj_3R_247()) {
    jj_scanpos = xsp;
    if (jj_3R_248()) return true;
    }
    }
    return false;
  }

  private boolean jj_3R_198() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_205()) {
    jj_scanpos = xsp;
    if (jj_3R_206()) {
    jj_scanpos = xsp;
    if (jj_3R_207()) {
    jj_scanpos = xsp;
    if (jj_3R_208()) {
    jj_scanpos = xsp;
    if (jj_3R_209()) {
    jj_scanpos = xsp;
    if (jj_3R_210()) return true;
    }
    }
    }
    }
    }
    if (jj_3R_193()) return true;
    return false;
  }

  private boolean jj_3R_242() {
    if (jj_scan_token(157)) return true;
    if (jj_3R_169()) return true;
    return false;
  }

  private boolean jj_3R_192() {
    if (jj_scan_token(144)) return true;
    return false;
  }

  private boolean jj_3R_191() {
    if (jj_scan_token(143)) return true;
    return false;
  }

  private boolean jj_3R_190() {
    if (jj_scan_token(146)) return true;
    if (jj_scan_token(145)) return true;
    if (jj_3R_245()) return true;
    return false;
  }

  /**
   * Scan of relationalExpression: a shift operand and then relational steps while they match.
   */
  private boolean jj_3R_186() {
    if (jj_3R_193()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_198()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_157() {
    if (jj_3R_169()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_242()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_224() {
    if (jj_scan_token(176)) return true;
    return false;
  }

  private boolean jj_3R_223() {
    if (jj_scan_token(175)) return true;
    return false;
  }

  private boolean jj_3R_222() {
    if (jj_scan_token(174)) return true;
    return false;
  }

  private boolean jj_3R_189() {
    if (jj_scan_token(140)) return true;
    return false;
  }

  private boolean jj_3R_149() {
    if (jj_3R_157()) return true;
    return false;
  }

  private boolean jj_3R_204() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_222()) {
    jj_scanpos = xsp;
    if (jj_3R_223()) {
    jj_scanpos = xsp;
    if (jj_3R_224()) return true;
    }
    }
    if (jj_3R_195()) return true;
    return false;
  }

  private boolean jj_3R_188() {
    if (jj_scan_token(139)) return true;
    return false;
  }

  /**
   * Scan of xmlElement: start kind, 146, attribute patterns while they match, then 143 or 144.
   */
  private boolean jj_3R_183() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_188()) {
    jj_scanpos = xsp;
    if (jj_3R_189()) return true;
    }
    if (jj_scan_token(146)) return true;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_190()) { jj_scanpos = xsp; break; }
    }
    xsp = jj_scanpos;
    if (jj_3R_191()) {
    jj_scanpos = xsp;
    if (jj_3R_192()) return true;
    }
    return false;
  }

  private boolean jj_3R_134() {
    if (jj_scan_token(137)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_149()) jj_scanpos = xsp;
    if (jj_scan_token(138)) return true;
    return false;
  }

  private boolean jj_3R_86() {
    if (jj_3R_102()) return true;
    return false;
  }

  private boolean jj_3R_193() {
    if (jj_3R_195()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_204()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_85() {
    if (jj_3R_102()) return true;
    return false;
  }

  private boolean jj_3R_228() {
    if (jj_scan_token(169)) return true;
    return false;
  }

  private boolean jj_3R_129() {
    if (jj_scan_token(157)) return true;
    if (jj_3R_127()) return true;
    return false;
  }

  private boolean jj_3R_227() {
    if (jj_scan_token(154)) return true;
    return false;
  }

  private boolean jj_3R_150() {
    if (jj_3R_158()) return true;
    return false;
  }

  private boolean jj_3R_101() {
    if (jj_3R_102()) return true;
    return false;
  }

  private boolean jj_3R_221() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_227()) {
    jj_scanpos = xsp;
    if (jj_3R_228()) return true;
    }
    if (jj_3R_197()) return true;
    return false;
  }

  private boolean jj_3R_128() {
    if (jj_scan_token(157)) return true;
    if (jj_3R_127()) return true;
    return false;
  }

  /**
   * Scan of xmlExpression. jj_3R_150 is called once as the required first fragment and then in a
   * loop for any further ones.
   */
  private boolean jj_3R_135() {
    if (jj_3R_150()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_150()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_137() {
    if (jj_3R_151()) return true;
    if (jj_scan_token(137)) return true;
    return false;
  }

  /**
   * 68 followed by varDecl patterns joined with 157: the let form of a for-loop init.
   */
  private boolean jj_3R_100() {
    if (jj_scan_token(68)) return true;
    if (jj_3R_127()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_129()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_195() {
    if (jj_3R_197()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_221()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_232() {
    if (jj_scan_token(171)) return true;
    return false;
  }

  private boolean jj_3R_231() {
    if (jj_scan_token(196)) return true;
    return false;
  }

  /**
   * Scan of the for-loop init slot: the 77 form, the 68 form, or an expression.
   */
  private boolean jj_3R_84() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_99()) {
    jj_scanpos = xsp;
    if (jj_3R_100()) {
    jj_scanpos = xsp;
    if (jj_3R_101()) return true;
    }
    }
    return false;
  }

  private boolean jj_3R_99() {
    if (jj_scan_token(77)) return true;
    if (jj_3R_127()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_128()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_230() {
    if (jj_scan_token(170)) return true;
    return false;
  }

  private boolean jj_3R_184() {
    if (jj_scan_token(23)) return true;
    return false;
  }

  private boolean jj_3R_226() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_230()) {
    jj_scanpos = xsp;
    if (jj_3R_231()) {
    jj_scanpos = xsp;
    if (jj_3R_232()) return true;
    }
    }
    if (jj_3R_203()) return true;
    return false;
  }

  private boolean jj_3R_90() {
    if (jj_scan_token(149)) return true;
    if (jj_3R_102()) return true;
    if (jj_scan_token(158)) return true;
    return false;
  }

  /**
   * Scan of forInitTestIncrStmtStart. The three optional slots rewind on failure, but both 164
   * tokens and the closing 158 are required, which is where a for-in header fails it.
   */
  private boolean jj_3R_44() {
    if (jj_scan_token(65)) return true;
    if (jj_scan_token(149)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_84()) jj_scanpos = xsp;
    if (jj_scan_token(164)) return true;
    xsp = jj_scanpos;
    if (jj_3R_85()) jj_scanpos = xsp;
    if (jj_scan_token(164)) return true;
    xsp = jj_scanpos;
    if (jj_3R_86()) jj_scanpos = xsp;
    if (jj_scan_token(158)) return true;
    return false;
  }

  private boolean jj_3_12() {
    if (jj_3R_44()) return true;
    return false;
  }

  private boolean jj_3R_197() {
    if (jj_3R_203()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_226()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_175() {
    if (jj_scan_token(133)) return true;
    if (jj_3R_102()) return true;
    if (jj_scan_token(135)) return true;
    return false;
  }

  private boolean jj_3R_132() {
    if (jj_scan_token(38)) return true;
    return false;
  }

  private boolean jj_3R_174() {
    if (jj_3R_184()) return true;
    return false;
  }

  private boolean jj_3R_182() {
    if (jj_scan_token(20)) return true;
    return false;
  }

  /**
   * Run of 38s closed by 40, the second stringLiteral family.
   */
  private boolean jj_3R_112() {
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_132()) { jj_scanpos = xsp; break; }
    }
    if (jj_scan_token(40)) return true;
    return false;
  }

  private boolean jj_3R_173() {
    if (jj_3R_183()) return true;
    return false;
  }

  private boolean jj_3R_131() {
    if (jj_scan_token(34)) return true;
    return false;
  }

  private boolean jj_3R_220() {
    if (jj_scan_token(180)) return true;
    if (jj_3R_203()) return true;
    return false;
  }

  private boolean jj_3R_181() {
    if (jj_scan_token(16)) return true;
    return false;
  }

  private boolean jj_3R_219() {
    if (jj_scan_token(181)) return true;
    if (jj_3R_203()) return true;
    return false;
  }

  private boolean jj_3R_172() {
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_182()) { jj_scanpos = xsp; break; }
    }
    if (jj_scan_token(21)) return true;
    return false;
  }

  private boolean jj_3R_111() {
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_131()) { jj_scanpos = xsp; break; }
    }
    if (jj_scan_token(36)) return true;
    return false;
  }

  private boolean jj_3R_218() {
    if (jj_scan_token(169)) return true;
    if (jj_3R_203()) return true;
    return false;
  }

  private boolean jj_3R_180() {
    if (jj_scan_token(13)) return true;
    return false;
  }

  /**
   * Scan of stringLiteral, trying the 34/36 family before the 38/40 family.
   */
  private boolean jj_3R_88() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_111()) {
    jj_scanpos = xsp;
    if (jj_3R_112()) return true;
    }
    return false;
  }

  private boolean jj_3R_171() {
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_181()) { jj_scanpos = xsp; break; }
    }
    if (jj_scan_token(18)) return true;
    return false;
  }

  private boolean jj_3R_217() {
    if (jj_scan_token(154)) return true;
    if (jj_3R_203()) return true;
    return false;
  }

  private boolean jj_3R_216() {
    if (jj_scan_token(173)) return true;
    if (jj_3R_229()) return true;
    return false;
  }

  private boolean jj_3R_170() {
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_180()) { jj_scanpos = xsp; break; }
    }
    if (jj_scan_token(14)) return true;
    return false;
  }

  private boolean jj_3R_61() {
    if (jj_3R_91()) return true;
    return false;
  }

  private boolean jj_3R_60() {
    if (jj_3R_90()) return true;
    return false;
  }

  private boolean jj_3R_215() {
    if (jj_scan_token(172)) return true;
    if (jj_3R_229()) return true;
    return false;
  }

  private boolean jj_3R_59() {
    if (jj_3R_89()) return true;
    return false;
  }

  private boolean jj_3R_58() {
    if (jj_3R_88()) return true;
    return false;
  }

  private boolean jj_3R_57() {
    if (jj_scan_token(198)) return true;
    return false;
  }

  private boolean jj_3R_56() {
    if (jj_scan_token(26)) return true;
    return false;
  }

  /**
   * Scan of xmlExprFragment with the same six alternatives as the parsing method.
   */
  private boolean jj_3R_158() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_170()) {
    jj_scanpos = xsp;
    if (jj_3R_171()) {
    jj_scanpos = xsp;
    if (jj_3R_172()) {
    jj_scanpos = xsp;
    if (jj_3R_173()) {
    jj_scanpos = xsp;
    if (jj_3R_174()) {
    jj_scanpos = xsp;
    if (jj_3R_175()) return true;
    }
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3R_83() {
    if (jj_3R_98()) return true;
    return false;
  }

  private boolean jj_3R_214() {
    if (jj_scan_token(54)) return true;
    if (jj_3R_203()) return true;
    return false;
  }

  private boolean jj_3R_55() {
    if (jj_scan_token(25)) return true;
    return false;
  }

  private boolean jj_3R_54() {
    if (jj_scan_token(24)) return true;
    return false;
  }

  private boolean jj_3R_43() {
    if (jj_scan_token(161)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_83()) jj_scanpos = xsp;
    if (jj_scan_token(159)) return true;
    return false;
  }

  private boolean jj_3R_53() {
    if (jj_scan_token(63)) return true;
    return false;
  }

  private boolean jj_3R_52() {
    if (jj_scan_token(75)) return true;
    return false;
  }

  private boolean jj_3R_213() {
    if (jj_scan_token(78)) return true;
    if (jj_3R_203()) return true;
    return false;
  }

  private boolean jj_3R_51() {
    if (jj_scan_token(71)) return true;
    return false;
  }

  private boolean jj_3R_50() {
    if (jj_scan_token(73)) return true;
    return false;
  }

  private boolean jj_3R_130() {
    if (jj_scan_token(157)) return true;
    if (jj_3R_39()) return true;
    return false;
  }

  private boolean jj_3_11() {
    if (jj_3R_43()) return true;
    return false;
  }

  private boolean jj_3R_212() {
    if (jj_scan_token(51)) return true;
    if (jj_3R_229()) return true;
    return false;
  }

  /**
   * Scan of simpleExpression: the single-token literal kinds first, then the string,
   * qualified-name, parenthesized and array-literal patterns.
   */
  private boolean jj_3R_34() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_50()) {
    jj_scanpos = xsp;
    if (jj_3R_51()) {
    jj_scanpos = xsp;
    if (jj_3R_52()) {
    jj_scanpos = xsp;
    if (jj_3R_53()) {
    jj_scanpos = xsp;
    if (jj_3R_54()) {
    jj_scanpos = xsp;
    if (jj_3R_55()) {
    jj_scanpos = xsp;
    if (jj_3R_56()) {
    jj_scanpos = xsp;
    if (jj_3R_57()) {
    jj_scanpos = xsp;
    if (jj_3R_58()) {
    jj_scanpos = xsp;
    if (jj_3R_59()) {
    jj_scanpos = xsp;
    if (jj_3R_60()) {
    jj_scanpos = xsp;
    if (jj_3R_61()) return true;
    }
    }
    }
    }
    }
    }
    }
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3R_211() {
    if (jj_3R_225()) return true;
    return false;
  }

  /**
   * Scan of unaryExpression: the postfix pattern first, then each prefix kind with its operand
   * pattern.
   */
  private boolean jj_3R_203() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_211()) {
    jj_scanpos = xsp;
    if (jj_3R_212()) {
    jj_scanpos = xsp;
    if (jj_3R_213()) {
    jj_scanpos = xsp;
    if (jj_3R_214()) {
    jj_scanpos = xsp;
    if (jj_3R_215()) {
    jj_scanpos = xsp;
    if (jj_3R_216()) {
    jj_scanpos = xsp;
    if (jj_3R_217()) {
    jj_scanpos = xsp;
    if (jj_3R_218()) {
    jj_scanpos = xsp;
    if (jj_3R_219()) {
    jj_scanpos = xsp;
    if (jj_3R_220()) return true;
    }
    }
    }
    }
    }
    }
    }
    }
    }
    return false;
  }

  /**
   * Scan of expression: assignment patterns joined with 157.
   */
  private boolean jj_3R_102() {
    if (jj_3R_39()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_130()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_237() {
    if (jj_scan_token(173)) return true;
    return false;
  }

  private boolean jj_3R_236() {
    if (jj_scan_token(172)) return true;
    return false;
  }

  private boolean jj_3R_235() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_236()) {
    jj_scanpos = xsp;
    if (jj_3R_237()) return true;
    }
    return false;
  }

  private boolean jj_3R_177() {
    if (jj_scan_token(194)) return true;
    if (jj_3R_133()) return true;
    return false;
  }

  private boolean jj_3R_79() {
    if (jj_scan_token(192)) return true;
    return false;
  }

  private boolean jj_3R_78() {
    if (jj_scan_token(191)) return true;
    return false;
  }

  private boolean jj_3R_77() {
    if (jj_scan_token(190)) return true;
    return false;
  }

  private boolean jj_3R_76() {
    if (jj_scan_token(189)) return true;
    return false;
  }

  private boolean jj_3R_75() {
    if (jj_scan_token(188)) return true;
    return false;
  }

  private boolean jj_3R_74() {
    if (jj_scan_token(187)) return true;
    return false;
  }

  private boolean jj_3R_82() {
    if (jj_scan_token(150)) return true;
    if (jj_3R_39()) return true;
    return false;
  }

  private boolean jj_3R_73() {
    if (jj_scan_token(184)) return true;
    return false;
  }

  /**
   * Scan of postfixExpression: a leftSide pattern and an optional single 172 or 173.
   */
  private boolean jj_3R_225() {
    if (jj_3R_229()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_235()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3R_72() {
    if (jj_scan_token(151)) return true;
    return false;
  }

  private boolean jj_3R_71() {
    if (jj_scan_token(186)) return true;
    return false;
  }

  private boolean jj_3R_70() {
    if (jj_scan_token(197)) return true;
    return false;
  }

  private boolean jj_3R_81() {
    if (jj_3R_98()) return true;
    return false;
  }

  private boolean jj_3R_69() {
    if (jj_scan_token(185)) return true;
    return false;
  }

  private boolean jj_3R_148() {
    if (jj_scan_token(161)) return true;
    if (jj_3R_102()) return true;
    if (jj_scan_token(159)) return true;
    return false;
  }

  private boolean jj_3R_68() {
    if (jj_scan_token(150)) return true;
    return false;
  }

  /**
   * Scan of varArrayDeclStart including the optional 150 initializer, used unbounded by jj_2_10.
   */
  private boolean jj_3R_42() {
    if (jj_scan_token(161)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_81()) jj_scanpos = xsp;
    if (jj_scan_token(159)) return true;
    xsp = jj_scanpos;
    if (jj_3R_82()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3R_147() {
    if (jj_3R_153()) return true;
    return false;
  }

  private boolean jj_3R_241() {
    if (jj_scan_token(157)) return true;
    if (jj_3R_161()) return true;
    return false;
  }

  /**
   * Scan of assignmentOperator, covering the same twelve kinds as the parsing method.
   */
  private boolean jj_3R_38() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_68()) {
    jj_scanpos = xsp;
    if (jj_3R_69()) {
    jj_scanpos = xsp;
    if (jj_3R_70()) {
    jj_scanpos = xsp;
    if (jj_3R_71()) {
    jj_scanpos = xsp;
    if (jj_3R_72()) {
    jj_scanpos = xsp;
    if (jj_3R_73()) {
    jj_scanpos = xsp;
    if (jj_3R_74()) {
    jj_scanpos = xsp;
    if (jj_3R_75()) {
    jj_scanpos = xsp;
    if (jj_3R_76()) {
    jj_scanpos = xsp;
    if (jj_3R_77()) {
    jj_scanpos = xsp;
    if (jj_3R_78()) {
    jj_scanpos = xsp;
    if (jj_3R_79()) return true;
    }
    }
    }
    }
    }
    }
    }
    }
    }
    }
    }
    return false;
  }

  /**
   * Scan of generalPropertyIdentifier: a property pattern, or 161, expression, 159.
   */
  private boolean jj_3R_133() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_147()) {
    jj_scanpos = xsp;
    if (jj_3R_148()) return true;
    }
    return false;
  }

  private boolean jj_3R_168() {
    if (jj_scan_token(150)) return true;
    if (jj_3R_39()) return true;
    return false;
  }

  private boolean jj_3R_152() {
    if (jj_3R_161()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_241()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  private boolean jj_3R_164() {
    if (jj_scan_token(170)) return true;
    return false;
  }

  private boolean jj_3R_167() {
    if (jj_scan_token(156)) return true;
    if (jj_3R_40()) return true;
    return false;
  }

  private boolean jj_3R_163() {
    if (jj_3R_136()) return true;
    return false;
  }

  private boolean jj_3R_162() {
    if (jj_3R_177()) return true;
    return false;
  }

  private boolean jj_3_7() {
    if (jj_scan_token(122)) return true;
    if (jj_scan_token(156)) return true;
    return false;
  }

  private boolean jj_3R_138() {
    if (jj_3R_152()) return true;
    return false;
  }

  private boolean jj_3R_156() {
    if (jj_scan_token(122)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_167()) jj_scanpos = xsp;
    xsp = jj_scanpos;
    if (jj_3R_168()) jj_scanpos = xsp;
    return false;
  }

  /**
   * Scan of propertyIdentifier: the attribute pattern, then the qualified pattern, then a lone
   * 170.
   */
  private boolean jj_3R_153() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_162()) {
    jj_scanpos = xsp;
    if (jj_3R_163()) {
    jj_scanpos = xsp;
    if (jj_3R_164()) return true;
    }
    }
    return false;
  }

  private boolean jj_3_10() {
    if (jj_3R_42()) return true;
    return false;
  }

  /**
   * Scan of arguments: 149, an optional argumentList pattern, then 158.
   */
  private boolean jj_3R_119() {
    if (jj_scan_token(149)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_138()) jj_scanpos = xsp;
    if (jj_scan_token(158)) return true;
    return false;
  }

  private boolean jj_3R_118() {
    if (jj_3R_137()) return true;
    return false;
  }

  private boolean jj_3R_146() {
    if (jj_3R_156()) return true;
    return false;
  }

  private boolean jj_3R_117() {
    if (jj_3R_136()) return true;
    return false;
  }

  private boolean jj_3R_126() {
    if (jj_3R_38()) return true;
    if (jj_3R_39()) return true;
    return false;
  }

  private boolean jj_3R_145() {
    if (jj_3R_42()) return true;
    return false;
  }

  private boolean jj_3R_142() {
    if (jj_3R_90()) return true;
    return false;
  }

  private boolean jj_3R_116() {
    if (jj_3R_135()) return true;
    return false;
  }

  private boolean jj_3R_141() {
    if (jj_3R_153()) return true;
    return false;
  }

  private boolean jj_3R_115() {
    if (jj_3R_134()) return true;
    return false;
  }

  /**
   * Scan of varDecl: the array pattern first, then the plain 122 pattern.
   */
  private boolean jj_3R_127() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_145()) {
    jj_scanpos = xsp;
    if (jj_3R_146()) return true;
    }
    return false;
  }

  private boolean jj_3_2() {
    if (jj_3R_34()) return true;
    return false;
  }

  private boolean jj_3R_140() {
    if (jj_3R_90()) return true;
    return false;
  }

  /**
   * Scan of primaryExpression, which tries the simpleExpression pattern first, matching the
   * parsing method's jj_2_2 preference.
   */
  private boolean jj_3R_92() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3_2()) {
    jj_scanpos = xsp;
    if (jj_3R_115()) {
    jj_scanpos = xsp;
    if (jj_3R_116()) {
    jj_scanpos = xsp;
    if (jj_3R_117()) {
    jj_scanpos = xsp;
    if (jj_3R_118()) return true;
    }
    }
    }
    }
    return false;
  }

  private boolean jj_3R_139() {
    if (jj_3R_153()) return true;
    return false;
  }

  private boolean jj_3R_122() {
    if (jj_scan_token(162)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_141()) {
    jj_scanpos = xsp;
    if (jj_3R_142()) return true;
    }
    return false;
  }

  /**
   * Scan of assignmentExpression: a conditional pattern, then optionally an operator and a
   * recursive assignment pattern.
   */
  private boolean jj_3R_39() {
    if (jj_3R_80()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_126()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3R_37() {
    if (jj_scan_token(156)) return true;
    if (jj_3R_40()) return true;
    return false;
  }

  private boolean jj_3R_113() {
    if (jj_3R_33()) return true;
    return false;
  }

  /**
   * Pattern behind jj_2_6: an optional 156 with a typeName, then an assignment operator and an
   * assignment pattern.
   */
  private boolean jj_3_6() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_37()) jj_scanpos = xsp;
    if (jj_3R_38()) return true;
    if (jj_3R_39()) return true;
    return false;
  }

  private boolean jj_3R_121() {
    if (jj_scan_token(193)) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_139()) {
    jj_scanpos = xsp;
    if (jj_3R_140()) return true;
    }
    return false;
  }

  private boolean jj_3R_120() {
    if (jj_scan_token(161)) return true;
    if (jj_3R_102()) return true;
    if (jj_scan_token(159)) return true;
    return false;
  }

  /**
   * Scan of memberOperator: the bracketed index, then the 193 form, then the 162 form.
   */
  private boolean jj_3R_96() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_120()) {
    jj_scanpos = xsp;
    if (jj_3R_121()) {
    jj_scanpos = xsp;
    if (jj_3R_122()) return true;
    }
    }
    return false;
  }

  /**
   * Pattern behind jj_2_1: identifier, 195, generalPropertyIdentifier. With a budget of 2 only the
   * first two are ever checked.
   */
  private boolean jj_3_1() {
    if (jj_3R_33()) return true;
    if (jj_scan_token(195)) return true;
    if (jj_3R_133()) return true;
    return false;
  }

  private boolean jj_3R_239() {
    if (jj_3R_234()) return true;
    return false;
  }

  /**
   * Scan of simpleQualifiedIdentifier: the qualified form first, then a bare identifier, as in the
   * parsing method.
   */
  private boolean jj_3R_89() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3_1()) {
    jj_scanpos = xsp;
    if (jj_3R_113()) return true;
    }
    return false;
  }

  /**
   * Scan of typedAssignmentExpression: a conditional pattern with the optional jj_3_6 tail.
   */
  private boolean jj_3R_161() {
    if (jj_3R_80()) return true;
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3_6()) jj_scanpos = xsp;
    return false;
  }

  private boolean jj_3_4() {
    if (jj_3R_36()) return true;
    return false;
  }

  private boolean jj_3R_238() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3_4()) {
    jj_scanpos = xsp;
    if (jj_3R_239()) return true;
    }
    return false;
  }

  /**
   * Pattern behind jj_2_5: kind 162 followed by an identifier pattern.
   */
  private boolean jj_3_5() {
    if (jj_scan_token(162)) return true;
    if (jj_3R_33()) return true;
    return false;
  }

  private boolean jj_3R_67() {
    if (jj_3R_96()) return true;
    return false;
  }

  private boolean jj_3R_66() {
    if (jj_3R_93()) return true;
    return false;
  }

  private boolean jj_3R_65() {
    if (jj_3R_92()) return true;
    return false;
  }

  private boolean jj_3R_136() {
    if (jj_3R_89()) return true;
    return false;
  }

  /**
   * Scan of typeName. It uses jj_3_5 inside its loop, the same pattern the parsing method tests
   * through jj_2_5.
   */
  private boolean jj_3R_40() {
    if (jj_3R_33()) return true;
    Token xsp;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3_5()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  /**
   * Scan of fullNewSubexpression: a primary or nested full-new base, then member operators only.
   */
  private boolean jj_3R_36() {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_65()) {
    jj_scanpos = xsp;
    if (jj_3R_66()) return true;
    }
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_67()) { jj_scanpos = xsp; break; }
    }
    return false;
  }

  /**
   * Tail of the conditional scan: 155, a logicalOr pattern, 156, and a conditional pattern.
   */
  private boolean jj_3R_144() {
    if (jj_scan_token(155)) return true;
    if (jj_3R_97()) return true;
    if (jj_scan_token(156)) return true;
    if (jj_3R_80()) return true;
    return false;
  }

/** Generated Token Manager. */
  public DemandScriptParserTokenManager token_source;
  /**
   * Character source for the token manager. The stream and reader constructors create it.
   */
  SimpleCharStream jj_input_stream;
  /** Current token. */
  public Token token;
  /** Next token. */
  public Token jj_nt;
  /**
   * Cached kind of the token after token, or -1 when it must be looked up again. Every advance
   * resets it.
   */
  private int jj_ntk;
  /**
   * Cursor and furthest-reached token of the current speculative scan. jj_scan_token compares them
   * to decide whether moving on costs budget.
   */
  private Token jj_scanpos, jj_lastpos;
  /**
   * Remaining token budget of the current scan. It is decremented each time the scan moves past
   * the furthest token seen.
   */
  private int jj_la;
  /**
   * Counts advanced tokens. Choice-point stamps and lookahead records are compared with it to tell
   * which failures belong to the current position.
   */
  private int jj_gen;
  /**
   * One slot per choice point, 91 in all, holding the jj_gen at which that point last found none
   * of its kinds.
   */
  final private int[] jj_la1 = new int[91];
  /**
   * Seven static tables cover token kinds in blocks of 32: in table k, bit j stands for kind
   * 32k+j. For example, bit 5 of jj_la1_4 is kind 133.
   */
  static private int[] jj_la1_0;
  static private int[] jj_la1_1;
  static private int[] jj_la1_2;
  static private int[] jj_la1_3;
  static private int[] jj_la1_4;
  static private int[] jj_la1_5;
  static private int[] jj_la1_6;
  static {
      // Runs once at class load, so the tables are filled before any constructor or error report
      // can read them.
      jj_la1_init_0();
      jj_la1_init_1();
      jj_la1_init_2();
      jj_la1_init_3();
      jj_la1_init_4();
      jj_la1_init_5();
      jj_la1_init_6();
   }
   // Each table holds, per choice point, a bit set of 32 token kinds.
   private static void jj_la1_init_0() {
      int[] la1 = new int[91];
      la1[3] = 11886592;
      la1[6] = 117440512;
      la1[12] = 129327104;
      la1[15] = 129327104;
      la1[19] = 129327104;
      la1[25] = 129327104;
      la1[29] = 129327104;
      la1[48] = 129327104;
      la1[52] = 8192;
      la1[53] = 65536;
      la1[54] = 1048576;
      la1[55] = 11886592;
      la1[56] = 11886592;
      la1[75] = 129327104;
      la1[78] = 129327104;
      la1[83] = 129327104;
      la1[84] = 129327104;
      la1[85] = 129327104;
      la1[86] = 129327104;
      la1[88] = 129327104;
      la1[89] = 129327104;
      la1[90] = 129327104;
      jj_la1_0 = la1;
   }
   private static void jj_la1_init_1() {
      int[] la1 = new int[91];
      la1[6] = -2147483308;
      la1[7] = 4;
      la1[8] = 64;
      la1[9] = 340;
      la1[12] = -2142764716;
      la1[15] = -2147483308;
      la1[19] = -2147483308;
      la1[25] = -2142764716;
      la1[29] = -2142764716;
      la1[36] = 1048576;
      la1[37] = 1048576;
      la1[48] = -2142764716;
      la1[60] = 2048;
      la1[61] = 32768;
      la1[62] = 104448;
      la1[67] = 67108864;
      la1[75] = -2142764716;
      la1[78] = -2142764716;
      la1[83] = -2142764716;
      la1[84] = -2142764716;
      la1[85] = -2142764716;
      la1[86] = -2142764716;
      la1[88] = -2147483308;
      la1[89] = -2147483308;
      la1[90] = -2142764716;
      jj_la1_1 = la1;
   }
   private static void jj_la1_init_2() {
      int[] la1 = new int[91];
      la1[0] = 234749952;
      la1[1] = 33423360;
      la1[2] = 234749952;
      la1[3] = 234749956;
      la1[4] = 234749952;
      la1[5] = 234749952;
      la1[6] = 234752640;
      la1[10] = 234749952;
      la1[12] = 234769092;
      la1[14] = 64;
      la1[15] = 234752708;
      la1[19] = 234752708;
      la1[21] = 64;
      la1[22] = 234749952;
      la1[23] = 234749952;
      la1[25] = 234769092;
      la1[29] = 234769092;
      la1[36] = 32;
      la1[37] = 32;
      la1[48] = 234769092;
      la1[75] = 234769092;
      la1[78] = 234769092;
      la1[80] = 2;
      la1[83] = 234777300;
      la1[84] = 234777300;
      la1[85] = 234769092;
      la1[86] = 234769092;
      la1[87] = 4194304;
      la1[88] = 234760916;
      la1[89] = 234760916;
      la1[90] = 234769092;
      jj_la1_2 = la1;
   }
   private static void jj_la1_init_3() {
      int[] la1 = new int[91];
      la1[0] = 67125248;
      la1[2] = 67125248;
      la1[3] = 67125248;
      la1[4] = 67125248;
      la1[5] = 67125248;
      la1[6] = 67125248;
      la1[10] = 67125248;
      la1[12] = 67125248;
      la1[15] = 67125248;
      la1[19] = 67125248;
      la1[22] = 67125248;
      la1[23] = 67125248;
      la1[25] = 67125248;
      la1[29] = 67125248;
      la1[48] = 67125248;
      la1[63] = 67108864;
      la1[64] = 67108864;
      la1[72] = 67108864;
      la1[75] = 67125248;
      la1[77] = 67108864;
      la1[78] = 67125248;
      la1[83] = 67125248;
      la1[84] = 67125248;
      la1[85] = 67125248;
      la1[86] = 67125248;
      la1[88] = 67125248;
      la1[89] = 67125248;
      la1[90] = 67125248;
      jj_la1_3 = la1;
   }
   private static void jj_la1_init_4() {
      int[] la1 = new int[91];
      la1[3] = 6688;
      la1[6] = 2097152;
      la1[11] = 536870912;
      la1[12] = 69212704;
      la1[13] = 536870912;
      la1[15] = 2103840;
      la1[16] = 2097152;
      la1[18] = 2097152;
      la1[19] = 2103840;
      la1[22] = 2097152;
      la1[23] = 2097152;
      la1[25] = 69212704;
      la1[26] = 536870912;
      la1[29] = 69212704;
      la1[32] = 67108864;
      la1[33] = 67108864;
      la1[36] = 1048576;
      la1[37] = 1048576;
      la1[38] = 50331648;
      la1[39] = 50331648;
      la1[45] = 134217728;
      la1[46] = 268435456;
      la1[47] = 12582912;
      la1[48] = 69212704;
      la1[50] = 12582912;
      la1[51] = 536870912;
      la1[55] = 6176;
      la1[56] = 6176;
      la1[57] = 6144;
      la1[58] = 262144;
      la1[59] = 98304;
      la1[62] = 32;
      la1[65] = 536870912;
      la1[66] = 268435456;
      la1[68] = 536870912;
      la1[70] = 536870912;
      la1[73] = 268435456;
      la1[74] = 4194304;
      la1[75] = 69212704;
      la1[76] = 4194304;
      la1[78] = 69212704;
      la1[79] = 268435456;
      la1[81] = 536870912;
      la1[82] = 536870912;
      la1[83] = 69212704;
      la1[84] = 69212704;
      la1[85] = 69212704;
      la1[86] = 69212704;
      la1[88] = 2103840;
      la1[89] = 2103840;
      la1[90] = 69212704;
      jj_la1_4 = la1;
   }
   private static void jj_la1_init_5() {
      int[] la1 = new int[91];
      la1[4] = 1024;
      la1[5] = 1026;
      la1[6] = 2;
      la1[12] = 3158530;
      la1[15] = 2;
      la1[16] = 6;
      la1[18] = 6;
      la1[19] = 2;
      la1[20] = 6;
      la1[22] = 1024;
      la1[23] = 1024;
      la1[24] = 6;
      la1[25] = 3158530;
      la1[27] = 12288;
      la1[28] = 12288;
      la1[29] = 3158530;
      la1[30] = 3072;
      la1[31] = 3072;
      la1[32] = 512;
      la1[33] = 512;
      la1[34] = 114688;
      la1[35] = 114688;
      la1[36] = 97;
      la1[37] = 97;
      la1[38] = 384;
      la1[39] = 384;
      la1[40] = 131072;
      la1[41] = 524288;
      la1[42] = 262144;
      la1[43] = 4194304;
      la1[44] = 8388608;
      la1[47] = -16777216;
      la1[48] = 3158530;
      la1[49] = 16;
      la1[50] = -16777216;
      la1[69] = 16;
      la1[71] = 16;
      la1[75] = 3158530;
      la1[78] = 3158530;
      la1[83] = 3158530;
      la1[84] = 3158530;
      la1[85] = 3158530;
      la1[86] = 3158530;
      la1[88] = 2;
      la1[89] = 2;
      la1[90] = 3158530;
      jj_la1_5 = la1;
   }
   private static void jj_la1_init_6() {
      int[] la1 = new int[91];
      la1[4] = 4;
      la1[5] = 4;
      la1[6] = 64;
      la1[12] = 64;
      la1[15] = 64;
      la1[16] = 2;
      la1[17] = 8;
      la1[18] = 2;
      la1[19] = 64;
      la1[20] = 2;
      la1[22] = 4;
      la1[23] = 4;
      la1[24] = 2;
      la1[25] = 64;
      la1[29] = 64;
      la1[30] = 16;
      la1[31] = 16;
      la1[47] = 33;
      la1[48] = 64;
      la1[50] = 33;
      la1[75] = 64;
      la1[78] = 64;
      la1[83] = 64;
      la1[84] = 64;
      la1[85] = 64;
      la1[86] = 64;
      la1[88] = 64;
      la1[89] = 64;
      la1[90] = 64;
      jj_la1_6 = la1;
   }
  /**
   * One linked list of lookahead records per jj_2 method, indexed by the jj_2 number minus one.
   */
  final private JJCalls[] jj_2_rtns = new JJCalls[12];
  /**
   * True only while jj_rescan_token replays saved scans. It makes jj_scan_token record the
   * positions it reaches.
   */
  private boolean jj_rescan = false;
  /**
   * Counts successful consumes since the last pruning of stale lookahead records.
   */
  private int jj_gc = 0;

  /** Constructor with InputStream. */
  public DemandScriptParser(InputStream stream) {
     this(stream, null);
  }
  /** Constructor with InputStream and supplied encoding */
  public DemandScriptParser(InputStream stream, String encoding) {
    // A bad encoding name surfaces as a RuntimeException wrapping UnsupportedEncodingException.
    // The one-argument constructor passes null as the encoding.
    try { jj_input_stream = new SimpleCharStream(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
    token_source = new DemandScriptParserTokenManager(jj_input_stream);
    // A fresh empty Token is the anchor whose next link receives the first real token. jj_ntk,
    // getToken(0) and error reports start from it.
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    // -1 never equals jj_gen, which starts at 0 and only increases, so no choice point counts as
    // failed before parsing begins.
    for (int i = 0; i < 91; i++) jj_la1[i] = -1;
    // Each lookahead site starts with one empty record. jj_save reuses or extends this list.
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public void ReInit(InputStream stream) {
     ReInit(stream, null);
  }
  /** Reinitialise. */
  public void ReInit(InputStream stream, String encoding) {
    // Reuses the existing char stream and token manager, then resets the cursor, counters, stamps
    // and records exactly as the constructor does, so the next parse starts from scratch.
    try { jj_input_stream.ReInit(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 91; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Constructor. */
  public DemandScriptParser(Reader stream) {
    // Reader input takes no encoding, so nothing needs wrapping here.
    jj_input_stream = new SimpleCharStream(stream, 1, 1);
    token_source = new DemandScriptParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 91; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public void ReInit(Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 91; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Constructor with generated Token Manager. */
  public DemandScriptParser(DemandScriptParserTokenManager tm) {
    // Parses tokens from the given manager. The cursor, counters, stamps and records are reset as
    // in the other constructors.
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 91; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public void ReInit(DemandScriptParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 91; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /**
   * Advances token by one and checks that its kind equals kind. On a match, jj_gen grows by one
   * and the token is returned. On a mismatch, token is put back, the wanted kind is saved in
   * jj_kind, and the ParseException from generateParseException is thrown.
   */
  private Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    // Tokens already fetched by lookahead are reused through the next link, so speculative scans
    // never cause a token to be read twice. A mismatched token also stays linked after oldToken.
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      jj_gen++;
      // jj_gc counts 1 to 101. On every 101st successful consume, it walks all lookahead records
      // and drops the first-token reference of those whose gen is behind jj_gen, so old tokens
      // stop being kept reachable through them.
      if (++jj_gc > 100) {
        jj_gc = 0;
        for (int i = 0; i < jj_2_rtns.length; i++) {
          JJCalls c = jj_2_rtns[i];
          while (c != null) {
            if (c.gen < jj_gen) c.first = null;
            c = c.next;
          }
        }
      }
      return token;
    }
    // Restoring oldToken leaves the parser before the offending token, so the exception reports
    // from the last token that matched.
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  /**
   * Thrown to leave deeply nested scan methods at once when the budget is used up with everything
   * matching. jj_2 methods catch it and treat it as success.
   */
  static private final class LookaheadSuccess extends java.lang.Error { }
  /**
   * One preallocated instance is thrown each time, so a successful scan allocates nothing.
   */
  final private LookaheadSuccess jj_ls = new LookaheadSuccess();
  /**
   * Advances the scan cursor by one token and returns true on a kind mismatch. Only a step from
   * the furthest token spends budget (jj_la--) and moves lastpos, fetching from the token manager
   * if the list ends there. Re-reading tokens behind lastpos after a rewind is free.
   */
  private boolean jj_scan_token(int kind) {
    if (jj_scanpos == jj_lastpos) {
      jj_la--;
      if (jj_scanpos.next == null) {
        jj_lastpos = jj_scanpos = jj_scanpos.next = token_source.getNextToken();
      } else {
        jj_lastpos = jj_scanpos = jj_scanpos.next;
      }
    } else {
      jj_scanpos = jj_scanpos.next;
    }
    // During rescans, counts how many tokens lie between token and the cursor, and records kind at
    // that position for the expected-sequence lists.
    if (jj_rescan) {
      int i = 0; Token tok = token;
      while (tok != null && tok != jj_scanpos) { i++; tok = tok.next; }
      if (tok != null) jj_add_error_token(kind, i);
    }
    if (jj_scanpos.kind != kind) return true;
    // The budget is exhausted at the furthest token with a match, so the pattern is accepted
    // without reading further. With budget 2, the second new token drops jj_la to 0, and if it
    // matches, jj_ls is thrown.
    if (jj_la == 0 && jj_scanpos == jj_lastpos) throw jj_ls;
    return false;
  }

/** Get the next Token. */
  final public Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

/** Get the specific Token. */
  final public Token getToken(int index) {
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Fetches the next token if the list ends at token, leaves it in jj_nt and caches its kind in
   * jj_ntk.
   */
  private int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  /**
   * Expected-token sequences gathered for one ParseException, each an int array of kinds.
   */
  private List jj_expentries = new ArrayList<>();
  /**
   * The sequence being built or compared by jj_add_error_token and generateParseException.
   */
  private int[] jj_expentry;
  /**
   * The kind the last failed jj_consume_token wanted, or -1 once generateParseException has used
   * it.
   */
  private int jj_kind = -1;
  /**
   * Kinds seen along the current rescan path, by position. Positions of 100 and above are ignored.
   */
  private int[] jj_lasttokens = new int[100];
  /**
   * Number of valid entries in jj_lasttokens.
   */
  private int jj_endpos;

  /**
   * Extends the pending sequence when pos is the next position. Otherwise, if a sequence is
   * pending, it copies it into jj_expentry and walks the existing entries: it adds the copy when a
   * same-length entry matches every element, and then restarts the sequence at pos with kind in
   * its last slot.
   */
  private void jj_add_error_token(int kind, int pos) {
    // Positions of 100 or more would overflow jj_lasttokens, so they are dropped.
    if (pos >= 100) return;
    if (pos == jj_endpos + 1) {
      jj_lasttokens[jj_endpos++] = kind;
    } else if (jj_endpos != 0) {
      jj_expentry = new int[jj_endpos];
      for (int i = 0; i < jj_endpos; i++) {
        jj_expentry[i] = jj_lasttokens[i];
      }
      jj_entries_loop: for (java.util.Iterator it = jj_expentries.iterator(); it.hasNext();) {
        int[] oldentry = (int[])(it.next());
        if (oldentry.length == jj_expentry.length) {
          for (int i = 0; i < jj_expentry.length; i++) {
            if (oldentry[i] != jj_expentry[i]) {
              continue jj_entries_loop;
            }
          }
          jj_expentries.add(jj_expentry);
          break jj_entries_loop;
        }
      }
      // pos 0 records nothing. This is how the final jj_add_error_token(0, 0) only flushes.
      if (pos != 0) jj_lasttokens[(jj_endpos = pos) - 1] = kind;
    }
  }

  /** Generate ParseException. */
  public ParseException generateParseException() {
    // Rebuilds the expected-token list from scratch each time an exception is made.
    jj_expentries.clear();
    boolean[] la1tokens = new boolean[205];
    // Marks the kind a failed jj_consume_token wanted, then clears jj_kind. The default branches
    // pass -1, which is skipped here.
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    // Only choice points stamped with the current jj_gen failed at this position. For each of
    // them, bit j of table k marks kind 32k+j; for example, bit 3 set in jj_la1_5 marks kind 163.
    for (int i = 0; i < 91; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
          if ((jj_la1_2[i] & (1<<j)) != 0) {
            la1tokens[64+j] = true;
          }
          if ((jj_la1_3[i] & (1<<j)) != 0) {
            la1tokens[96+j] = true;
          }
          if ((jj_la1_4[i] & (1<<j)) != 0) {
            la1tokens[128+j] = true;
          }
          if ((jj_la1_5[i] & (1<<j)) != 0) {
            la1tokens[160+j] = true;
          }
          if ((jj_la1_6[i] & (1<<j)) != 0) {
            la1tokens[192+j] = true;
          }
        }
      }
    }
    // Each marked kind becomes a one-token expected sequence, in ascending kind order.
    for (int i = 0; i < 205; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.add(jj_expentry);
      }
    }
    // Resets the sequence state, replays saved lookaheads to add longer sequences, and flushes the
    // last one with jj_add_error_token(0, 0).
    jj_endpos = 0;
    jj_rescan_token();
    jj_add_error_token(0, 0);
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[])jj_expentries.get(i);
    }
    // The exception is built from the current token, the gathered sequences and tokenImage.
    return new ParseException(token, exptokseq, tokenImage);
  }

  /** Enable tracing. */
  final public void enable_tracing() {
  }

  /** Disable tracing. */
  final public void disable_tracing() {
  }

  /**
   * Replays every saved lookahead whose gen is beyond jj_gen, meaning it examined tokens past the
   * current position, from its saved first token and budget. With jj_rescan set, jj_scan_token
   * reports each token it reaches, so the error lists the multi-token patterns those scans tried.
   */
  private void jj_rescan_token() {
    jj_rescan = true;
    for (int i = 0; i < 12; i++) {
    try {
      JJCalls p = jj_2_rtns[i];
      do {
        // Records with gen not beyond jj_gen stopped before the current position and add nothing,
        // so they are skipped.
        if (p.gen > jj_gen) {
          jj_la = p.arg; jj_lastpos = jj_scanpos = p.first;
          // Case i replays jj_3_(i+1), matching the slot index each jj_2 method passes to jj_save.
          switch (i) {
            case 0: jj_3_1(); break;
            case 1: jj_3_2(); break;
            case 2: jj_3_3(); break;
            case 3: jj_3_4(); break;
            case 4: jj_3_5(); break;
            case 5: jj_3_6(); break;
            case 6: jj_3_7(); break;
            case 7: jj_3_8(); break;
            case 8: jj_3_9(); break;
            case 9: jj_3_10(); break;
            case 10: jj_3_11(); break;
            case 11: jj_3_12(); break;
          }
        }
        p = p.next;
      } while (p != null);
      } catch(LookaheadSuccess ls) { }
    }
    jj_rescan = false;
  }

  /**
   * Stores where and how far a scan looked, so jj_rescan_token can replay it for error messages.
   */
  private void jj_save(int index, int xla) {
    JJCalls p = jj_2_rtns[index];
    // Skips records still live, that is with gen beyond jj_gen. The first stale record is reused,
    // or a new one is appended when all are live.
    while (p.gen > jj_gen) {
      if (p.next == null) { p = p.next = new JJCalls(); break; }
      p = p.next;
    }
    // gen is jj_gen plus the number of tokens the scan fetched (xla - jj_la). With jj_gen 40 and
    // jj_2_3(3) stopping after two new tokens, jj_la is 1 and gen becomes 42.
    p.gen = jj_gen + xla - jj_la; p.first = token; p.arg = xla;
  }

  /**
   * One saved lookahead attempt: gen is the jj_gen up to which it stays relevant, first the token
   * the scan started after, arg its budget, and next the following record for the same site.
   */
  static final class JJCalls {
    int gen;
    Token first;
    int arg;
    JJCalls next;
  }

}
