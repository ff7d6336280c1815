/*
 * Callback that receives both the previous and the new IMethod when a change is reported.
 */
package com.dralelor.studio.wizard.pipelet;

import org.eclipse.jdt.core.IMethod;

public interface IToInvokeMethodChangedListener
{

	public void methodChanged(IMethod oldMethod, IMethod newMethod);
	
}
