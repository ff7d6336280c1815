/*
 * Parse tree node for a tag attribute that reads its name and plain value from its child nodes and
 * takes its type from its name child.
 */
package com.dralelor.studio.core.template.isml.parser;

public class ASTAttribute
	extends SimpleNode
{
	public ASTAttribute(int id)
	{
		super(id);
	}

	public ASTAttribute(ISML2AST parser, int id)
	{
		super(parser, id);
	}

	public Object jjtAccept(ISML2ASTVisitor parser, Object data)
	{
		return parser.visit(this, data);
	}

	public String getAttributeName()
	{
		SimpleNode node = getFirstChildOfType(ISML2ASTTreeConstants.JJTATTRIBUTENAME);
		return node != null ? node.getText() : "";
	}

	public String getAttributeStringValue()
	{
		SimpleNode value = getFirstChildOfType(ISML2ASTTreeConstants.JJTATTRIBUTEVALUE);

		// When no value child sits directly under the attribute and there are exactly two
		// children, the value is searched for under the second child.
		if (value == null && jjtGetNumChildren() == 2)
		{
			value = ((SimpleNode) jjtGetChild(1)).getFirstChildOfType(ISML2ASTTreeConstants.JJTATTRIBUTEVALUE);
		}

		// A value node with children of its own is not plain text, so null is returned.
		if (value != null && value.jjtGetNumChildren() == 0)
		{
			return value.getText();
		}

		return null;
	}

	@Override
	public String getType()
	{
		SimpleNode node = getFirstChildOfType(ISML2ASTTreeConstants.JJTATTRIBUTENAME);
		return node != null ? node.getType() : super.getType();
	}
}
