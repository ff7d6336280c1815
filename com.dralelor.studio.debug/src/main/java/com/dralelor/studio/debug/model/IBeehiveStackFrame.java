/*
 * Stack frame operations the model uses: building variables, evaluating expressions, fetching a
 * value's child variables, and reaching the frame's thread, target and element.
 */
package com.dralelor.studio.debug.model;

import com.dralelor.studio.core.common.BeehiveElement;

public interface IBeehiveStackFrame
{
	void createVariables();

	IBeehiveDebugTarget getBeehiveDebugTarget();

	boolean isSuspended();

	void evaluateExpression( BeehiveExpression beehiveExpression );

	IBeehiveThread getBeehiveThread();

	BeehiveVariable[] getChildren( BeehiveVariableValue beehiveVariableValue );

	BeehiveElement getBeehiveElement();
}
