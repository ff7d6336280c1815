/*
 * Thread operations used by variables: an id, access to the target, and per-suspend value change
 * states.
 */
package com.dralelor.studio.debug.model;

import org.eclipse.debug.core.DebugException;

public interface IBeehiveThread
{
	int getThreadId();

	int getVariableValueChangeState( BeehiveVariableValue variableValue ) throws DebugException;

	IBeehiveDebugTarget getBeehiveDebugTarget();
}
