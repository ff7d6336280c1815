/*
 * Target operations the model uses: the remote debugger, the breakpoints that caused the current
 * suspend, and a suspend counter.
 */
package com.dralelor.studio.debug.model;

import com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger;

import org.eclipse.debug.core.model.IBreakpoint;

public interface IBeehiveDebugTarget
{

	void incrementSuspendCount();

	IRemoteBeehiveServerDebugger getDebugger();

	IBreakpoint[] getSuspendCausingBreakpoints();

	int getSuspendCount();

}
