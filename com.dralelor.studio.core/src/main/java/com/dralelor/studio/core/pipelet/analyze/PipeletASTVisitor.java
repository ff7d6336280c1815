/*
 * Base for the visitors that PipeletAnalyzer runs over each analyzed method. By default a visitor
 * reports no invocations to follow, does nothing on cleanUp and yields no result.
 */
package com.dralelor.studio.core.pipelet.analyze;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;

public abstract class PipeletASTVisitor extends ASTVisitor {
	
	private PipeletAnalyzer analyzer = null;
	
	public PipeletASTVisitor(PipeletAnalyzer analyzer) {
		this.analyzer = analyzer;
	}
	
	public PipeletAnalyzer getAnalyzer() {
		return analyzer;
	}
	
	public List getMethodInvocationsToBeAnalyzed() {
		return Collections.EMPTY_LIST;
	}
	
	public void cleanUp() {	
	}
	
	public Object getResult() {
		return null;
	}
}
