/*
 * Stand-in for the JavaScript line breakpoint type of the JSDT debug plug-in, which is not served
 * anywhere. Written from the Studio's callers (com.dralelor.studio.debug.*): they only test for this
 * type and read the breakpoint's marker (IBreakpoint.getMarker()). Breakpoints of this type only
 * exist when a JSDT debugger is installed in the running Eclipse.
 */
package org.eclipse.wst.jsdt.debug.core.breakpoints;

import org.eclipse.debug.core.model.ILineBreakpoint;

public interface IJavaScriptLineBreakpoint extends ILineBreakpoint {
}
