package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;

/**
 * The section of the init method that initializes fields from the pipelet configuration.
 */
public class PipeletInitMethodInSectionAnalyzer extends PipeletMethodInSectionAnalyzer {

	public PipeletInitMethodInSectionAnalyzer(CartridgePipelet pipelet, IProgressReporter progressReporter) {
		super (pipelet, progressReporter);
	}

	protected MethodDeclaration getSectionMethod() {
		return getInitMethod();
	}

	/**
	 * A statement reads an input when it assigns a field from getConfiguration(), as the
	 * ConfigInitializerVisitor finds it (for any field).
	 */
	protected boolean isInAccess(Statement statement) {
		ConfigInitializerVisitor visitor = new ConfigInitializerVisitor(null);
		statement.accept(visitor);
		return visitor.hasInitializer();
	}
}
