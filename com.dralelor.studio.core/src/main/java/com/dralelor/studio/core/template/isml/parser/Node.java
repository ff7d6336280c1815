package com.dralelor.studio.core.template.isml.parser;

/**
 * The JJTree node contract: the parser builds the tree through these calls, visitors walk it
 * through jjtAccept.
 */
public interface Node
{
	public void jjtOpen();

	public void jjtClose();

	public void jjtSetParent(Node n);

	public Node jjtGetParent();

	public void jjtAddChild(Node n, int i);

	public Node jjtGetChild(int i);

	public int jjtGetNumChildren();

	public Object jjtAccept(ISML2ASTVisitor visitor, Object data);
}
