package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Finds where code is added to the init method: before its closing brace, after the code already
 * there. Only an init method declared in the pipelet's own compilation unit is used.
 */
public class PipeletInitMethodInsertAnalyzer extends PipeletAnalyzer {
	private int suggestedPosition = 0;

	public PipeletInitMethodInsertAnalyzer (CartridgePipelet pipelet, int position, IProgressReporter progressReporter) {
		super (pipelet, progressReporter);
		this.suggestedPosition = position;
	}

	/**
	 * A non-zero position passed to the constructor is kept as it is.
	 */
	public void analyze() {
		MethodDeclaration initMethod = getInitMethod();
		if (initMethod == null || initMethod.getRoot() != getPipeletASTCompilationUnit()) return;

		Block block = initMethod.getBody();

		if (block == null || this.suggestedPosition != 0) return;

		// For example, start 100 and length 50 give 149, the closing brace.
		this.suggestedPosition = block.getStartPosition() + block.getLength() - 1;
	}

	public int getSuggestedPosition() {
		return this.suggestedPosition;
	}

	public PipeletASTVisitor getASTVisitor() {
		return null;
	}
}
