/*
 * Lets a handler supply extra "new" actions for a parent element within a workbench site.
 */
package com.dralelor.studio.core.common;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchSite;

public interface INewElementHandler {

	public IAction[] getExtraNewActions(IWorkbenchSite site, BeehiveElement parent);

}
