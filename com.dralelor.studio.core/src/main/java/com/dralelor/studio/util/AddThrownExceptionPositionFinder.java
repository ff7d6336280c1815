/*
 * Finds where to insert text for one Java model method by visiting a JDT AST: the body start of
 * the matching declaration, or its end when it has no body. Read getInsertPos after the AST has
 * accepted this visitor; it stays -1 if nothing matched.
 */
package com.dralelor.studio.util;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.MethodDeclaration;

class AddThrownExceptionPositionFinder extends ASTVisitor {

	int insertPos = -1;
	IMethod method = null;

	AddThrownExceptionPositionFinder(IMethod method) {
		this.method = method;
	}

	public boolean visit(MethodDeclaration node) {
		try {
			if (node.getName().getIdentifier().equals(method.getElementName())) {
				// Matches when the method's source range contains the node or lies inside it, so a
				// range of 100..150 matches a node at 100 with length 50.
				if ((method.getSourceRange().getOffset() <= node.getStartPosition() &&
					method.getSourceRange().getOffset() + method.getSourceRange().getLength()
						>= node.getStartPosition() + node.getLength()) ||
					(method.getSourceRange().getOffset() >= node.getStartPosition() &&
					method.getSourceRange().getOffset() + method.getSourceRange().getLength()
						<= node.getStartPosition() + node.getLength())) {
					Block body = node.getBody();
					
					if (body != null) {
						insertPos = body.getStartPosition();
					}
					else {
						insertPos = node.getStartPosition() + node.getLength();
					}				
				}
			}
		}
		catch (JavaModelException e) {}
		
		// Returning false keeps the visitor out of this declaration's children.
		return false;
	}
	
	public int getInsertPos(){
		return insertPos;
	}
}
