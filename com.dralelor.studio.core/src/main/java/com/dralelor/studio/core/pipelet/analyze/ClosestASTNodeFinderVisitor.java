/*
 * Finds the innermost AST node whose range encloses a given offset, or a span starting there, by
 * checking each node after its children.
 */
package com.dralelor.studio.core.pipelet.analyze;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;

public class ClosestASTNodeFinderVisitor extends ASTVisitor
{

	private int startPosition = 0;
	private int length = 0;
	private ASTNode closestAstNode = null;

	public ClosestASTNodeFinderVisitor( int startPosition, int length ) {
		this.startPosition = startPosition;
		this.length = length;
	}

	public ClosestASTNodeFinderVisitor(int startPosition) {
		this.startPosition = startPosition;
	}

	@Override
	public void postVisit( ASTNode node ) {
		// A node qualifies when it starts at or before startPosition and ends strictly after
		// startPosition + length; with the one-argument constructor, length is 0, so for offset 10
		// a node starting at 5 with length 5 (ending at 10) is skipped.
		if ( node.getStartPosition() <= startPosition
				&& ((node.getStartPosition() + node.getLength()) > (startPosition + length)) ) {
			if ( this.closestAstNode == null ) {
				this.closestAstNode = node;
			} else {
				if ( node != this.closestAstNode ) {
					// A later node replaces the current one only when it lies inside it, starting
					// no earlier and ending strictly earlier.
					if ( this.closestAstNode.getStartPosition() <= node.getStartPosition()
							&& (this.closestAstNode.getStartPosition() + this.closestAstNode.getLength()) > (node
									.getStartPosition() + node.getLength()) ) {
						this.closestAstNode = node;
					}
				}
			}
		}
	}

	public ASTNode getClosestAstNode() {
		return closestAstNode;
	}

}
