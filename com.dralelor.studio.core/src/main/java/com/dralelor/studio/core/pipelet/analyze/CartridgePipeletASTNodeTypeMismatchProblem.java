/*
 * Describes a property whose declared type differs from the type used at an AST node in the
 * pipelet code, and passes CartridgePipeletASTNodeTMProblemSolver the data it needs.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.jdt.core.dom.ASTNode;

public class CartridgePipeletASTNodeTypeMismatchProblem extends CartridgePipeletASTNodeProblem {

	private CartridgePipeletProperty property;
	private String expectedType;
	private String typeUsed;

	public CartridgePipeletASTNodeTypeMismatchProblem(CartridgePipeletProperty p, int id, ASTNode node,
			String expectedType, String typeUsed) {
		super(p.getPipelet(), id, node);
		this.expectedType = expectedType;
		this.typeUsed = typeUsed;
		this.property = p;
	}

	public String getMessage() {
		StringBuffer message = new StringBuffer("The type ");
		message.append(typeUsed);
		message.append(" is not compatible to the declared type ");
		message.append(expectedType);
		return message.toString();
	}

	public String getProblemResolutionContext() {
		StringBuffer context = new StringBuffer(String.valueOf(super.getProblemResolutionContext()));
		// Appends "0:typeUsed:propertyName" to the parent context, e.g.
		// "0:java.lang.String:Amount". String.valueOf turns a null parent context into "null"
		// instead of letting the StringBuffer constructor throw.
		context.append(0).append(":").append(typeUsed).append(":").append(property.getIdentifyingName());
		return context.toString();
	}

	public Class[] getProblemResolutionActors() {
		return new Class[] { CartridgePipeletASTNodeTMProblemSolver.class};
	}

}
