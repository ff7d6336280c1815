/*
 * Reports a configuration access whose key is not declared, anchored at the access's method
 * invocation node, and hands resolution to CartridgePipeletASTNodeNotDCAProblemSolver. The context
 * gets the same "accessType:typeName:key" suffix as dictionary accesses; the solver ignores the
 * access type part.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

public class CartridgePipeletASTNodeNotDeclaredConfigAccessProblem extends
		CartridgePipeletASTNodeProblem {
	
	private PipeletConfigAccess configAccess = null;
	
	public CartridgePipeletASTNodeNotDeclaredConfigAccessProblem(
			CartridgePipelet problemPipelet, int problemType, PipeletConfigAccess dAccess) {		
		super(problemPipelet, problemType, dAccess
                .getMethodInvocationNode());
		this.configAccess = dAccess;
	}
	
	public String getMessage() {
		return "Configuration access with key " + configAccess.getAccessValue() + " is not declared";
	}

	/**
	 * E.g. type "java.lang.String" and key "MaxItems" append
	 * "<accessType>:java.lang.String:MaxItems" after the base context.
	 */
	public String getProblemResolutionContext() {
		return super
		.getProblemResolutionContext()
		+ configAccess.getAccessType() + ":" + configAccess.getTypeName() + ":" + configAccess.getAccessValue();
	}

	@Override
	public Class[] getProblemResolutionActors() {
		return new Class[]{CartridgePipeletASTNodeNotDCAProblemSolver.class};
	}
	

}
