/*
 * Runs config access analysis over a pipelet's init and execute methods. It uses one
 * ConfigAccessVisitor, created in the constructor and handed to the base class through
 * getASTVisitor. cleanUp releases that visitor before the base cleanup, and after that
 * getASTVisitor returns null.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

public class PipeletConfigAccessAnalyzer extends PipeletHierarchyAnalyzer {
	private ConfigAccessVisitor configAccessVisitor = null;

	public PipeletConfigAccessAnalyzer(CartridgePipelet pipelet, IProgressReporter reporter) {
		super (pipelet, reporter);
		this.configAccessVisitor = new ConfigAccessVisitor (this);
	}

	public void analyze() {
		// Init is analyzed before execute, so accesses from init are collected first.
		analyzeMethod (getInitMethod());
		analyzeMethod (getExecuteMethod());
	}

	public PipeletASTVisitor getASTVisitor () {
		return this.configAccessVisitor;
	}

	public Object getResult () {
		return super.getResult();
	}

	public void cleanUp() {
		if (this.configAccessVisitor!=null) {
			this.configAccessVisitor.cleanUp();
			this.configAccessVisitor = null;
		}

		super.cleanUp();
	}
}
