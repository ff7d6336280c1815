/*
 * Joins the workbench adapter and the quick info provider into one type and adds no members.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.common.ui.views.quickinfo.IQuickInfoProvider;

import org.eclipse.ui.model.IWorkbenchAdapter;

public interface IWorkbenchAdapterExtension extends IWorkbenchAdapter, IQuickInfoProvider {

	//Empty marker interface.
	
}
