/*
 * Reports a write to a pipelet field, described by a PipeletFieldAccess, and marks the access
 * expression. The message depends on whether SimpleExpressionAnalyzeVisitor judges the assigned
 * value exact.
 */
package com.dralelor.studio.core.pipelet.analyze;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

public class CartridgePipeletFieldAccessProblem extends CartridgePipeletASTNodeProblem {

	private PipeletFieldAccess fieldAccess;

	public CartridgePipeletFieldAccessProblem(PipeletFieldAccess fieldAccess, int id) {
		super(fieldAccess.getAnalyzer().getPipelet(), id, fieldAccess.getExpression());
		this.fieldAccess = fieldAccess;
	}

	public boolean isStaticAssignment() {
		if (fieldAccess.getExpression() instanceof Assignment) {
			// Only assignments are checked; the right-hand side is walked, and any other
			// expression counts as not static.
			Expression leftHand = ((Assignment) fieldAccess.getExpression()).getRightHandSide();
			if (leftHand != null) {
				SimpleExpressionAnalyzeVisitor assignmentVisitor = new SimpleExpressionAnalyzeVisitor(fieldAccess
						.getAnalyzer());
				leftHand.accept(assignmentVisitor);
				return assignmentVisitor.isExact();
			}
		}

		return false;
	}

	public String getFieldName() {
		// Reduces the target to its last identifier: "count", "Foo.count" and "this.count" all
		// give "count", and any other form gives "".
		Expression expr = fieldAccess.getFieldExpression();
		if (expr != null) {
			if (expr instanceof SimpleName) {
				return ((SimpleName) expr).getIdentifier();
			} else if (expr instanceof QualifiedName) {
				return ((QualifiedName) expr).getName().getIdentifier();
			} else if (expr instanceof FieldAccess) {
				return ((FieldAccess) expr).getName().getIdentifier();
			}
		}
		return "";
	}

	public String getMessage() {

		String message = "Write access to field '" + getFieldName();
		// An exact value is taken as fixed data, so the message suggests init(); anything else
		// gets the request-data warning.
		if (isStaticAssignment()) {
			message = message
					+ "' should probably moved into the init() method or done during pipelet construction.";
		} else {
			message = message
					+ "' is possibly illegal. Pipelet fields must not store request dependent data because "
					+ "they exist in the context of the pipeline.";
		}
		return message;
	}
}
