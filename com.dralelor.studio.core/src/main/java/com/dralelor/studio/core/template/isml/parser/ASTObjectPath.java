/*
 * Object path node whose resolved variable is the one held by its last child.
 * getObjectPathVariable returns null for an empty path or one ending in a non-variable node;
 * getAdapter answers with that variable or, for IJavaElement, its type, and defers other classes
 * to the inherited adapter.
 */
package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.core.dictionary.ObjectPathVariable;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;

public class ASTObjectPath extends SimpleNode {

    public ASTObjectPath(int id) {
        super(id);
    }

    public ASTObjectPath(ISML2AST p, int id) {
        super(p, id);
    }

    /** Accept the visitor. * */
    public Object jjtAccept(ISML2ASTVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    public ObjectPathVariable getObjectPathVariable() {
        if (jjtGetNumChildren() > 0) {
            Node child = jjtGetChild(jjtGetNumChildren() - 1);
            if (child instanceof ASTVariable) return ((ASTVariable) child).getObjectPathVariable();
        }
        return null;
    }

    public Object getAdapter(Class adapter) {
        if (ObjectPathVariable.class == adapter) {
            return getObjectPathVariable();
        } else if (IJavaElement.class == adapter) {
            ObjectPathVariable objPath = getObjectPathVariable();
            try {
                // A JavaModelException while resolving the type is swallowed and reported as no
                // element.
                return objPath != null ? objPath.getType() : null;
            } catch (JavaModelException e) {
                return null;
            }
        }
        return super.getAdapter(adapter);
    }

}
