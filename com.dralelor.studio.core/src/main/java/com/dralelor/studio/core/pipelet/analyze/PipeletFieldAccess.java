package com.dralelor.studio.core.pipelet.analyze;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.PostfixExpression;

/**
 * A write to a pipelet field found by the FieldAccessVisitor: an assignment or a postfix update.
 */
public class PipeletFieldAccess {
	private PipeletAnalyzer analyzer = null;
	private Expression expression = null;

	public PipeletFieldAccess(PipeletAnalyzer analyzer, Expression expression) {
		this.analyzer = analyzer;
		this.expression = expression;
	}

	public PipeletAnalyzer getAnalyzer() {
		return analyzer;
	}

	/**
	 * The whole write, e.g. "count = 0" or "count++".
	 */
	public Expression getExpression() {
		return expression;
	}

	/**
	 * The written field as it appears in the write: the left-hand side of an assignment, the
	 * operand of a postfix update.
	 */
	public Expression getFieldExpression() {
		if (expression instanceof Assignment) {
			return ((Assignment)expression).getLeftHandSide();
		} else if (expression instanceof PostfixExpression) {
			return ((PostfixExpression)expression).getOperand();
		}
		return null;
	}

	public String toString() {
		return String.valueOf(expression);
	}
}
