/*
 * Pairs one parser Token with the SourceLine it was lexed from and a style bitmask computed once
 * in the constructor from the token's kind and the lexer context it was read in. The low three
 * bits name the language context (top-level script, XML fragment or embedded script). The higher
 * bits name syntactic categories and can be combined, as keywords carry a keyword bit together
 * with a statement or type-name bit. Document offsets are derived from the line's current start
 * offset plus the token's columns, so they follow later edits to earlier lines; after
 * releaseFromSourceLine the line-based getters return -1.
 */
package com.dralelor.studio.demandscript.editorsupport;

import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.Token;

public class SourceToken implements DemandScriptParserConstants
{
    //
    // The first 3 bits specify the language syntax context of the token
    // The rest of the bits are used to specify style(s) for syntactically distinct tokens
    // A token can have no more than 1 syntax-identifying bit set
    // A token can have a combination of non-syntax-identifying bits set

    public static final int LANGUAGE_STYLE_MASK         = 0x00000007;

    /**
     * Zero means no context and no category; getStyleName reports it separately from every other
     * mask.
     */
    public static final int STYLE_UNSPECIFIED           = 0x00000000;

    /**
     * The three context bits 0x1, 0x2 and 0x4 make up LANGUAGE_STYLE_MASK, and computeTokenStyle
     * sets exactly one of them on every token.
     */
    public static final int STYLE_JS_TOPLEVEL           = 0x00000001;
    public static final int STYLE_XML_FRAGMENT          = 0x00000002;
    public static final int STYLE_JS_EMBEDDED           = 0x00000004;
    /**
     * Lies outside the mask, so getTokenLanguageStyle drops it; it is OR-ed onto the context of
     * script comment tokens.
     */
    public static final int STYLE_COMMENT_MIXIN         = 0x00000008;
    /**
     * Marks malformed input such as unterminated strings, bad embed or tag sequences, XML list
     * brackets and illegal characters.
     */
    public static final int STYLE_ILLEGAL               = 0x00000010;

    /**
     * Script categories occupy bits 0x40 through 0x10000.
     */
    public static final int STYLE_JS_BRACKET            = 0x00000040;
    public static final int STYLE_JS_COMMENT            = 0x00000080;
    public static final int STYLE_JS_IDENTIFIER         = 0x00000100;
    public static final int STYLE_JS_KEYWORD            = 0x00000200;
    public static final int STYLE_JS_MODIFIER           = 0x00000400;
    public static final int STYLE_JS_NUMBER             = 0x00000800;
    public static final int STYLE_JS_PUNCT              = 0x00001000;
    public static final int STYLE_JS_SEMICOLON          = 0x00002000;
    public static final int STYLE_JS_STATEMENT          = 0x00004000;
    public static final int STYLE_JS_STRING             = 0x00008000;
    public static final int STYLE_JS_TYPENAME           = 0x00010000;

    /**
     * XML categories occupy bits 0x100000 through 0x8000000, clear of the script categories, so
     * each category can be tested with a single AND.
     */
    public static final int STYLE_XML_BRACKET           = 0x00100000;
    public static final int STYLE_XML_CDATA             = 0x00200000;
    public static final int STYLE_XML_COMMENT           = 0x00400000;
    public static final int STYLE_XML_CONTENT           = 0x00800000;
    public static final int STYLE_XML_NAME              = 0x01000000;
    public static final int STYLE_XML_PI                = 0x02000000;
    public static final int STYLE_XML_PUNCT             = 0x04000000;
    public static final int STYLE_XML_STRING            = 0x08000000;

    private SourceLine sourceLine;
    private Token token;

    private int tokenStyle;
    
    private boolean standin;

    /**
     * The two flags describe the lexer state before this token was read; computeTokenStyle gives
     * embedded script priority over XML.
     */
    public SourceToken(final SourceLine srcLine, final Token tk, boolean xmlContext, boolean emSCript)
    {
    	this.sourceLine = srcLine;
    	this.token = tk;
    	this.tokenStyle = computeTokenStyle(xmlContext, emSCript);
    }

    public SourceLine getSourceLine()
    {
        return sourceLine;
    }

    /**
     * Drops the line link, after which getLineNumber, getSourceOffset and getEndOffset return -1.
     */
    public void releaseFromSourceLine()
    {
        sourceLine = null;
    }

    public Token getToken()
    {
        return token;
    }

    public String toString()
    {
        return token.image;
    }

    public int getLineNumber()
    {
        return sourceLine != null ? sourceLine.getLineNum() : -1;
    }

    public int getColumnNumber()
    {
        return token.beginColumn;
    }

	public int getSourceOffset()
	{
		// Adds the token's begin column to the line's start offset as it is now; a line at offset
		// 100 with beginColumn 5 gives 105.
		return sourceLine != null ? sourceLine.getCharPos() + token.beginColumn : -1;
	}
	
	public int getEndOffset()
	{
		// Same sum with the end column, so endColumn 7 on that line gives 107.
		return sourceLine != null ? sourceLine.getCharPos() + token.endColumn : -1;
	}

    public String getTokenString()
    {
        return token.image;
    }

    public int getTokenStyle()
    {
        return tokenStyle;
    }
    
    /**
     * Keeps only the context bit, so 0x89 for a top-level comment yields 0x1.
     */
    public int getTokenLanguageStyle()
    {
    	return tokenStyle & LANGUAGE_STYLE_MASK;
    }
    
 	public boolean isStandinToken()
	{
		return standin;
	}

    public void setStandinToken(boolean standin)
	{
		this.standin = standin;
	}

	/**
	 * The context name is chosen by priority, embedded before top-level before XML, so only one
	 * appears; each set flag or category bit then appends ", " and its name in a fixed order. For
	 * example, 0x101 gives "TopLevelScript, JS_Identifier" and 0x4201 gives "TopLevelScript,
	 * JS_Keyword, JS_Statement".
	 */
	public static String getStyleName(int style)
    {
        if(style == STYLE_UNSPECIFIED)
            return "Unspecified";

        StringBuffer styleBuf = new StringBuffer();
        if((style & STYLE_JS_EMBEDDED)!= 0)
            styleBuf.append("EmbeddedScript");
        else if((style & STYLE_JS_TOPLEVEL)!= 0)
            styleBuf.append("TopLevelScript");
        else if((style & STYLE_XML_FRAGMENT)!= 0)
            styleBuf.append("XML-Fragment");
        else styleBuf.append("UnspecifiedContext, ");

        // Mixin and illegal flags are reported after the context and before any category.
        if((style & STYLE_COMMENT_MIXIN) != 0)
            styleBuf.append(", Comment");
        if((style & STYLE_ILLEGAL) != 0)
            styleBuf.append(", ILLEGAL");

        if((style & STYLE_JS_BRACKET) != 0)
            styleBuf.append(", JS_Bracket");
        if((style & STYLE_JS_COMMENT) != 0)
            styleBuf.append(", JS_Comment");
        if((style & STYLE_JS_IDENTIFIER) != 0)
            styleBuf.append(", JS_Identifier");
        if((style & STYLE_JS_KEYWORD) != 0)
            styleBuf.append(", JS_Keyword");
        if((style & STYLE_JS_MODIFIER) != 0)
            styleBuf.append(", JS_Modifier");
        if((style & STYLE_JS_NUMBER) != 0)
            styleBuf.append(", JS_Number");
        if((style & STYLE_JS_PUNCT) != 0)
            styleBuf.append(", JS_Punctuation");
        if((style & STYLE_JS_SEMICOLON) != 0)
            styleBuf.append(", JS_Semicolon");
        if((style & STYLE_JS_STATEMENT) != 0)
            styleBuf.append(", JS_Statement");
        if((style & STYLE_JS_STRING) != 0)
            styleBuf.append(", JS_String");
        if((style & STYLE_JS_TYPENAME) != 0)
            styleBuf.append(", JS_Typename");

        if((style & STYLE_XML_BRACKET) != 0)
            styleBuf.append(", XML_Bracket");
        if((style & STYLE_XML_CDATA) != 0)
            styleBuf.append(", XML_CDATA");
        if((style & STYLE_XML_COMMENT) != 0)
            styleBuf.append(", XML_Comment");
        if((style & STYLE_XML_CONTENT) != 0)
            styleBuf.append(", XML_Content");
        if((style & STYLE_XML_NAME) != 0)
            styleBuf.append(", XML_Name");
        if((style & STYLE_XML_PI) != 0)
            styleBuf.append(", XML_ProcessingInstruction");
        if((style & STYLE_XML_PUNCT) != 0)
            styleBuf.append(", XML_Punctuation");
        if((style & STYLE_XML_STRING) != 0)
            styleBuf.append(", XML_String");

        return styleBuf.toString();
    }

    private int computeTokenStyle(boolean xmlContext, boolean embeddedScriptContext)
    {
    	// Starts from the context flags; several cases below replace it because the flags were
    	// sampled before the token was read, so a token that opens a construct would otherwise
    	// carry the outer context.
    	int langStyle = embeddedScriptContext ? STYLE_JS_EMBEDDED : (xmlContext ? STYLE_XML_FRAGMENT : STYLE_JS_TOPLEVEL);
    	int tkStyle = 0;
    	switch(token.kind)
    	{
    		// Whitespace, line ends and EOF keep tkStyle 0 and so carry only a context bit.
    		case EOF:
    		case WHITE_SPACE:
    		case EOL:
    		case XML_TAG_WHITE_SPACE:
    		{
    			break;
    		}
    		case SINGLE_LINE_COMMENT:
    		case MULTI_LINE_COMMENT_PART:
    		case MULTI_LINE_COMMENT:
    		{
    			// Script comments keep their context and add the mixin bit, so a top-level
    			// single-line comment gives 0x1 | 0x8 | 0x80 = 0x89.
    			langStyle |= STYLE_COMMENT_MIXIN;
    			tkStyle = STYLE_JS_COMMENT;
    			break;
    		}

            //-------- XML Fragments -----------

    		case XML_PI_PART:
    		case XML_PI:
    		{
    			// Processing instructions, XML comments and CDATA always go to the XML context,
    			// whatever context they were lexed in.
    			langStyle = STYLE_XML_FRAGMENT;
    			tkStyle = STYLE_XML_PI;
    			break;
    		}
    		case XML_COMMENT_PART:
    		case XML_COMMENT:
    		{
    			langStyle = STYLE_XML_FRAGMENT;
    			tkStyle = STYLE_XML_COMMENT;
    			break;
    		}
    		case XML_COMMENT_ILLEGAL:
    		{
    			langStyle = STYLE_XML_FRAGMENT;
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
    		case XML_CDATA_PART:
    		case XML_CDATA:
    		{
    			langStyle = STYLE_XML_FRAGMENT;
    			tkStyle = STYLE_XML_CDATA;
    			break;
    		}
    		case XML_TEXT:
    		{
    			// Unlike the XML cases above, text keeps the context taken from the flags.
    			tkStyle = STYLE_XML_CONTENT;
    			break;
    		}
    		case DECIMAL_LITERAL:
    		case HEX_INTEGER_LITERAL:
    		case OCTAL_INTEGER_LITERAL:
    		{
    			tkStyle = STYLE_JS_NUMBER;
    			break;
    		}
    		case DQ_STRING_PART:
    		case DQ_STRING:
    		case SQ_STRING_PART:
    		case SQ_STRING:
    		{
    			tkStyle = STYLE_JS_STRING;
    			break;
    		}
    		case DQ_STRING_ILLEGAL:
    		case SQ_STRING_ILLEGAL:
    		{
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
    		// Attribute values get their own XML string bit, distinct from script strings.
    		case XML_ATTR_SQ_PART:
    		case XML_ATTR_SQ:
    		case XML_ATTR_DQ_PART:
    		case XML_ATTR_DQ:
    		{
    			tkStyle = STYLE_XML_STRING;
    			break;
    		}
    		case DELETE:
    		case RETURN:
    		case YIELD:
    		case BREAK:
    		case CASE:
    		case CATCH:
    		case CONTINUE:
    		case DEFAULT_KW:
    		case DO:
    		case ELSE:
    		case FINALLY:
    		case FOR:
    		case FUNCTION:
    		case IF:
    		case LET:
    		case NEW:
    		case SWITCH:
    		case THROW:
    		case TRY:
    		case VAR:
    		case WHILE:
    		case WITH:
    		case IMPORT_CLASS:
    		case IMPORT_PACKAGE:
    		case IMPORT_SCRIPT:
    		case EACH:
    		case CLASS:
    		case EXPORT:
    		case IMPORT:
    		case INTERFACE:
    		case PACKAGE:
    		{
    			// Statement keywords combine two bits, 0x200 | 0x4000 = 0x4200.
    			tkStyle = STYLE_JS_KEYWORD | STYLE_JS_STATEMENT;
    			break;
    		}
    		case IN:
    		case TYPEOF:
    		case FALSE:
    		case INSTANCEOF:
    		case NULL:
    		case THIS:
    		case TRUE:
    		{
    			// These words get the keyword bit alone, 0x200.
    			tkStyle = STYLE_JS_KEYWORD;
    			break;
    		}
    		case VOID:
    		case BOOLEAN:
    		case BYTE:
    		case CHAR:
    		case CONST:
    		case DOUBLE:
    		case ENUM:
    		case FLOAT:
    		case INT:
    		case LONG:
    		case SHORT:
    		{
    			// Type names combine to 0x200 | 0x10000 = 0x10200.
    			tkStyle = STYLE_JS_KEYWORD | STYLE_JS_TYPENAME;
    			break;
    		}
    		case ABSTRACT:
    		case DEBUGGER:
    		case EXTENDS:
    		case FINAL:
    		case GOTO:
    		case IMPLEMENTS:
    		case NATIVE:
    		case PRIVATE:
    		case PROTECTED:
    		case PUBLIC:
    		case STATIC:
    		case SUPER:
    		case SYNCHRONIZED:
    		case THROWS:
    		case TRANSIENT:
    		case VOLATILE:
    		{
    			tkStyle = STYLE_JS_KEYWORD;
    			break;
    		}
    		case IDENTIFIER_NAME:
    		{
    			tkStyle = STYLE_JS_IDENTIFIER;
    			break;
    		}

            //-------- Embedded Script -----------

    		case EMBED_OPEN:
    		{
    			// The embed opener sets the embedded context itself, since the flags still show
    			// the outer one; EMBED_CLOSE keeps whatever context was sampled.
    			langStyle = STYLE_JS_EMBEDDED;
    			// falls through to the bracket style
    		}
    		case EMBED_CLOSE:
    		{
    			tkStyle = STYLE_JS_BRACKET;
    			break;
    		}
    		case EMBED_ILLEGAL:
    		case EMBED_CLOSE_ILLEGAL:
    		{
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
    		case LBRACE:
    		case RBRACE:
    		{
    			tkStyle = STYLE_JS_BRACKET;
    			break;
    		}
    		case XML_START_TAG_OPEN:
    		{
    			// A start-tag opener is read outside the tag, so the XML context is forced here,
    			// while end-tag openers keep the sampled context.
    			langStyle = STYLE_XML_FRAGMENT;
    			// falls through to the bracket style
    		}
    		case XML_END_TAG_OPEN:
    		{
    			tkStyle = STYLE_XML_BRACKET;
    			break;
    		}
    		case XML_LIST_OPEN:
    		case XML_LIST_CLOSE:
    		{
    			// XML list brackets receive only the illegal bit.
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
    		case XML_TAG_CLOSE:
    		case XML_EMPTY_TAG_CLOSE:
    		{
    			tkStyle = STYLE_XML_BRACKET;
    			break;
    		}
    		case XML_ASSIGN:
    		{
    			tkStyle = STYLE_XML_PUNCT;
    			break;
    		}
    		case XML_NAME:
    		{
    			tkStyle = STYLE_XML_NAME;
    			break;
    		}
    		case XML_TAG_ILLEGAL:
    		{
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
    		// Angle brackets lexed as script operators are styled as script punctuation, not as
    		// XML brackets.
    		case LT:
    		case GT:
    		{
    			tkStyle = STYLE_JS_PUNCT;
    			break;
    		}
    		case LPAREN:
    		case RPAREN:
    		case RBRACKET:
    		case LBRACKET:
    		{
    			tkStyle = STYLE_JS_BRACKET;
    			break;
    		}
    		case ASSIGN:
    		case PLUSASSIGN:
    		case EQ:
    		case NE:
    		case PLUS:
    		case HOOK:
    		case COLON:
    		case COMMA:
    		case DOT:
    		case LE:
    		case GE:
    		case SEQ:
    		case SNEQ:
    		case MINUS:
    		case STAR:
    		case REM:
    		case INCR:
    		case DECR:
    		case LSHIFT:
    		case RSHIFT:
    		case URSHIFT:
    		case BIT_AND:
    		case BIT_OR:
    		case XOR:
    		case BANG:
    		case TILDE:
    		case SC_AND:
    		case SC_OR:
    		case MINUSASSIGN:
    		case STARASSIGN:
    		case REMASSIGN:
    		case LSHIFTASSIGN:
    		case RSHIFTASSIGN:
    		case URSHIFTASSIGN:
    		case ANDASSIGN:
    		case ORASSIGN:
    		case XORASSIGN:
    		case SLASH:
    		case SLASHASSIGN:
    		{
    			tkStyle = STYLE_JS_PUNCT;
    			break;
    		}
    		case SEMICOLON:
    		{
    			tkStyle = STYLE_JS_SEMICOLON;
    			break;
    		}
    		// These three kinds get the XML punctuation bit even when lexed in script context.
    		case DOT_DOT:
    		case AT:
    		case SCOPE:
    		{
    			tkStyle = STYLE_XML_PUNCT;
    			break;
    		}
    		// Regular-expression literals share the script string style.
    		case REGULAR_EXPRESSION_LITERAL:
    		{
    			tkStyle = STYLE_JS_STRING;
    			break;
    		}
    		case ILLEGAL_CHAR:
    		{
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
      		default:
      		{
      			// Unlisted kinds get no category bit, only the context.
      			tkStyle = STYLE_UNSPECIFIED;
      		}
    	}
    	
    	// For example, kind IDENTIFIER_NAME lexed at top level gives STYLE_JS_IDENTIFIER |
    	// STYLE_JS_TOPLEVEL = 0x101.
    	return tkStyle | langStyle;
    }

}
