package com.dralelor.studio.demandscript.parser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The DemandScript lexer: JavaScript with E4X XML literals. Whether a '/' starts a regular
 * expression and whether a '<' starts an XML literal depends on the token before it (an operand
 * or not), so the lexer keeps that in its LexContext together with the XML nesting and the
 * embedded script braces. Constructs that span lines (comments, continued strings, XML text,
 * comments, CDATA, processing instructions and attribute values) are returned as one token per
 * line, so the editor can lex each line on its own, starting from the context the line before
 * ended in. Whitespace, line ends and comments are special tokens hanging off the next token.
 * Input that fits no token is returned as an illegal token, never thrown.
 */
public class DemandScriptParserTokenManager implements DemandScriptParserConstants
{
	/** Operators and punctuation, the longer ones first. */
	private static final String[] OPERATORS = {
		">>>=", ">>>", ">>=", ">>", ">=", ">", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		"<<=", "<<", "<=", "<", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		"===", "==", "=", "!==", "!=", "!", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		"+=", "++", "+", "-=", "--", "-", "*=", "*", "%=", "%", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"&&", "&=", "&", "||", "|=", "|", "^=", "^", "~", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		"?", "::", ":", ",", "(", ")", "[", "]", "..", ".", ";", "@" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
	};

	private static final int[] OPERATOR_KINDS = {
		URSHIFTASSIGN, URSHIFT, RSHIFTASSIGN, RSHIFT, GE, GT,
		LSHIFTASSIGN, LSHIFT, LE, LT,
		SEQ, EQ, ASSIGN, SNEQ, NE, BANG,
		PLUSASSIGN, INCR, PLUS, MINUSASSIGN, DECR, MINUS, STARASSIGN, STAR, REMASSIGN, REM,
		SC_AND, ANDASSIGN, BIT_AND, SC_OR, ORASSIGN, BIT_OR, XORASSIGN, XOR, TILDE,
		HOOK, SCOPE, COLON, COMMA, LPAREN, RPAREN, LBRACKET, RBRACKET, DOT_DOT, DOT, SEMICOLON, AT
	};

	/** Keyword text to kind, taken from the quoted word images. */
	private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();

	static
	{
		for (int kind = DELETE; kind <= VOLATILE; kind++)
		{
			String image = tokenImage[kind];
			if (image.startsWith("\"")) //$NON-NLS-1$
				KEYWORDS.put(image.substring(1, image.length() - 1), Integer.valueOf(kind));
		}
	}

	protected SimpleCharStream input_stream;

	private LexContext ctx = new LexContext();

	public DemandScriptParserTokenManager(SimpleCharStream stream)
	{
		input_stream = stream;
	}

	public void ReInit(SimpleCharStream stream)
	{
		input_stream = stream;
		ctx = new LexContext();
	}

	/**
	 * Continues lexing on a stream that was set to the start of a line, in the context the line
	 * before ended in.
	 */
	public void reinitialize(SimpleCharStream stream, LexContext lexContext)
	{
		input_stream = stream;
		ctx = lexContext == null ? new LexContext() : new LexContext(lexContext);
	}

	/** A copy of the current context; later tokens do not change it. */
	public LexContext getLexContext()
	{
		return new LexContext(ctx);
	}

	public int getCurrentLexicalState()
	{
		return ctx.lexState;
	}

	public Token getNextToken()
	{
		Token specialToken = null;
		for (;;)
		{
			int c;
			try
			{
				c = input_stream.BeginToken();
			}
			catch (IOException e)
			{
				Token eof = fillToken(EOF);
				eof.image = ""; //$NON-NLS-1$
				eof.specialToken = specialToken;
				return eof;
			}

			Token token = fillToken(scan(c));
			if (!isSpecial(token.kind))
			{
				token.specialToken = specialToken;
				return token;
			}
			if (specialToken != null)
			{
				token.specialToken = specialToken;
				specialToken.next = token;
			}
			specialToken = token;
		}
	}

	private static boolean isSpecial(int kind)
	{
		return kind == WHITE_SPACE || kind == EOL || kind == SINGLE_LINE_COMMENT || kind == MULTI_LINE_COMMENT_PART
			|| kind == MULTI_LINE_COMMENT || kind == XML_TAG_WHITE_SPACE;
	}

	private Token fillToken(int kind)
	{
		Token t = Token.newToken(kind, input_stream.GetImage());
		t.beginLine = input_stream.getBeginLine();
		t.beginColumn = input_stream.getBeginColumn();
		t.endLine = input_stream.getEndLine();
		t.endColumn = input_stream.getEndColumn();
		return t;
	}

	/** Reads the rest of the token that starts with c and returns its kind. */
	private int scan(int c)
	{
		// The editor ends every line with "\n\u0003": that newline and the 0x03 change no state,
		// so whatever is open at the end of the line stays open for the next one.
		if (c == '\n' && peek() == 0x03)
			return EOL;
		if (c == 0x03)
			return ILLEGAL_CHAR;

		switch (ctx.lexState)
		{
			case IN_MULTI_LINE_COMMENT:
				return readCommentLine(c);
			case IN_DQ_STRING:
				return readString(c, '"', DQ_STRING_PART, DQ_STRING_ILLEGAL, DQ_STRING, IN_DQ_STRING);
			case IN_SQ_STRING:
				return readString(c, '\'', SQ_STRING_PART, SQ_STRING_ILLEGAL, SQ_STRING, IN_SQ_STRING);
			case IN_XML_TAG:
				return scanXmlTag(c);
			case IN_XML_ATTR_DQ:
				return readAttributeValue(c, '"', XML_ATTR_DQ_PART, XML_ATTR_DQ, IN_XML_ATTR_DQ);
			case IN_XML_ATTR_SQ:
				return readAttributeValue(c, '\'', XML_ATTR_SQ_PART, XML_ATTR_SQ, IN_XML_ATTR_SQ);
			case IN_XML_CONTENT:
				return scanXmlContent(c);
			case IN_XML_COMMENT:
				return readXmlConstruct(c, "-->", XML_COMMENT_PART, XML_COMMENT, IN_XML_COMMENT); //$NON-NLS-1$
			case IN_XML_CDATA:
				return readXmlConstruct(c, "]]>", XML_CDATA_PART, XML_CDATA, IN_XML_CDATA); //$NON-NLS-1$
			case IN_XML_PI:
				return readXmlConstruct(c, "?>", XML_PI_PART, XML_PI, IN_XML_PI); //$NON-NLS-1$
			default:
				return scanScript(c);
		}
	}

	//-------- script --------

	private int scanScript(int c)
	{
		boolean operandExpected = ctx.lexState != OPERATOR;
		if (c == '\n')
			return EOL;
		if (c == '\r')
		{
			skipLF();
			return EOL;
		}
		if (isWhiteSpace(c))
		{
			while (isWhiteSpace(c = read()));
			unread(c);
			return WHITE_SPACE;
		}
		if (c == '"')
			return readString(read(), '"', DQ_STRING_PART, DQ_STRING_ILLEGAL, DQ_STRING, IN_DQ_STRING);
		if (c == '\'')
			return readString(read(), '\'', SQ_STRING_PART, SQ_STRING_ILLEGAL, SQ_STRING, IN_SQ_STRING);
		if (c == '/')
		{
			int d = read();
			if (d == '/')
			{
				while ((d = read()) >= 0 && d != '\n' && d != '\r');
				unread(d);
				return SINGLE_LINE_COMMENT;
			}
			if (d == '*')
			{
				if (readLine(read(), "*/")) //$NON-NLS-1$
					return MULTI_LINE_COMMENT;
				ctx.returnState = ctx.lexState;
				ctx.lexState = IN_MULTI_LINE_COMMENT;
				return MULTI_LINE_COMMENT_PART;
			}
			unread(d);
			if (operandExpected && readRegularExpression())
				return operand(REGULAR_EXPRESSION_LITERAL);
			return operator(next('=') ? SLASHASSIGN : SLASH);
		}
		if (c == '<' && operandExpected)
		{
			int kind = readXmlStart();
			if (kind != -1)
				return kind;
		}
		if (isDigit(c) || (c == '.' && isDigit(peek())))
			return operand(readNumber(c));
		if (isIdentifierStart(c))
		{
			readIdentifierRest();
			Integer keyword = KEYWORDS.get(input_stream.GetImage());
			if (keyword == null)
				return operand(IDENTIFIER_NAME);
			int kind = keyword.intValue();
			switch (kind)
			{
				case FALSE:
				case NULL:
				case THIS:
				case TRUE:
				case BOOLEAN:
				case IMPORT_CLASS:
				case IMPORT_PACKAGE:
				case IMPORT_SCRIPT:
				case EACH:
					return operand(kind);
				default:
					return operator(kind);
			}
		}
		if (c == '{')
		{
			if (ctx.embeddedScriptEnclosingState != 0)
				ctx.braceDepth++;
			return operator(LBRACE);
		}
		if (c == '}')
		{
			if (ctx.embeddedScriptEnclosingState != 0)
			{
				if (ctx.braceDepth == 0)
				{
					// back to the XML the embedded script is part of
					ctx.set(ctx.outer);
					return EMBED_CLOSE;
				}
				ctx.braceDepth--;
			}
			return operator(RBRACE);
		}
		for (int i = 0; i < OPERATORS.length; i++)
		{
			if (OPERATORS[i].charAt(0) == c && nextAre(OPERATORS[i], 1))
			{
				int kind = OPERATOR_KINDS[i];
				if (kind == RPAREN || kind == RBRACKET || kind == INCR || kind == DECR)
					return operand(kind);
				return operator(kind);
			}
		}
		return ILLEGAL_CHAR;
	}

	/** After an operand a '/' divides and a '<' compares. */
	private int operand(int kind)
	{
		ctx.lexState = OPERATOR;
		return kind;
	}

	/** After an operator or keyword an operand follows. */
	private int operator(int kind)
	{
		ctx.lexState = DEFAULT;
		return kind;
	}

	/** c is the first char after the opening quote, or the first char of a continued line. */
	private int readString(int c, char quote, int partKind, int illegalKind, int endKind, int continuedState)
	{
		while (c >= 0)
		{
			if (c == quote)
				return operand(endKind);
			if (c == '\n' || c == '\r')
			{
				if (c == '\r')
					skipLF();
				return operand(illegalKind);
			}
			if (c == '\\')
			{
				c = read();
				if (c == '\n' || c == '\r')
				{
					// a backslash at the end of the line continues the string on the next one
					if (c == '\r')
						skipLF();
					ctx.lexState = continuedState;
					return partKind;
				}
				if (c < 0)
					break;
			}
			c = read();
		}
		return operand(illegalKind);
	}

	/** A line of a multi-line comment. */
	private int readCommentLine(int c)
	{
		if (readLine(c, "*/")) //$NON-NLS-1$
		{
			ctx.lexState = ctx.returnState;
			ctx.returnState = DEFAULT;
			return MULTI_LINE_COMMENT;
		}
		return MULTI_LINE_COMMENT_PART;
	}

	/** Reads /body/flags after the first '/'; restores the input if there is none on this line. */
	private boolean readRegularExpression()
	{
		int count = 0;
		boolean inClass = false;
		for (;;)
		{
			int c = read();
			if (c < 0 || c == '\n' || c == '\r')
			{
				if (c >= 0)
					count++;
				input_stream.backup(count);
				return false;
			}
			count++;
			if (c == '\\')
			{
				c = read();
				if (c < 0 || c == '\n' || c == '\r')
				{
					if (c >= 0)
						count++;
					input_stream.backup(count);
					return false;
				}
				count++;
			}
			else if (c == '[')
				inClass = true;
			else if (c == ']')
				inClass = false;
			else if (c == '/' && !inClass)
				break;
		}
		int c;
		while (isIdentifierPart(c = read()));
		unread(c);
		return true;
	}

	private int readNumber(int c)
	{
		if (c == '0')
		{
			int d = read();
			if (d == 'x' || d == 'X')
			{
				while (Character.digit(d = read(), 16) >= 0);
				unread(d);
				return HEX_INTEGER_LITERAL;
			}
			if (d >= '0' && d <= '7')
			{
				while ((d = read()) >= '0' && d <= '7');
				unread(d);
				return OCTAL_INTEGER_LITERAL;
			}
			unread(d);
		}
		int d = c;
		if (c != '.')
		{
			while (isDigit(d = read()));
			if (d == '.' && peek() == '.')
			{
				// 1..x: the dots are the descendant operator
				unread(d);
				return DECIMAL_LITERAL;
			}
		}
		if (d == '.')
			while (isDigit(d = read()));
		if (d == 'e' || d == 'E')
		{
			int count = 1;
			int e = read();
			if (e == '+' || e == '-')
			{
				count++;
				e = read();
			}
			if (!isDigit(e))
			{
				// no exponent: give back the 'e' and the sign
				unread(e);
				input_stream.backup(count);
				return DECIMAL_LITERAL;
			}
			while (isDigit(d = read()));
		}
		unread(d);
		return DECIMAL_LITERAL;
	}

	private void readIdentifierRest()
	{
		int c;
		while (isIdentifierPart(c = read()));
		unread(c);
	}

	private boolean isIdentifierStart(int c)
	{
		if (c == '\\')
			return readUnicodeEscape();
		return c >= 0 && (Character.isLetter(c) || c == '$' || c == '_');
	}

	private boolean isIdentifierPart(int c)
	{
		if (c < 0)
			return false;
		if (c == '\\')
		{
			if (readUnicodeEscape())
				return true;
			return false;
		}
		if (Character.isLetterOrDigit(c) || c == '$' || c == '_' || c == '\u200c' || c == '\u200d')
			return true;
		int type = Character.getType(c);
		return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
			|| type == Character.CONNECTOR_PUNCTUATION;
	}

	/** After a '\\': reads uXXXX if it follows. */
	private boolean readUnicodeEscape()
	{
		int count = 0;
		int c = read();
		if (c == 'u')
		{
			count++;
			while (count < 5 && Character.digit(c = read(), 16) >= 0)
				count++;
			if (count == 5)
				return true;
			unread(c);
		}
		else
			unread(c);
		input_stream.backup(count);
		return false;
	}

	//-------- XML --------

	/**
	 * After a '<' where an operand may start: an XML tag, comment, CDATA section or processing
	 * instruction. Returns -1, with the input after the '<' left unread, if none starts here.
	 */
	private int readXmlStart()
	{
		int d = read();
		if (d == '/')
		{
			if (next('>'))
			{
				if (ctx.xmlTagNestingLevel > 0)
					closeElement();
				return XML_LIST_CLOSE;
			}
			enterXml();
			ctx.inEndTag = true;
			ctx.lexState = IN_XML_TAG;
			return XML_END_TAG_OPEN;
		}
		if (d == '>')
		{
			enterXml();
			ctx.xmlTagNestingLevel++;
			ctx.inEndTag = false;
			ctx.lexState = IN_XML_CONTENT;
			return XML_LIST_OPEN;
		}
		if (d == '!')
		{
			if (nextAre("--", 0)) //$NON-NLS-1$
				return readXmlConstruct(read(), "-->", XML_COMMENT_PART, XML_COMMENT, IN_XML_COMMENT); //$NON-NLS-1$
			if (nextAre("[CDATA[", 0)) //$NON-NLS-1$
				return readXmlConstruct(read(), "]]>", XML_CDATA_PART, XML_CDATA, IN_XML_CDATA); //$NON-NLS-1$
		}
		else if (d == '?')
			return readXmlConstruct(read(), "?>", XML_PI_PART, XML_PI, IN_XML_PI); //$NON-NLS-1$
		else if (isXmlNameStart(d))
		{
			unread(d);
			enterXml();
			ctx.xmlTagNestingLevel++;
			ctx.inEndTag = false;
			ctx.lexState = IN_XML_TAG;
			return XML_START_TAG_OPEN;
		}
		unread(d);
		return -1;
	}

	/** An XML literal that starts inside embedded script keeps the script's context to return to. */
	private void enterXml()
	{
		if (ctx.xmlTagNestingLevel == 0 && ctx.embeddedScriptEnclosingState != 0)
		{
			ctx.outer = new LexContext(ctx);
			ctx.embeddedScriptEnclosingState = 0;
			ctx.braceDepth = 0;
		}
	}

	/** The last element of the literal is closed: back to the script. */
	private void leaveXml()
	{
		ctx.xmlTagNestingLevel = 0;
		ctx.inEndTag = false;
		if (ctx.outer != null)
			ctx.set(ctx.outer);
		ctx.lexState = OPERATOR;
	}

	/** XML comments, CDATA and processing instructions: the line up to the end mark or EOL. */
	private int readXmlConstruct(int c, String end, int partKind, int endKind, int continuedState)
	{
		if (!readLine(c, end))
		{
			ctx.lexState = continuedState;
			return partKind;
		}
		if (ctx.xmlTagNestingLevel > 0)
			ctx.lexState = IN_XML_CONTENT;
		else
			ctx.lexState = OPERATOR;
		return endKind;
	}

	private int scanXmlTag(int c)
	{
		if (c == '\n')
			return EOL;
		if (c == '\r')
		{
			skipLF();
			return EOL;
		}
		if (isWhiteSpace(c))
		{
			while (isWhiteSpace(c = read()));
			unread(c);
			return XML_TAG_WHITE_SPACE;
		}
		if (isXmlNameStart(c))
		{
			while (isXmlNamePart(c = read()));
			unread(c);
			return XML_NAME;
		}
		switch (c)
		{
			case '=':
				return XML_ASSIGN;
			case '"':
				return readAttributeValue(read(), '"', XML_ATTR_DQ_PART, XML_ATTR_DQ, IN_XML_ATTR_DQ);
			case '\'':
				return readAttributeValue(read(), '\'', XML_ATTR_SQ_PART, XML_ATTR_SQ, IN_XML_ATTR_SQ);
			case '{':
				enterEmbeddedScript();
				return EMBED_OPEN;
			case '>':
				if (ctx.inEndTag)
					closeElement();
				else
					ctx.lexState = IN_XML_CONTENT;
				return XML_TAG_CLOSE;
			case '/':
				if (next('>'))
				{
					closeElement();
					return XML_EMPTY_TAG_CLOSE;
				}
				return XML_TAG_ILLEGAL;
			default:
				return XML_TAG_ILLEGAL;
		}
	}

	private void closeElement()
	{
		ctx.inEndTag = false;
		if (--ctx.xmlTagNestingLevel <= 0)
			leaveXml();
		else
			ctx.lexState = IN_XML_CONTENT;
	}

	/** An attribute value: up to the closing quote, or the end of the line where it continues. */
	private int readAttributeValue(int c, char quote, int partKind, int endKind, int continuedState)
	{
		while (c >= 0 && c != quote)
		{
			if (c == '\n' || c == '\r')
			{
				if (c == '\r')
					skipLF();
				ctx.lexState = continuedState;
				return partKind;
			}
			c = read();
		}
		ctx.lexState = IN_XML_TAG;
		return endKind;
	}

	private int scanXmlContent(int c)
	{
		switch (c)
		{
			case '<':
			{
				int kind = readXmlStart();
				return kind == -1 ? XML_TAG_ILLEGAL : kind;
			}
			case '{':
				enterEmbeddedScript();
				return EMBED_OPEN;
			case '}':
				return EMBED_CLOSE_ILLEGAL;
			default:
				// text up to markup or the end of the line
				while (c >= 0 && c != '\n' && c != '\r')
				{
					c = read();
					if (c == '<' || c == '{' || c == '}' || c == 0x03)
					{
						unread(c);
						return XML_TEXT;
					}
				}
				if (c == '\r')
					skipLF();
				return XML_TEXT;
		}
	}

	private void enterEmbeddedScript()
	{
		LexContext xml = new LexContext(ctx);
		ctx.outer = xml;
		ctx.embeddedScriptEnclosingState = xml.lexState;
		ctx.xmlTagNestingLevel = 0;
		ctx.inEndTag = false;
		ctx.braceDepth = 0;
		ctx.lexState = DEFAULT;
	}

	private static boolean isXmlNameStart(int c)
	{
		return c >= 0 && (Character.isLetter(c) || c == '_' || c == ':');
	}

	private static boolean isXmlNamePart(int c)
	{
		return c >= 0 && (Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.');
	}

	//-------- reading --------

	/**
	 * Reads from c on, up to and including end (true) or the end of the line (false, the line end
	 * included).
	 */
	private boolean readLine(int c, String end)
	{
		StringBuilder text = new StringBuilder();
		while (c >= 0)
		{
			if (c == '\n')
				return false;
			if (c == '\r')
			{
				skipLF();
				return false;
			}
			text.append((char) c);
			if (text.length() >= end.length() && text.lastIndexOf(end) == text.length() - end.length())
				return true;
			c = read();
		}
		return false;
	}

	private static boolean isWhiteSpace(int c)
	{
		return c == ' ' || c == '\t' || c == '\f' || c == 0x0b || c == '\u00a0' || c == '\ufeff';
	}

	private static boolean isDigit(int c)
	{
		return c >= '0' && c <= '9';
	}

	/** The next char, or -1 at the end of the input. */
	private int read()
	{
		try
		{
			return input_stream.readChar();
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	/** Gives back c, the last char read; nothing was read at the end of the input. */
	private void unread(int c)
	{
		if (c >= 0)
			input_stream.backup(1);
	}

	private int peek()
	{
		int c = read();
		unread(c);
		return c;
	}

	private void skipLF()
	{
		int c = read();
		if (c != '\n')
			unread(c);
	}

	/** Reads c if it comes next. */
	private boolean next(char c)
	{
		int d = read();
		if (d == c)
			return true;
		unread(d);
		return false;
	}

	/** Reads s from index start on if it comes next, else reads nothing. */
	private boolean nextAre(String s, int start)
	{
		int count = 0;
		for (int i = start; i < s.length(); i++)
		{
			int c = read();
			if (c != s.charAt(i))
			{
				unread(c);
				input_stream.backup(count);
				return false;
			}
			count++;
		}
		return true;
	}
}
