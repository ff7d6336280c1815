/*
 * Reports a dictionary access whose key is not declared, or is declared with the wrong I/O type,
 * anchored at the access's method invocation node. Resolution goes to
 * CartridgePipeletASTNodeNotDAProblemSolver. The resolution context appends
 * "accessType:typeName:key", which the solver's init splits at its first two colons.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

public class CartridgePipeletASTNodeNotDeclaredAccessProblem extends
		CartridgePipeletASTNodeProblem {
	
	private PipeletDictionaryAccess dictAccess = null;
	/**
	 * Changes only the message wording; the context and resolver are the same either way.
	 */
	private boolean isWrongGroup = false;
	
	public CartridgePipeletASTNodeNotDeclaredAccessProblem(
			CartridgePipelet problemPipelet, int problemType, PipeletDictionaryAccess dAccess, boolean wrongGroup) {		
		super(problemPipelet, problemType, dAccess
                .getMethodInvocationNode());
		this.dictAccess = dAccess;
		this.isWrongGroup = wrongGroup;
	}
	
	public String getMessage() {
		return "Dictionary access with key " + dictAccess.getAccessValue() + (this.isWrongGroup ? " is declared with incorrect I/O type." : " is not declared.");
	}

	/**
	 * E.g. access type 2, type "java.lang.String" and key "Basket" append
	 * "2:java.lang.String:Basket" after the base context.
	 */
	public String getProblemResolutionContext() {
		return super
		.getProblemResolutionContext()
		+ dictAccess.getAccessType() + ":" + dictAccess.getTypeName() + ":" + dictAccess.getAccessValue();
	}

	@Override
	public Class[] getProblemResolutionActors() {
		return new Class[]{CartridgePipeletASTNodeNotDAProblemSolver.class};
	}
	

}
