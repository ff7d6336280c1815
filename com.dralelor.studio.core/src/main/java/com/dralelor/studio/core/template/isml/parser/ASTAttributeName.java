/*
 * Parse tree node for an attribute name; getInfo is overridden to return null, so the name itself
 * carries no info.
 */
package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.core.template.isml.parser.info.Info;

public class ASTAttributeName
	extends SimpleNode
{
	public ASTAttributeName(int id)
	{
		super(id);
	}

	public ASTAttributeName(ISML2AST parser, int id)
	{
		super(parser, id);
	}

	public Object jjtAccept(ISML2ASTVisitor parser, Object data)
	{
		return parser.visit(this, data);
	}

	@Override
	public Info getInfo()
	{
		return null;
	}
}
