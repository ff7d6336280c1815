/*
 * Computes an insertion offset just inside the opening brace of the pipelet's init method. The
 * position given to the constructor is kept when there is no init method or it has no body. No AST
 * visitor is supplied to the base class.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class PipeletConfigInsertAnalyzer extends PipeletAnalyzer {
	private int                         suggestedPosition = 0;
	private ASTNode                     insertAtNode = null;

	public PipeletConfigInsertAnalyzer (CartridgePipeletProperty property, int position, IProgressReporter progressReporter) {
		super (property.getPipelet(), progressReporter);
		this.suggestedPosition = position;
	}

	public void analyze() {
		MethodDeclaration startMethod = getInitMethod();
		if (startMethod == null) return;

		Block block = startMethod.getBody();

		if (block==null) return;

		// Adding 1 skips the '{' at the block start, so a body starting at offset 120 gives 121.
		suggestedPosition = block.getStartPosition()+1;
	}

	public int getSuggestedPosition() {
		return this.suggestedPosition;
	}

	public ASTNode getInsertAtASTNode() {
		return this.insertAtNode;
	}

	@Override
	public PipeletASTVisitor getASTVisitor() {
		return null;
	}
}
