/*
 * Parse tree node for a loop tag; jjtAccept dispatches visitors to the matching visit overload.
 */
package com.dralelor.studio.core.template.isml.parser;

public class ASTISLoop
	extends SimpleNode
{
	public ASTISLoop(int id)
	{
		super(id);
	}

	public ASTISLoop(ISML2AST parser, int id)
	{
		super(parser, id);
	}

	public Object jjtAccept(ISML2ASTVisitor parser, Object data)
	{
		return parser.visit(this, data);
	}
}
