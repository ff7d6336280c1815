package com.dralelor.studio.core.template.isml.parser;

/**
 * Syntax-tree node type with no logic of its own apart from its constructors and dispatch to the
 * matching visit overload.
 */
public class ASTRelationalExpression extends SimpleNode {

    public ASTRelationalExpression(int id) {
        super(id);
    }

    public ASTRelationalExpression(ISML2AST p, int id) {
        super(p, id);
    }

    /** Accept the visitor. * */
    public Object jjtAccept(ISML2ASTVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

}
