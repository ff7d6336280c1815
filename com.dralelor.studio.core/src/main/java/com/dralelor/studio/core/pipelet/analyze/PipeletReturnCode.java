package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.java.CartridgePipeletJavaTools;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * A value the pipelet returns from execute, classified by what it returns.
 */
public class PipeletReturnCode {
	/** the constant PIPELET_NEXT */
	public static final int RETURN_CODE_NEXT = 1;
	/** the constant PIPELET_ERROR */
	public static final int RETURN_CODE_ERROR = 2;
	/** the value of PIPELET_NEXT, not written as the constant */
	public static final int RETURN_CODE_NEXT_VALUE = 3;
	/** the value of PIPELET_ERROR, not written as the constant */
	public static final int RETURN_CODE_ERROR_VALUE = 4;
	/** a value that is not known before run time */
	public static final int RETURN_CODE_UNKNOWN = 5;
	/** a constant value that is neither PIPELET_NEXT nor PIPELET_ERROR */
	public static final int RETURN_CODE_OTHER = 6;

	private PipeletAnalyzer analyzer = null;
	private Expression expression = null;
	private int returnCodeType = 0;

	public PipeletReturnCode(PipeletAnalyzer analyzer, Expression expression) {
		this.analyzer = analyzer;
		this.expression = expression;
		this.returnCodeType = classify();
	}

	public PipeletAnalyzer getAnalyzer() {
		return analyzer;
	}

	public Expression getExpression() {
		return expression;
	}

	public int getReturnCodeType() {
		return returnCodeType;
	}

	/**
	 * The constants are known by name. Other constant values are compared with the values of the
	 * two constants as declared in the pipelet's class hierarchy.
	 */
	private int classify() {
		if (expression instanceof SimpleName) {
			String name = ((SimpleName)expression).getIdentifier();
			if (name.equals(CartridgePipeletJavaTools.FIELD_NAME_RETURN_NEXT)) {
				return RETURN_CODE_NEXT;
			} else if (name.equals(CartridgePipeletJavaTools.FIELD_NAME_RETURN_ERROR)) {
				return RETURN_CODE_ERROR;
			}
		}

		Object value = expression.resolveConstantExpressionValue();
		if (value == null) {
			return RETURN_CODE_UNKNOWN;
		}

		ITypeBinding pipeletType = getDeclaringType();
		if (value.equals(getConstantValue(pipeletType, CartridgePipeletJavaTools.FIELD_NAME_RETURN_NEXT))) {
			return RETURN_CODE_NEXT_VALUE;
		} else if (value.equals(getConstantValue(pipeletType, CartridgePipeletJavaTools.FIELD_NAME_RETURN_ERROR))) {
			return RETURN_CODE_ERROR_VALUE;
		}
		return RETURN_CODE_OTHER;
	}

	private ITypeBinding getDeclaringType() {
		ASTNode node = expression;
		while (node != null) {
			if (node instanceof AbstractTypeDeclaration) {
				return ((AbstractTypeDeclaration)node).resolveBinding();
			} else if (node instanceof AnonymousClassDeclaration) {
				return ((AnonymousClassDeclaration)node).resolveBinding();
			}
			node = node.getParent();
		}
		return null;
	}

	private Object getConstantValue(ITypeBinding type, String fieldName) {
		for (ITypeBinding current = type; current != null; current = current.getSuperclass()) {
			IVariableBinding[] fields = current.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getName().equals(fieldName)) {
					return fields[i].getConstantValue();
				}
			}
		}
		return null;
	}

	public String toString() {
		return expression + " (" + returnCodeType + ")";
	}
}
