package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.core.template.isml.parser.info.AttributeInfo;
import com.dralelor.studio.core.template.isml.parser.info.FunctionInfo;
import com.dralelor.studio.core.template.isml.parser.info.Info;
import com.dralelor.studio.core.template.isml.parser.info.OperatorInfo;
import com.dralelor.studio.core.template.isml.parser.info.ParameterInfo;
import com.dralelor.studio.core.template.isml.parser.info.TagInfo;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * The ISML parser: reads a template and builds its syntax tree of AST nodes through the JJTree
 * node stack. It is error tolerant: a part of the template that does not fit the grammar gets
 * its ParseException stored on the node being built (see ASTNodeChecker), and parsing goes on
 * behind it, so ast() always returns a tree for the whole template.
 */
public class ISML2AST implements ISML2ASTTreeConstants, ISML2ASTConstants
{
	protected JJTISML2ASTState jjtree = new JJTISML2ASTState();

	public ISML2ASTTokenManager token_source;

	/** The last token consumed. */
	public Token token;

	private final IProgressMonitor monitor;
	private final InputStream stream;

	/** Number of isif and isloop tags the element being parsed is nested in. */
	private int openIfs = 0;
	private int openLoops = 0;

	public ISML2AST(IProgressMonitor monitor, InputStream stream)
	{
		this.monitor = monitor;
		this.stream = stream;
		this.token = new Token();
	}

	/**
	 * Returns the token index places ahead: 0 is the last token consumed, 1 the next one.
	 */
	public Token getToken(int index)
	{
		Token t = this.token;
		for (int i = 0; i < index; i++)
		{
			if (t.next == null)
			{
				t.next = this.token_source.getNextToken();
			}
			t = t.next;
		}
		return t;
	}

	private int kind(int index)
	{
		return getToken(index).kind;
	}

	private Token consume()
	{
		this.token = getToken(1);
		return this.token;
	}

	private void open(SimpleNode node)
	{
		this.jjtree.openNodeScope(node);
	}

	private void close(SimpleNode node)
	{
		this.jjtree.closeNodeScope(node, true);
	}

	/**
	 * Parses the whole template.
	 */
	public ASTISML ast() throws IOException
	{
		this.token_source = new ISML2ASTTokenManager(new SimpleCharStream(this.stream));
		this.token = new Token();
		this.jjtree.reset();
		ASTISML root = new ASTISML(this, JJTISML);
		open(root);
		elements();
		consume(); // EOF
		close(root);
		return root;
	}

	// ---------------------------------------------------------------- errors

	private ParseException error(String expected)
	{
		Token next = getToken(1);
		String found = next.kind == EOF ? "end of file" : "\"" + next.image.replace("\n", "\\n").replace("\r", "\\r") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		return new ParseException(this.token, "Encountered " + found + " at line " + next.beginLine + ", column " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ next.beginColumn + ". Was expecting " + expected + "."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private ParseException notClosed(SimpleNode node, String endTag)
	{
		Token first = node.firstToken;
		return new ParseException(this.token, "\"" + first.image.trim() + "\" at line " + first.beginLine + " is not closed by " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ endTag + "."); //$NON-NLS-1$
	}

	/** The quoted character that closes the expression opened by the given '#' or '${' token. */
	private static String closerOf(Token opener)
	{
		return "${".equals(opener.image) ? "\"}\"" : "\"#\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void expect(int kind, String expected) throws ParseException
	{
		if (kind(1) != kind)
		{
			throw error(expected);
		}
		consume();
	}

	// ---------------------------------------------------------------- template text and tags

	/**
	 * Parses elements up to the end of the file or up to a tag that continues or closes an
	 * enclosing isif or isloop.
	 */
	private void elements()
	{
		for (;;)
		{
			if (this.monitor != null && this.monitor.isCanceled())
			{
				throw new OperationCanceledException();
			}
			switch (kind(1))
			{
				case EOF:
					return;
				case ISIF_END:
				case ISELSE:
				case ISELSIF:
					if (this.openIfs > 0)
					{
						return;
					}
					stray();
					break;
				case ISLOOP_END:
					if (this.openLoops > 0)
					{
						return;
					}
					stray();
					break;
				default:
					element();
			}
		}
	}

	private void element()
	{
		switch (kind(1))
		{
			case CONTENT:
			case NO_EXPRESSION_1:
			case NO_EXPRESSION_2:
			case NO_EXPRESSION_3:
				text();
				break;
			case ISCOMMENT:
				comment();
				break;
			case IS_EXPRESSION:
				outExpression();
				break;
			case JSP_TAG:
				ASTServerSideScripting scripting = new ASTServerSideScripting(this, JJTSERVERSIDESCRIPTING);
				open(scripting);
				consume();
				close(scripting);
				break;
			case BEAN_TAG:
				embedded(new ASTBeanTag(this, JJTBEANTAG), BEAN_CONTENT, BEAN_ETAG, "</BEAN>"); //$NON-NLS-1$
				break;
			case SERVLET_TAG:
				embedded(new ASTServletTag(this, JJTSERVLETTAG), SERVLET_CONTENT, SERVLET_ETAG, "</SERVLET>"); //$NON-NLS-1$
				break;
			case EJB_TAG:
				embedded(new ASTEJBTag(this, JJTEJBTAG), EJB_CONTENT, EJB_ETAG, "</EJB>"); //$NON-NLS-1$
				break;
			case ISIF:
				isif();
				break;
			case ISLOOP:
				isloop();
				break;
			case ISBREAK:
				loopControl(new ASTISLoopBreak(this, JJTISLOOPBREAK));
				break;
			case ISNEXT:
				loopControl(new ASTISLoopNext(this, JJTISLOOPNEXT));
				break;
			case ISX:
				tag(new ASTCustomTagNode(this, JJTCUSTOMTAGNODE), CUST_END);
				break;
			case ISCACHE:
			case ISCACHEKEY:
			case ISCONTENT:
			case ISCOOKIE:
			case ISINCLUDE:
			case ISMODULE:
			case ISPRINT:
			case ISREDIRECT:
			case ISSELECT:
			case ISSET:
				tag(new ASTTagNode(this, JJTTAGNODE), END_TAG);
				break;
			default:
				stray();
		}
	}

	private static boolean isText(int kind)
	{
		return kind == CONTENT || kind == NO_EXPRESSION_1 || kind == NO_EXPRESSION_2 || kind == NO_EXPRESSION_3;
	}

	private void text()
	{
		ASTText node = new ASTText(this, JJTTEXT);
		open(node);
		while (isText(kind(1)))
		{
			consume();
		}
		close(node);
	}

	/**
	 * A token that has no place where it stands (an end tag without its start tag, an iselse
	 * outside isif ...) becomes a text node carrying the error.
	 */
	private void stray()
	{
		ASTText node = new ASTText(this, JJTTEXT);
		open(node);
		ParseException e = error("template text or an ISML tag"); //$NON-NLS-1$
		consume();
		node.parserError = e;
		close(node);
	}

	private void comment()
	{
		ASTComment node = new ASTComment(this, JJTCOMMENT);
		open(node);
		consume();
		if (kind(1) == COMMENT_CONTENT)
		{
			ASTCommentText text = new ASTCommentText(this, JJTCOMMENTTEXT);
			open(text);
			consume();
			close(text);
		}
		if (kind(1) == ISCOMMENT_END)
		{
			consume();
		}
		else
		{
			node.parserError = notClosed(node, "</iscomment>"); //$NON-NLS-1$
		}
		close(node);
	}

	private void embedded(SimpleNode node, int contentKind, int endKind, String endTag)
	{
		open(node);
		consume();
		if (kind(1) == contentKind)
		{
			consume();
		}
		if (kind(1) == endKind)
		{
			consume();
		}
		else
		{
			node.parserError = notClosed(node, endTag);
		}
		close(node);
	}

	private void outExpression()
	{
		ASTOutExpression node = new ASTOutExpression(this, JJTOUTEXPRESSION);
		open(node);
		try
		{
			Token opener = consume();
			expression();
			expect(EXP_STOP, closerOf(opener));
		}
		catch (ParseException e)
		{
			node.parserError = e;
		}
		finally
		{
			close(node);
		}
	}

	private void isif()
	{
		ASTISIF node = new ASTISIF(this, JJTISIF);
		open(node);
		try
		{
			consume();
			tagAttributes(node, END_TAG);
			this.openIfs++;
			try
			{
				ASTISIFStatement statement = new ASTISIFStatement(this, JJTISIFSTATEMENT);
				open(statement);
				try
				{
					tagEnd(END_TAG);
					elements();
				}
				finally
				{
					close(statement);
				}
				while (kind(1) == ISELSE || kind(1) == ISELSIF)
				{
					ASTISElseStatement elseStatement = new ASTISElseStatement(this, JJTISELSESTATEMENT);
					open(elseStatement);
					try
					{
						if (consume().kind == ISELSIF)
						{
							tagAttributes(elseStatement, END_TAG);
							tagEnd(END_TAG);
						}
						elements();
					}
					finally
					{
						close(elseStatement);
					}
				}
			}
			finally
			{
				this.openIfs--;
			}
			if (kind(1) == ISIF_END)
			{
				consume();
			}
			else
			{
				node.parserError = notClosed(node, "</isif>"); //$NON-NLS-1$
			}
		}
		finally
		{
			close(node);
		}
	}

	private void isloop()
	{
		ASTISLoop node = new ASTISLoop(this, JJTISLOOP);
		open(node);
		try
		{
			consume();
			tagAttributes(node, END_TAG);
			this.openLoops++;
			try
			{
				ASTISLoopStatement statement = new ASTISLoopStatement(this, JJTISLOOPSTATEMENT);
				open(statement);
				try
				{
					tagEnd(END_TAG);
					elements();
				}
				finally
				{
					close(statement);
				}
			}
			finally
			{
				this.openLoops--;
			}
			if (kind(1) == ISLOOP_END)
			{
				consume();
			}
			else
			{
				node.parserError = notClosed(node, "</isloop>"); //$NON-NLS-1$
			}
		}
		finally
		{
			close(node);
		}
	}

	private void loopControl(SimpleNode node)
	{
		open(node);
		Token before = this.token;
		Token tag = consume();
		if (this.openLoops == 0)
		{
			node.parserError = new ParseException(before, "\"" + tag.image + "\" at line " + tag.beginLine //$NON-NLS-1$ //$NON-NLS-2$
				+ " is only allowed inside <isloop>."); //$NON-NLS-1$
		}
		close(node);
	}

	private void tag(SimpleNode node, int endKind)
	{
		open(node);
		try
		{
			consume();
			tagAttributes(node, endKind);
			tagEnd(endKind);
		}
		finally
		{
			close(node);
		}
	}

	// ---------------------------------------------------------------- attributes

	private static boolean isTagSpace(int kind)
	{
		return kind == TAG_SPACE || kind == CUST_SPACE || kind == ATTVALUE_SPACE || kind == ATTOP_SPACE;
	}

	/**
	 * Parses the attributes of a tag up to its end token, which is left for the caller. An error
	 * is stored on the tag, and the rest of the tag is skipped.
	 */
	private void tagAttributes(SimpleNode tag, int endKind)
	{
		try
		{
			for (;;)
			{
				while (isTagSpace(kind(1)))
				{
					consume();
				}
				int kind = kind(1);
				if (kind == endKind)
				{
					return;
				}
				if ((kind >= ATT_ATTRIBUTE && kind <= ATT_ITERATOR) || kind == CUST_ATT_NAME)
				{
					attribute(tag);
				}
				else
				{
					throw error("an attribute or \">\""); //$NON-NLS-1$
				}
			}
		}
		catch (ParseException e)
		{
			if (tag.parserError == null)
			{
				tag.parserError = e;
			}
			// skip what is left of the tag
			while (kind(1) >= CUST_ATT_NAME && kind(1) <= ALL && kind(1) != endKind)
			{
				consume();
			}
		}
	}

	/** Consumes the end of a start tag, missing where the tag was left open. */
	private void tagEnd(int endKind)
	{
		if (kind(1) == endKind)
		{
			consume();
		}
	}

	private void attribute(SimpleNode tag) throws ParseException
	{
		ASTAttribute attribute = new ASTAttribute(this, JJTATTRIBUTE);
		open(attribute);
		try
		{
			ASTAttributeName name = new ASTAttributeName(this, JJTATTRIBUTENAME);
			open(name);
			Token nameToken = consume();
			boolean custom = tag instanceof ASTCustomTagNode;
			name.setName(custom ? nameToken.image : nameToken.image.toLowerCase());
			if (!custom)
			{
				name.setType(typeOf(attributeInfo(tag, nameToken.kind)));
			}
			close(name);
			int k = 1;
			while (isTagSpace(kind(k)))
			{
				k++;
			}
			int assign = kind(k);
			if (assign == ATTVALUE_ASSIGN || assign == ATTOP_ASSIGN || assign == CUST_ASSIGN || assign == ASSIGN)
			{
				while (k-- > 0)
				{
					consume();
				}
				while (isTagSpace(kind(1)))
				{
					consume();
				}
				attributeValue(nameToken.kind);
			}
			if (nameToken.kind == CUST_ATT_NAME && !custom)
			{
				attribute.parserError = new ParseException(nameToken, "Unknown attribute \"" + nameToken.image + "\" at line " //$NON-NLS-1$ //$NON-NLS-2$
					+ nameToken.beginLine + ", column " + nameToken.beginColumn + "."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		finally
		{
			close(attribute);
		}
	}

	/** The catalogue entry of the attribute with the given token kind on the given tag, or null. */
	private static AttributeInfo attributeInfo(SimpleNode tag, int kind)
	{
		TagInfo tagInfo = ISMLTagHelper.getTagInfo(tag);
		if (tagInfo != null)
		{
			AttributeInfo[] attributes = tagInfo.getAttributes();
			for (int i = 0; i < attributes.length; i++)
			{
				if (attributes[i].getStartTokenID() == kind)
				{
					return attributes[i];
				}
				AttributeInfo[] alternates = attributes[i].getAlternateAttributes();
				for (int j = 0; j < alternates.length; j++)
				{
					if (alternates[j].getStartTokenID() == kind)
					{
						return alternates[j];
					}
				}
			}
		}
		return null;
	}

	/**
	 * The value type an attribute, parameter or operand expects, from its status bits; the
	 * dictionary access analysis types the object paths below it with it. A loop iterates a
	 * collection.
	 */
	private static String typeOf(Info info)
	{
		if (info == null)
		{
			return null;
		}
		if (info.hasStatus(AttributeInfo.STATUS_COLLECTION) || info.getStartTokenID() == ATT_ITERATOR)
		{
			return SimpleNode.TYPE_COLLECTION;
		}
		if (info.hasStatus(AttributeInfo.STATUS_BOOLEAN))
		{
			return SimpleNode.TYPE_BOOLEAN;
		}
		if (info.hasStatus(AttributeInfo.STATUS_NUMBER | AttributeInfo.STATUS_DOUBLE))
		{
			return SimpleNode.TYPE_DOUBLE;
		}
		if (info.hasStatus(AttributeInfo.STATUS_STRING))
		{
			return SimpleNode.TYPE_STRING;
		}
		if (info.hasStatus(AttributeInfo.STATUS_VOID))
		{
			return SimpleNode.TYPE_VOID;
		}
		return SimpleNode.TYPE_OBJECT;
	}

	/**
	 * The value behind the '=': a plain value (ASTAttributeValue), an expression alone in #...#
	 * (ASTExpression), text mixed with expressions (ASTAttributeValue holding the expressions) or
	 * an object path (ASTObjectPath). A template name is wrapped in ASTTemplateName.
	 */
	private void attributeValue(int nameKind) throws ParseException
	{
		int kind = kind(1);
		if (kind == ATTOP_QUOTE)
		{
			consume();
			while (kind(1) == OP_SPACE)
			{
				consume();
			}
			if (kind(1) == ATTOP_EXPR)
			{
				Token opener = consume();
				expression();
				expect(EXP_STOP, closerOf(opener));
			}
			else
			{
				attributeObjectPath();
			}
			while (kind(1) == OP_SPACE)
			{
				consume();
			}
			expect(OBJECTPATH_END, "the closing quote"); //$NON-NLS-1$
			return;
		}
		if (kind != ATTVALUE_QUOTE && kind != CUST_QUOTE && kind != ATTVALUE_VALUE && kind != CUST_VALUE)
		{
			throw error("an attribute value"); //$NON-NLS-1$
		}
		boolean quoted = kind == ATTVALUE_QUOTE || kind == CUST_QUOTE;
		if (quoted)
		{
			consume();
		}
		SimpleNode wrapper = null;
		if (nameKind == ATT_TEMPLATE)
		{
			wrapper = new ASTTemplateName(this, JJTTEMPLATENAME);
			open(wrapper);
		}
		try
		{
			ASTAttributeValue value = new ASTAttributeValue(this, JJTATTRIBUTEVALUE);
			open(value);
			boolean text = false;
			try
			{
				if (!quoted)
				{
					consume();
					text = true;
				}
				else
				{
					for (;;)
					{
						int next = kind(1);
						if (next == ATTVALUE_VALUE || next == CUST_VALUE)
						{
							consume();
							text = true;
						}
						else if (next == ATTVALUE_EXPR || next == CUST_EXPR)
						{
							Token opener = consume();
							expression();
							expect(EXP_STOP, closerOf(opener));
						}
						else
						{
							break;
						}
					}
				}
			}
			finally
			{
				close(value);
			}
			if (!text && value.jjtGetNumChildren() == 1)
			{
				// the value is a single expression: it takes the place of the value node
				this.jjtree.popNode();
				this.jjtree.pushNode(value.jjtGetChild(0));
			}
		}
		finally
		{
			if (wrapper != null)
			{
				close(wrapper);
			}
		}
		if (quoted)
		{
			expect(kind == CUST_QUOTE ? CUST_QUOTE : QUOTE, "the closing quote"); //$NON-NLS-1$
		}
	}

	/** An object path as the value of an attribute (iterator="Basket:LineItems"). */
	private void attributeObjectPath() throws ParseException
	{
		ASTObjectPath path = new ASTObjectPath(this, JJTOBJECTPATH);
		open(path);
		try
		{
			attributeVariable();
			while (kind(1) == OP_COLON)
			{
				consume();
				attributeVariable();
			}
		}
		finally
		{
			close(path);
		}
	}

	private void attributeVariable() throws ParseException
	{
		ASTVariable variable = new ASTVariable(this, JJTVARIABLE);
		open(variable);
		try
		{
			expect(OP_VARNAME, "a variable name"); //$NON-NLS-1$
			variable.setName(this.token.image);
			if (kind(1) == OP_BRACKET_OPEN)
			{
				consume();
				for (;;)
				{
					ASTPathParameter parameter = new ASTPathParameter(this, JJTPATHPARAMETER);
					open(parameter);
					while (kind(1) == OP_VARNAME || kind(1) == OP_SPACE)
					{
						consume();
					}
					close(parameter);
					if (kind(1) != OP_COMMA)
					{
						break;
					}
					consume();
				}
				expect(OP_BRACKET_CLOSE, "\")\""); //$NON-NLS-1$
			}
		}
		finally
		{
			close(variable);
		}
	}

	// ---------------------------------------------------------------- expressions

	private void spaces()
	{
		while (kind(1) == EXP_SPACE)
		{
			consume();
		}
	}

	private static boolean isExpressionToken(int kind)
	{
		return kind >= EXP_SPACE && kind <= ALL && kind != EXP_STOP;
	}

	/**
	 * The expression between two '#' or between '${' and '}'. An error is stored on it and the
	 * rest up to the closing '#' or '}' is skipped.
	 */
	private void expression()
	{
		Token opener = this.token;
		ASTExpression node = new ASTExpression(this, JJTEXPRESSION);
		open(node);
		try
		{
			spaces();
			orExpression();
			spaces();
			if (kind(1) != EXP_STOP)
			{
				throw error("an operator or " + closerOf(opener)); //$NON-NLS-1$
			}
		}
		catch (ParseException e)
		{
			node.parserError = e;
			while (isExpressionToken(kind(1)))
			{
				consume();
			}
		}
		finally
		{
			close(node);
		}
	}

	/**
	 * A binary operator node over the node parsed before it (already on the stack) and the
	 * operand parsed next; its span comes from the two children.
	 */
	private void binary(SimpleNode node, Object name, int level) throws ParseException
	{
		open(node);
		try
		{
			node.setMainToken(consume());
			node.setName(name);
			node.considerChildPosition = true;
			node.setType(typeOf(((OperatorInfo) ISMLTagHelper.getNodeInfo(node)).getRightOperand()));
			spaces();
			switch (level)
			{
				case 1:
					andExpression();
					break;
				case 2:
					relationalExpression();
					break;
				case 3:
					additiveExpression();
					break;
				case 4:
					multiplicativeExpression();
					break;
				default:
					unaryExpression();
			}
		}
		finally
		{
			this.jjtree.closeNodeScope(node, this.jjtree.nodeArity() + 1);
		}
	}

	private void orExpression() throws ParseException
	{
		andExpression();
		for (spaces(); kind(1) == OR; spaces())
		{
			binary(new ASTConditionalExpression(this, JJTCONDITIONALEXPRESSION), "|", 1); //$NON-NLS-1$
		}
	}

	private void andExpression() throws ParseException
	{
		relationalExpression();
		for (spaces(); kind(1) == AND; spaces())
		{
			binary(new ASTConditionalExpression(this, JJTCONDITIONALEXPRESSION), "&", 2); //$NON-NLS-1$
		}
	}

	private void relationalExpression() throws ParseException
	{
		additiveExpression();
		spaces();
		int kind = kind(1);
		if ((kind >= I_EG && kind <= I_LT) || kind == EQ || kind == NE)
		{
			binary(new ASTRelationalExpression(this, JJTRELATIONALEXPRESSION), getToken(1).image, 3);
		}
	}

	private void additiveExpression() throws ParseException
	{
		multiplicativeExpression();
		for (spaces(); kind(1) == ADD || kind(1) == SUB || kind(1) == CAT; spaces())
		{
			String name = kind(1) == CAT ? "concat" : getToken(1).image; //$NON-NLS-1$
			binary(new ASTOperation(this, JJTOPERATION), name, 4);
		}
	}

	private void multiplicativeExpression() throws ParseException
	{
		unaryExpression();
		for (spaces(); kind(1) == MUL || kind(1) == DIV; spaces())
		{
			binary(new ASTOperation(this, JJTOPERATION), getToken(1).image, 5);
		}
	}

	private void unaryExpression() throws ParseException
	{
		int kind = kind(1);
		if (kind == NOT || kind == SUB)
		{
			ASTOperation node = new ASTOperation(this, JJTOPERATION);
			open(node);
			try
			{
				node.setMainToken(consume());
				node.setName(kind == NOT ? "!" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
				node.setType(typeOf(((OperatorInfo) ISMLTagHelper.getNodeInfo(node)).getRightOperand()));
				spaces();
				unaryExpression();
			}
			finally
			{
				close(node);
			}
		}
		else
		{
			primaryExpression();
		}
	}

	private void primaryExpression() throws ParseException
	{
		int kind = kind(1);
		if (kind == BRACKET_OPEN)
		{
			ASTExpressionBlock block = new ASTExpressionBlock(this, JJTEXPRESSIONBLOCK);
			open(block);
			try
			{
				consume();
				spaces();
				orExpression();
				spaces();
				expect(BRACKET_CLOSE, "\")\""); //$NON-NLS-1$
			}
			finally
			{
				close(block);
			}
		}
		else if (kind == STRING_SINGLEQUOTED || kind == STRING_DOUBLEQUOTED || kind == DOUBLE)
		{
			ASTConstant constant = new ASTConstant(this, JJTCONSTANT);
			open(constant);
			Token t = consume();
			if (kind == DOUBLE)
			{
				constant.setName("number"); //$NON-NLS-1$
				constant.setValue(t.image);
				constant.setType(SimpleNode.TYPE_DOUBLE);
			}
			else
			{
				constant.setName("string"); //$NON-NLS-1$
				constant.setValue(t.image.substring(1, t.image.length() - 1).replaceAll("\\\\(.)", "$1")); //$NON-NLS-1$ //$NON-NLS-2$
				constant.setType(SimpleNode.TYPE_STRING);
			}
			close(constant);
		}
		else if (kind >= F1 && kind <= F26)
		{
			function();
		}
		else if (kind == VARNAME)
		{
			objectPath();
		}
		else
		{
			throw error("an expression"); //$NON-NLS-1$
		}
	}

	/**
	 * A function call; Action, Parameter and Servlet have node types of their own. Each parameter
	 * is an expression named after the function's parameter at its place (a last parameter of
	 * variable count names all further ones); the pipeline of Action is an ASTPipelineName.
	 */
	private void function() throws ParseException
	{
		int kind = kind(1);
		SimpleNode node;
		switch (kind)
		{
			case F7:
				node = new ASTAction(this, JJTACTION);
				break;
			case F8:
				node = new ASTParameter(this, JJTPARAMETER);
				break;
			case F20:
				node = new ASTServlet(this, JJTSERVLET);
				break;
			default:
				node = new ASTFunction(this, JJTFUNCTION);
		}
		open(node);
		try
		{
			consume();
			FunctionInfo info = ISMLTagHelper.getFunctionInfo(node);
			ParameterInfo[] infos = info != null ? info.getParameters() : new ParameterInfo[0];
			spaces();
			ASTParameters parameters = new ASTParameters(this, JJTPARAMETERS);
			open(parameters);
			try
			{
				expect(BRACKET_OPEN, "\"(\""); //$NON-NLS-1$
				spaces();
				for (int i = 0; kind(1) != BRACKET_CLOSE; i++)
				{
					ParameterInfo parameterInfo = null;
					if (i < infos.length)
					{
						parameterInfo = infos[i];
					}
					else if (infos.length > 0 && infos[infos.length - 1].hasStatus(ParameterInfo.STATUS_ELLIPSE))
					{
						parameterInfo = infos[infos.length - 1];
					}
					parameter(kind == F7 && i == 0, parameterInfo);
					spaces();
					if (kind(1) != COMMA)
					{
						break;
					}
					consume();
					spaces();
				}
				expect(BRACKET_CLOSE, "\",\" or \")\""); //$NON-NLS-1$
			}
			finally
			{
				close(parameters);
			}
		}
		finally
		{
			close(node);
		}
	}

	private void parameter(boolean pipeline, ParameterInfo info) throws ParseException
	{
		SimpleNode wrapper = pipeline ? new ASTPipelineName(this, JJTPIPELINENAME) : null;
		if (wrapper != null)
		{
			open(wrapper);
		}
		ASTExpression expression = new ASTExpression(this, JJTEXPRESSION);
		open(expression);
		try
		{
			orExpression();
		}
		finally
		{
			close(expression);
			if (wrapper != null)
			{
				close(wrapper);
			}
		}
		SimpleNode named = wrapper != null ? wrapper : expression;
		if (info != null)
		{
			named.setParamName(info.getName());
			expression.setType(typeOf(info));
		}
	}

	/** Variables separated by ':', e.g. Product:Price. */
	private void objectPath() throws ParseException
	{
		ASTObjectPath path = new ASTObjectPath(this, JJTOBJECTPATH);
		open(path);
		try
		{
			variable();
			while (kind(1) == COLON)
			{
				consume();
				if (kind(1) != VARNAME)
				{
					throw error("a variable name"); //$NON-NLS-1$
				}
				variable();
			}
		}
		finally
		{
			close(path);
		}
	}

	private void variable() throws ParseException
	{
		ASTVariable variable = new ASTVariable(this, JJTVARIABLE);
		open(variable);
		try
		{
			variable.setName(consume().image);
			if (kind(1) == BRACKET_OPEN)
			{
				consume();
				spaces();
				while (kind(1) != BRACKET_CLOSE)
				{
					ASTPathParameter parameter = new ASTPathParameter(this, JJTPATHPARAMETER);
					open(parameter);
					try
					{
						orExpression();
					}
					finally
					{
						close(parameter);
					}
					spaces();
					if (kind(1) != COMMA)
					{
						break;
					}
					consume();
					spaces();
				}
				expect(BRACKET_CLOSE, "\",\" or \")\""); //$NON-NLS-1$
			}
		}
		finally
		{
			close(variable);
		}
	}
}
