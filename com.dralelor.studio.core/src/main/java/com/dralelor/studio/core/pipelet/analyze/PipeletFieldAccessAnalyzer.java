package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

/**
 * Finds writes to pipelet fields made while the pipelet executes, i.e. in the execute method and
 * the methods it calls. The result is a Set of PipeletFieldAccess, or null if there is none.
 */
public class PipeletFieldAccessAnalyzer extends PipeletAnalyzer {
	private FieldAccessVisitor fieldAccessVisitor = null;

	public PipeletFieldAccessAnalyzer(CartridgePipelet pipelet, IProgressReporter reporter) {
		super (pipelet, reporter);
		this.fieldAccessVisitor = new FieldAccessVisitor (this);
	}

	public void analyze() {
		analyzeMethod (getExecuteMethod());
	}

	public PipeletASTVisitor getASTVisitor () {
		return this.fieldAccessVisitor;
	}

	/**
	 * The visitor is cleaned before the superclass. Setting the field to null makes a repeated
	 * call skip the visitor.
	 */
	public void cleanUp() {
		if (this.fieldAccessVisitor!=null) {
			this.fieldAccessVisitor.cleanUp();
			this.fieldAccessVisitor = null;
		}

		super.cleanUp();
	}
}
