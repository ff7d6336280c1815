/*
 * Runs the execute method through a return-code visitor, then wraps each expression the base
 * analyzer collected into a classified return code and sorts them by start offset; cleanUp
 * releases the visitor before the base state.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.Expression;

/**
 * Collects what the execute method returns, following returned calls of methods in the pipelet
 * hierarchy. The result is a List of PipeletReturnCode in source order.
 */
public class PipeletReturnCodeAnalyzer extends PipeletHierarchyAnalyzer {
	private PipeletReturnCodeVisitor returnCodeVisitor = null;

	public PipeletReturnCodeAnalyzer(CartridgePipelet pipelet, IProgressReporter reporter) {
		super (pipelet, reporter);
		// One visitor per analyzer, handed out by getASTVisitor until cleanUp drops it.
		this.returnCodeVisitor = new PipeletReturnCodeVisitor (this);
	}

	public void analyze() {
		analyzeMethod (getExecuteMethod());
	}

	public PipeletASTVisitor getASTVisitor () {
		return this.returnCodeVisitor;
	}

	public Object getResult () {
		List returnCodes = new ArrayList();
		for (Iterator it = ((Collection)super.getResult()).iterator(); it.hasNext(); ) {
			returnCodes.add(new PipeletReturnCode(this, (Expression)it.next()));
		}
		Collections.sort(returnCodes, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Offsets in one source are non-negative, so subtraction cannot overflow; starts
				// 120 and 80 give 40, putting the expression at 80 first.
				return ((PipeletReturnCode)o1).getExpression().getStartPosition() - ((PipeletReturnCode)o2).getExpression().getStartPosition();
			}
		});
		return returnCodes;
	}

	public void cleanUp() {
		if (this.returnCodeVisitor!=null) {
			this.returnCodeVisitor.cleanUp();
			// After this, getASTVisitor returns null.
			this.returnCodeVisitor = null;
		}

		super.cleanUp();
	}
}
