package com.dralelor.studio.demandscript.editorsupport;

import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.Token;

/**
 * Pairs a parser Token with the SourceLine it sits on. The style bits are computed once, in the
 * constructor, from the token kind and the lexer context the token started in.
 */
public class SourceToken implements DemandScriptParserConstants
{
    //
    // The first 3 bits specify the language syntax context of the token
    // The rest of the bits are used to specify style(s) for syntactically distinct tokens
    // A token can have no more than 1 syntax-identifying bit set
    // A token can have a combination of non-syntax-identifying bits set

    public static final int LANGUAGE_STYLE_MASK         = 0x00000007;

    public static final int STYLE_UNSPECIFIED           = 0x00000000;

    /**
     * Only these three context bits fall under LANGUAGE_STYLE_MASK. COMMENT_MIXIN and ILLEGAL lie
     * above it, so getTokenLanguageStyle drops them.
     */
    public static final int STYLE_JS_TOPLEVEL           = 0x00000001;
    public static final int STYLE_XML_FRAGMENT          = 0x00000002;
    public static final int STYLE_JS_EMBEDDED           = 0x00000004;
    public static final int STYLE_COMMENT_MIXIN         = 0x00000008;
    public static final int STYLE_ILLEGAL               = 0x00000010;

    /**
     * Token styles use bits 0x40 to 0x10000 for script and 0x100000 to 0x08000000 for XML. No
     * token style overlaps a context bit, so any of them can be ORed with a context.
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
     * After release, the line number and both offsets return -1, while the column and text still
     * come from the Token.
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

	/**
	 * Offsets add the token's column to the start of its line: a line at charPos 120 with
	 * beginColumn 5 gives 125, and endColumn 9 gives 129.
	 */
	public int getSourceOffset()
	{
		return sourceLine != null ? sourceLine.getCharPos() + token.beginColumn : -1;
	}
	
	public int getEndOffset()
	{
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
	 * Names exactly one context, checked in the order embedded, top-level, XML, so a value with
	 * several context bits reports only the first match. Every other set bit adds its own name.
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

    /**
     * The context comes from the lexer state: embedded script wins over XML markup, otherwise
     * top-level script. Some kinds below replace it outright, others only add to it.
     */
    private int computeTokenStyle(boolean xmlContext, boolean embeddedScriptContext)
    {
    	int langStyle = embeddedScriptContext ? STYLE_JS_EMBEDDED : (xmlContext ? STYLE_XML_FRAGMENT : STYLE_JS_TOPLEVEL);
    	int tkStyle = 0;
    	switch(token.kind)
    	{
    		// These kinds get no token style, only the context bits.
    		case 0:
    		case 1:
    		case 2:
    		case 9:
    		{
    			break;
    		}
    		case 5:
    		case 6:
    		case 7:
    		{
    			// Comment kinds keep the lexer's context and add the comment mixin on top.
    			langStyle |= STYLE_COMMENT_MIXIN;
    			tkStyle = STYLE_JS_COMMENT;
    			break;
    		}

            //-------- XML Fragments -----------

    		case 13:
    		case 14:
    		{
    			// Here the context is replaced, not combined, so tokens of these kinds are marked
    			// as XML fragment even when lexed inside embedded script.
    			langStyle = STYLE_XML_FRAGMENT;
    			tkStyle = STYLE_XML_PI;
    			break;
    		}
    		case 16:
    		case 18:
    		{
    			langStyle = STYLE_XML_FRAGMENT;
    			tkStyle = STYLE_XML_COMMENT;
    			break;
    		}
    		case 17:
    		{
    			langStyle = STYLE_XML_FRAGMENT;
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
    		case 20:
    		case 21:
    		{
    			langStyle = STYLE_XML_FRAGMENT;
    			tkStyle = STYLE_XML_CDATA;
    			break;
    		}
    		// From here on the lexer's context is kept and only the token style is chosen.
    		case 23:
    		{
    			tkStyle = STYLE_XML_CONTENT;
    			break;
    		}
    		case 24:
    		case 25:
    		case 26:
    		{
    			tkStyle = STYLE_JS_NUMBER;
    			break;
    		}
    		case 34:
    		case 36:
    		case 38:
    		case 40:
    		{
    			tkStyle = STYLE_JS_STRING;
    			break;
    		}
    		case 35:
    		case 39:
    		{
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
    		case 43:
    		case 44:
    		case 47:
    		case 48:
    		{
    			tkStyle = STYLE_XML_STRING;
    			break;
    		}
    		case 51:
    		case 53:
    		case 55:
    		case 56:
    		case 57:
    		case 58:
    		case 59:
    		case 60:
    		case 61:
    		case 62:
    		case 64:
    		case 65:
    		case 66:
    		case 67:
    		case 68:
    		case 70:
    		case 72:
    		case 74:
    		case 76:
    		case 77:
    		case 79:
    		case 80:
    		case 83:
    		case 84:
    		case 85:
    		case 86:
    		case 94:
    		case 99:
    		case 105:
    		case 107:
    		case 111:
    		{
    			tkStyle = STYLE_JS_KEYWORD | STYLE_JS_STATEMENT;
    			break;
    		}
    		case 52:
    		case 54:
    		case 63:
    		case 69:
    		case 71:
    		case 73:
    		case 75:
    		{
    			tkStyle = STYLE_JS_KEYWORD;
    			break;
    		}
    		case 78:
    		case 91:
    		case 92:
    		case 93:
    		case 95:
    		case 97:
    		case 98:
    		case 102:
    		case 106:
    		case 108:
    		case 115:
    		{
    			tkStyle = STYLE_JS_KEYWORD | STYLE_JS_TYPENAME;
    			break;
    		}
    		case 89:
    		case 96:
    		case 100:
    		case 101:
    		case 103:
    		case 104:
    		case 109:
    		case 112:
    		case 113:
    		case 114:
    		case 116:
    		case 117:
    		case 118:
    		case 119:
    		case 120:
    		case 121:
    		{
    			tkStyle = STYLE_JS_KEYWORD;
    			break;
    		}
    		case 122:
    		{
    			tkStyle = STYLE_JS_IDENTIFIER;
    			break;
    		}

            //-------- Embedded Script -----------

    		case 133:
    		{
    			// This kind also switches the context to embedded script, discarding the computed
    			// one.
    			langStyle = STYLE_JS_EMBEDDED;
    			// falls through to the bracket style
    		}
    		case 135:
    		{
    			tkStyle = STYLE_JS_BRACKET;
    			break;
    		}
    		case 134:
    		case 136:
    		{
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
    		case 137:
    		case 138:
    		{
    			tkStyle = STYLE_JS_BRACKET;
    			break;
    		}
    		case 139:
    		{
    			// Switches the context to XML fragment before taking the XML bracket style.
    			langStyle = STYLE_XML_FRAGMENT;
    			// falls through to the bracket style
    		}
    		case 140:
    		{
    			tkStyle = STYLE_XML_BRACKET;
    			break;
    		}
    		case 141:
    		case 142:
    		{
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
    		case 143:
    		case 144:
    		{
    			tkStyle = STYLE_XML_BRACKET;
    			break;
    		}
    		case 145:
    		{
    			tkStyle = STYLE_XML_PUNCT;
    			break;
    		}
    		case 146:
    		{
    			tkStyle = STYLE_XML_NAME;
    			break;
    		}
    		case 147:
    		{
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
    		case 148:
    		case 160:
    		{
    			tkStyle = STYLE_JS_PUNCT;
    			break;
    		}
    		case 149:
    		case 158:
    		case 159:
    		case 161:
    		{
    			tkStyle = STYLE_JS_BRACKET;
    			break;
    		}
    		case 150:
    		case 151:
    		case 152:
    		case 153:
    		case 154:
    		case 155:
    		case 156:
    		case 157:
    		case 162:
    		case 165:
    		case 166:
    		case 167:
    		case 168:
    		case 169:
    		case 170:
    		case 171:
    		case 172:
    		case 173:
    		case 174:
    		case 175:
    		case 176:
    		case 177:
    		case 178:
    		case 179:
    		case 180:
    		case 181:
    		case 182:
    		case 183:
    		case 184:
    		case 185:
    		case 186:
    		case 187:
    		case 188:
    		case 189:
    		case 190:
    		case 191:
    		case 192:
    		case 196:
    		case 197:
    		{
    			tkStyle = STYLE_JS_PUNCT;
    			break;
    		}
    		case 164:
    		{
    			tkStyle = STYLE_JS_SEMICOLON;
    			break;
    		}
    		case 193:
    		case 194:
    		case 195:
    		{
    			tkStyle = STYLE_XML_PUNCT;
    			break;
    		}
    		case 198:
    		{
    			tkStyle = STYLE_JS_STRING;
    			break;
    		}
    		case 204:
    		{
    			tkStyle = STYLE_ILLEGAL;
    			break;
    		}
      		// Unlisted kinds keep just the context bits, like the kinds at the top of the switch.
      		default:
      		{
      			tkStyle = STYLE_UNSPECIFIED;
      		}
    	}
    	
    	// For example, kind 122 lexed at top level gives STYLE_JS_IDENTIFIER | STYLE_JS_TOPLEVEL =
    	// 0x101.
    	return tkStyle | langStyle;
    }

}
