package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import java.util.Iterator;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;

/**
 * The section of the execute method that reads the pipelet's inputs from the pipeline dictionary.
 */
public class PipeletExecuteMethodInSectionAnalyzer extends PipeletMethodInSectionAnalyzer {

	public PipeletExecuteMethodInSectionAnalyzer(CartridgePipelet pipelet, IProgressReporter progressReporter) {
		super (pipelet, progressReporter);
	}

	protected MethodDeclaration getSectionMethod() {
		return getExecuteMethod();
	}

	/**
	 * A statement reads an input when it calls get, getFormValue or getFormValues on the
	 * dictionary.
	 */
	protected boolean isInAccess(Statement statement) {
		DictionaryAccessVisitor visitor = new DictionaryAccessVisitor(this);
		statement.accept(visitor);
		for (Iterator it = ((java.util.List)visitor.getResult()).iterator(); it.hasNext(); ) {
			int accessType = ((PipeletDictionaryAccess)it.next()).getAccessType();
			if (accessType == PipeletDictionaryAccess.ACCESS_TYPE_GET
				|| accessType == PipeletDictionaryAccess.ACCESS_TYPE_GET_FORM
				|| accessType == PipeletDictionaryAccess.ACCESS_TYPE_GET_FORMS) {
				return true;
			}
		}
		return false;
	}
}
