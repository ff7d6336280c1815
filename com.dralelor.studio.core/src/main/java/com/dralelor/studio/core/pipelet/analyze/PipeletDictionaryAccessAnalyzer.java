/*
 * Collects dictionary accesses from the pipelet's execute method only. It uses a
 * DictionaryAccessVisitor created in the constructor and supplied to the base class through
 * getASTVisitor. cleanUp drops the visitor before delegating to the base cleanup.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.jdt.core.dom.MethodDeclaration;

public class PipeletDictionaryAccessAnalyzer extends PipeletAnalyzer {
	private DictionaryAccessVisitor   dictAccessVisitor = null;

	public PipeletDictionaryAccessAnalyzer (CartridgePipelet pipelet, IProgressReporter reporter) {
		super (pipelet, reporter);

		this.dictAccessVisitor = new DictionaryAccessVisitor (this);
	}

	public void analyze() {
		MethodDeclaration executeMethod = getExecuteMethod();

		analyzeMethod (executeMethod);
	}

	public PipeletASTVisitor getASTVisitor () {
		return this.dictAccessVisitor;
	}

	public void cleanUp() {
		if (this.dictAccessVisitor!=null) {
			this.dictAccessVisitor.cleanUp();
			this.dictAccessVisitor = null;
		}

		super.cleanUp();
	}
}
