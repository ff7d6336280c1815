package com.dralelor.studio.core.template.isml.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The ISML lexer. It turns the template text into the tokens of ISML2ASTConstants, switching
 * between the lexical states listed there: template text (DEFAULT), the inside of IS tags
 * (IS_TAG, ATTVALUE, ATTOPVALUE, OBJECTPATH), custom tags (CUST_TAG), #...# and ${...}
 * expressions (EXPRESSION), comments and embedded BEAN, EJB and SERVLET blocks. Every character
 * of the text belongs to exactly one token, so the images of the tokens of a node give back its
 * source text. Tag, attribute, operator and function names are matched ignoring case. A
 * character a state has no token for becomes an ALL token, which the parser reports.
 */
public class ISML2ASTTokenManager implements ISML2ASTConstants
{
	/** IS tag names (without the "is" prefix) and their token kinds. */
	private static final String[] TAG_NAMES = { "break", "cache", "cachekey", "content", "cookie", "else", "elseif", "if", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		"include", "loop", "module", "next", "print", "redirect", "select", "set", "comment" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
	private static final int[] TAG_KINDS = { ISBREAK, ISCACHE, ISCACHEKEY, ISCONTENT, ISCOOKIE, ISELSE, ISELSIF, ISIF,
		ISINCLUDE, ISLOOP, ISMODULE, ISNEXT, ISPRINT, ISREDIRECT, ISSELECT, ISSET, ISCOMMENT };

	/** Attribute names of the IS tags; the token kind is ATT_ATTRIBUTE plus the index. */
	private static final String[] ATTRIBUTE_NAMES = { "attribute", "charset", "comment", "compact", "condition", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"description", "domain", "hour", "location", "keyword", "maxage", "minute", "name", "padding", "password", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"path", "personalized", "template", "type", "url", "username", "value", "version", "alias", "encoding", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"formatter", "mode", "preview", "secure", "session", "style", "iterator" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/** Expression function names; the token kind is F1 plus the index. */
	private static final String[] FUNCTION_NAMES = { "hasLoopElements", "isSSSenabled", "getHeader", "getValue", "URL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"URLEx", "Action", "Parameter", "WebRoot", "isDefined", "stringToHtml", "pad", "stringToXml", "trim", "lcase", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"ucase", "len", "val", "getCookie", "Servlet", "ContentURL", "sessionlessURL", "sessionlessURLEx" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private final SimpleCharStream input;
	private int pos = 0;
	private int curLexState = DEFAULT;
	/** The quote character of the attribute value being read, 0 outside quotes. */
	private int valueQuote = 0;
	/** An attribute name and its '=' have been read, the value comes next. */
	private boolean afterAssign = false;
	/** State, quote and closing character ('#' or '}') of the open expressions, innermost last. */
	private final List returnStates = new ArrayList();

	public ISML2ASTTokenManager(SimpleCharStream stream)
	{
		this.input = stream;
	}

	public Token getNextToken()
	{
		if (this.pos >= this.input.length())
		{
			return make(EOF, this.input.length(), this.input.length());
		}
		switch (this.curLexState)
		{
			case COMMENT:
				return enclosed("</iscomment", COMMENT_CONTENT, ISCOMMENT_END); //$NON-NLS-1$
			case BEAN:
				return enclosed("</bean", BEAN_CONTENT, BEAN_ETAG); //$NON-NLS-1$
			case EJB:
				return enclosed("</ejb", EJB_CONTENT, EJB_ETAG); //$NON-NLS-1$
			case SERVLET:
				return enclosed("</servlet", SERVLET_CONTENT, SERVLET_ETAG); //$NON-NLS-1$
			case IS_TAG:
				return isTag();
			case ATTVALUE:
				return this.valueQuote != 0 ? quotedValue(ATTVALUE_VALUE, QUOTE, ATTVALUE_EXPR) : attributeValue();
			case ATTOPVALUE:
				return attributeValue();
			case OBJECTPATH:
				return objectPath();
			case CUST_TAG:
				return this.valueQuote != 0 ? quotedValue(CUST_VALUE, CUST_QUOTE, CUST_EXPR) : customTag();
			case EXPRESSION:
				return expression();
			default:
				return text();
		}
	}

	private int c(int offset)
	{
		return this.input.charAt(offset);
	}

	private Token make(int kind, int begin, int end)
	{
		Token t = Token.newToken(kind);
		t.kind = kind;
		t.offset = begin;
		t.length = end - begin;
		t.image = this.input.getImage(begin, end);
		t.beginLine = this.input.getLine(begin);
		t.beginColumn = this.input.getColumn(begin);
		int last = end > begin ? end - 1 : begin;
		t.endLine = this.input.getLine(last);
		t.endColumn = this.input.getColumn(last);
		this.pos = end;
		return t;
	}

	private static boolean isSpace(int ch)
	{
		return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f';
	}

	private static boolean isNameStart(int ch)
	{
		return ch >= 0 && (Character.isLetter((char) ch) || ch == '_');
	}

	private static boolean isNamePart(int ch)
	{
		return ch >= 0 && (Character.isLetterOrDigit((char) ch) || ch == '_');
	}

	private int skipSpaces(int offset)
	{
		while (isSpace(c(offset)))
		{
			offset++;
		}
		return offset;
	}

	private int nameEnd(int offset)
	{
		while (isNamePart(c(offset)))
		{
			offset++;
		}
		return offset;
	}

	private int indexOfIgnoreCase(String s, int from)
	{
		for (int i = from; i + s.length() <= this.input.length(); i++)
		{
			if (this.input.startsWithIgnoreCase(i, s))
			{
				return i;
			}
		}
		return -1;
	}

	/** Ends a closing tag: optional blanks and the '>'. */
	private int closeEnd(int offset)
	{
		int end = skipSpaces(offset);
		return c(end) == '>' ? end + 1 : offset;
	}

	/** The tag of name at the current position, if followed by a character that ends the name. */
	private boolean atTag(String name)
	{
		return this.input.startsWithIgnoreCase(this.pos, name) && !isNamePart(c(this.pos + name.length()));
	}

	private Token enclosed(String endTag, int contentKind, int endKind)
	{
		int end = indexOfIgnoreCase(endTag, this.pos);
		if (end == this.pos)
		{
			this.curLexState = DEFAULT;
			return make(endKind, this.pos, closeEnd(this.pos + endTag.length()));
		}
		return make(contentKind, this.pos, end < 0 ? this.input.length() : end);
	}

	private Token text()
	{
		int start = this.pos;
		int ch = c(start);
		if (ch == '<')
		{
			if (c(start + 1) == '%')
			{
				int end = this.input.indexOf("%>", start + 2); //$NON-NLS-1$
				return make(JSP_TAG, start, end < 0 ? this.input.length() : end + 2);
			}
			if (atTag("</iscomment")) //$NON-NLS-1$
			{
				return make(LOSTCOMMENT_END, start, closeEnd(start + 11));
			}
			if (atTag("</isif")) //$NON-NLS-1$
			{
				return make(ISIF_END, start, closeEnd(start + 6));
			}
			if (atTag("</isloop")) //$NON-NLS-1$
			{
				return make(ISLOOP_END, start, closeEnd(start + 8));
			}
			if (atTag("<bean")) //$NON-NLS-1$
			{
				this.curLexState = BEAN;
				return make(BEAN_TAG, start, start + 5);
			}
			if (atTag("<ejb")) //$NON-NLS-1$
			{
				this.curLexState = EJB;
				return make(EJB_TAG, start, start + 4);
			}
			if (atTag("<servlet")) //$NON-NLS-1$
			{
				this.curLexState = SERVLET;
				return make(SERVLET_TAG, start, start + 8);
			}
			if (this.input.startsWithIgnoreCase(start, "<is") && isNameStart(c(start + 3))) //$NON-NLS-1$
			{
				return isTagStart(start);
			}
		}
		else if (ch == '#')
		{
			if (c(start + 1) == '#')
			{
				return make(NO_EXPRESSION_2, start, start + 2);
			}
			if (expressionFollows(start + 1, '#'))
			{
				return openExpression(IS_EXPRESSION, DEFAULT);
			}
			return make(NO_EXPRESSION_3, start, start + 1);
		}
		else if (ch == '$' && c(start + 1) == '{' && expressionFollows(start + 2, '}'))
		{
			return openExpression(IS_EXPRESSION, DEFAULT);
		}
		else if (ch == '&' && c(start + 1) == '#')
		{
			return make(NO_EXPRESSION_1, start, start + 2);
		}
		int end = start + 1;
		if (Character.isLetterOrDigit((char) ch))
		{
			while (c(end) >= 0 && Character.isLetterOrDigit((char) c(end)))
			{
				end++;
			}
		}
		else if (isSpace(ch))
		{
			end = skipSpaces(end);
		}
		return make(CONTENT, start, end);
	}

	private Token isTagStart(int start)
	{
		int end = nameEnd(start + 3);
		String name = this.input.getImage(start + 3, end).toLowerCase();
		for (int i = 0; i < TAG_NAMES.length; i++)
		{
			if (TAG_NAMES[i].equals(name))
			{
				int kind = TAG_KINDS[i];
				if (kind == ISBREAK || kind == ISELSE || kind == ISNEXT || kind == ISCOMMENT)
				{
					// these tags take no attributes, their token runs up to the '>'
					int close = skipSpaces(end);
					if (c(close) == '/')
					{
						close++;
					}
					if (c(close) == '>')
					{
						end = close + 1;
					}
					if (kind == ISCOMMENT)
					{
						this.curLexState = COMMENT;
					}
				}
				else
				{
					this.curLexState = IS_TAG;
				}
				return make(kind, start, end);
			}
		}
		this.curLexState = CUST_TAG;
		this.afterAssign = false;
		return make(ISX, start, end);
	}

	/**
	 * A '#' or '${' in template text starts an expression only when its closing '#' or '}'
	 * follows on the same line, with no blank right after an opening '#' and none of the
	 * characters that mark HTML, CSS or script text in between (anchors, colours, entities).
	 */
	private boolean expressionFollows(int offset, int closer)
	{
		if ((closer == '#' && isSpace(c(offset))) || c(offset) < 0)
		{
			return false;
		}
		for (int i = offset; ; i++)
		{
			int ch = c(i);
			if (ch == closer)
			{
				return i > offset;
			}
			switch (ch)
			{
				case -1: case '\n': case '\r': case ';': case '{': case '}': case '<': case '>':
					return false;
				case '"': case '\'':
					for (i++; c(i) != ch; i++)
					{
						if (c(i) == -1 || c(i) == '\n' || c(i) == '\r' || c(i) == '<' || c(i) == '>')
						{
							return false;
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/** True at a '#' or '${' that opens an expression in an attribute value. */
	private boolean atExpression(int offset)
	{
		return c(offset) == '#' || (c(offset) == '$' && c(offset + 1) == '{');
	}

	/** Reads the '#' or '${' at the current position; the expression ends at '#' or '}'. */
	private Token openExpression(int kind, int returnState)
	{
		int start = this.pos;
		boolean dollar = c(start) == '$';
		this.returnStates.add(new int[] { returnState, this.valueQuote, dollar ? '}' : '#' });
		this.curLexState = EXPRESSION;
		return make(kind, start, start + (dollar ? 2 : 1));
	}

	private Token tagEnd(int endKind)
	{
		int start = this.pos;
		if (c(start) == '/' && c(start + 1) == '>')
		{
			this.curLexState = DEFAULT;
			return make(endKind, start, start + 2);
		}
		if (c(start) == '>')
		{
			this.curLexState = DEFAULT;
			return make(endKind, start, start + 1);
		}
		return null;
	}

	private Token isTag()
	{
		int start = this.pos;
		int ch = c(start);
		Token end = tagEnd(END_TAG);
		if (end != null)
		{
			return end;
		}
		if (isSpace(ch))
		{
			return make(TAG_SPACE, start, skipSpaces(start));
		}
		if (ch == '<')
		{
			// the tag was left open, the text goes on
			this.curLexState = DEFAULT;
			return text();
		}
		if (isNameStart(ch))
		{
			int nameEnd = nameEnd(start);
			String name = this.input.getImage(start, nameEnd).toLowerCase();
			int kind = CUST_ATT_NAME;
			for (int i = 0; i < ATTRIBUTE_NAMES.length; i++)
			{
				if (ATTRIBUTE_NAMES[i].equals(name))
				{
					kind = ATT_ATTRIBUTE + i;
					break;
				}
			}
			this.curLexState = kind == ATT_ITERATOR ? ATTOPVALUE : ATTVALUE;
			this.afterAssign = false;
			return make(kind, start, nameEnd);
		}
		if (ch == '=')
		{
			return make(ASSIGN, start, start + 1);
		}
		if (ch == '"')
		{
			return make(QUOTE, start, start + 1);
		}
		return make(ALL, start, start + 1);
	}

	/** Between an attribute name and its value (ATTVALUE or ATTOPVALUE without a quote). */
	private Token attributeValue()
	{
		boolean objectPath = this.curLexState == ATTOPVALUE;
		int start = this.pos;
		int ch = c(start);
		if (isSpace(ch))
		{
			return make(objectPath ? ATTOP_SPACE : ATTVALUE_SPACE, start, skipSpaces(start));
		}
		if (!this.afterAssign && ch == '=')
		{
			this.afterAssign = true;
			return make(objectPath ? ATTOP_ASSIGN : ATTVALUE_ASSIGN, start, start + 1);
		}
		if (this.afterAssign && (ch == '"' || ch == '\''))
		{
			this.afterAssign = false;
			this.valueQuote = ch;
			this.curLexState = objectPath ? OBJECTPATH : ATTVALUE;
			return make(objectPath ? ATTOP_QUOTE : ATTVALUE_QUOTE, start, start + 1);
		}
		if (this.afterAssign && !objectPath && ch != '>')
		{
			// a value without quotes runs up to the next blank or the end of the tag
			int end = start;
			while (c(end) >= 0 && !isSpace(c(end)) && c(end) != '>')
			{
				end++;
			}
			this.afterAssign = false;
			this.curLexState = IS_TAG;
			return make(ATTVALUE_VALUE, start, end);
		}
		this.afterAssign = false;
		this.curLexState = IS_TAG;
		return isTag();
	}

	/** Inside a quoted attribute value of an IS tag or a custom tag. */
	private Token quotedValue(int valueKind, int quoteKind, int expressionKind)
	{
		int start = this.pos;
		int ch = c(start);
		if (ch == this.valueQuote)
		{
			this.valueQuote = 0;
			this.afterAssign = false;
			if (this.curLexState == ATTVALUE)
			{
				this.curLexState = IS_TAG;
			}
			return make(quoteKind, start, start + 1);
		}
		if (atExpression(start))
		{
			return openExpression(expressionKind, this.curLexState);
		}
		if (ch == '\n' || ch == '\r')
		{
			// the closing quote is missing: the tag goes on without it
			this.valueQuote = 0;
			this.afterAssign = false;
			if (this.curLexState == ATTVALUE)
			{
				this.curLexState = IS_TAG;
				return isTag();
			}
			return customTag();
		}
		int end = start;
		while (c(end) >= 0 && c(end) != this.valueQuote && !atExpression(end) && c(end) != '\n' && c(end) != '\r')
		{
			end++;
		}
		return make(valueKind, start, end);
	}

	private Token objectPath()
	{
		int start = this.pos;
		int ch = c(start);
		if (ch == this.valueQuote)
		{
			this.valueQuote = 0;
			this.curLexState = IS_TAG;
			return make(OBJECTPATH_END, start, start + 1);
		}
		if (isSpace(ch))
		{
			return make(OP_SPACE, start, skipSpaces(start));
		}
		if (isNamePart(ch))
		{
			return make(OP_VARNAME, start, nameEnd(start));
		}
		if (atExpression(start))
		{
			return openExpression(ATTOP_EXPR, OBJECTPATH);
		}
		switch (ch)
		{
			case ':':
				return make(OP_COLON, start, start + 1);
			case '(':
				return make(OP_BRACKET_OPEN, start, start + 1);
			case ')':
				return make(OP_BRACKET_CLOSE, start, start + 1);
			case ',':
				return make(OP_COMMA, start, start + 1);
			default:
				return make(ALL, start, start + 1);
		}
	}

	private Token customTag()
	{
		int start = this.pos;
		int ch = c(start);
		Token end = tagEnd(CUST_END);
		if (end != null)
		{
			return end;
		}
		if (isSpace(ch))
		{
			return make(CUST_SPACE, start, skipSpaces(start));
		}
		if (ch == '<')
		{
			this.curLexState = DEFAULT;
			return text();
		}
		if (this.afterAssign)
		{
			this.afterAssign = false;
			if (ch == '"' || ch == '\'')
			{
				this.valueQuote = ch;
				return make(CUST_QUOTE, start, start + 1);
			}
			int valueEnd = start;
			while (c(valueEnd) >= 0 && !isSpace(c(valueEnd)) && c(valueEnd) != '>')
			{
				valueEnd++;
			}
			return make(CUST_VALUE, start, valueEnd);
		}
		if (ch == '=')
		{
			this.afterAssign = true;
			return make(CUST_ASSIGN, start, start + 1);
		}
		if (isNameStart(ch))
		{
			return make(CUST_ATT_NAME, start, nameEnd(start));
		}
		return make(ALL, start, start + 1);
	}

	private Token expression()
	{
		int start = this.pos;
		int ch = c(start);
		int next = c(start + 1);
		if (isSpace(ch))
		{
			return make(EXP_SPACE, start, skipSpaces(start));
		}
		switch (ch)
		{
			case '#':
			case '}':
				int[] back = (int[]) this.returnStates.get(this.returnStates.size() - 1);
				if (ch != back[2])
				{
					return make(ALL, start, start + 1);
				}
				this.returnStates.remove(this.returnStates.size() - 1);
				this.curLexState = back[0];
				this.valueQuote = back[1];
				return make(EXP_STOP, start, start + 1);
			case '(':
				return make(BRACKET_OPEN, start, start + 1);
			case ')':
				return make(BRACKET_CLOSE, start, start + 1);
			case '+':
				return make(ADD, start, start + 1);
			case '-':
				return make(SUB, start, start + 1);
			case '*':
				return make(MUL, start, start + 1);
			case '/':
				return make(DIV, start, start + 1);
			case ':':
				return make(COLON, start, start + 1);
			case ',':
				return make(COMMA, start, start + 1);
			case '.':
				return make(CAT, start, start + 1);
			case '=':
				return next == '=' ? make(I_EG, start, start + 2) : make(ALL, start, start + 1);
			case '!':
				return next == '=' ? make(I_NE, start, start + 2) : make(NOT, start, start + 1);
			case '>':
				return next == '=' ? make(I_GE, start, start + 2) : make(I_GT, start, start + 1);
			case '<':
				return next == '=' ? make(I_LE, start, start + 2) : make(I_LT, start, start + 1);
			case '&':
				return next == '&' ? make(AND, start, start + 2) : make(ALL, start, start + 1);
			case '|':
				return next == '|' ? make(OR, start, start + 2) : make(ALL, start, start + 1);
			case '\'':
			case '"':
				for (int end = start + 1; c(end) >= 0 && c(end) != '\n' && c(end) != '\r'; end++)
				{
					if (c(end) == '\\')
					{
						end++;
					}
					else if (c(end) == ch)
					{
						return make(ch == '"' ? STRING_DOUBLEQUOTED : STRING_SINGLEQUOTED, start, end + 1);
					}
				}
				return make(ALL, start, start + 1);
			default:
				break;
		}
		if (ch >= '0' && ch <= '9')
		{
			int end = start;
			while (c(end) >= '0' && c(end) <= '9')
			{
				end++;
			}
			if (c(end) == '.' && c(end + 1) >= '0' && c(end + 1) <= '9')
			{
				for (end++; c(end) >= '0' && c(end) <= '9'; end++)
				{
					// digits of the fraction
				}
			}
			return make(DOUBLE, start, end);
		}
		if (isNameStart(ch))
		{
			int end = nameEnd(start);
			String name = this.input.getImage(start, end);
			int kind = VARNAME;
			if ("EQ".equalsIgnoreCase(name)) //$NON-NLS-1$
			{
				kind = EQ;
			}
			else if ("NE".equalsIgnoreCase(name)) //$NON-NLS-1$
			{
				kind = NE;
			}
			else if ("AND".equalsIgnoreCase(name)) //$NON-NLS-1$
			{
				kind = AND;
			}
			else if ("OR".equalsIgnoreCase(name)) //$NON-NLS-1$
			{
				kind = OR;
			}
			else if ("NOT".equalsIgnoreCase(name)) //$NON-NLS-1$
			{
				kind = NOT;
			}
			else if (c(skipSpaces(end)) == '(')
			{
				// a name is a function only where it is called
				for (int i = 0; i < FUNCTION_NAMES.length; i++)
				{
					if (FUNCTION_NAMES[i].equalsIgnoreCase(name))
					{
						kind = F1 + i;
						break;
					}
				}
			}
			return make(kind, start, end);
		}
		return make(ALL, start, start + 1);
	}
}
