package com.dralelor.studio.core.template.isml.parser;

/**
 * Syntax-tree node type whose single behavior is accepting a visitor through the visit overload
 * for this class.
 */
public class ASTParameter extends SimpleNode {

    public ASTParameter(int id) {
        super(id);
    }

    public ASTParameter(ISML2AST p, int id) {
        super(p, id);
    }

    /** Accept the visitor. * */
    public Object jjtAccept(ISML2ASTVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

}
