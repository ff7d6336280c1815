/*
 * Supplies four selection-dispatching actions for a view site, created anew on each createActions
 * call and all tied to that site.
 */
package com.dralelor.studio.view.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Defines default action group for views.
 */
public class BeehiveViewDefaultActionGroup extends BeehiveActionGroup {

	public BeehiveViewDefaultActionGroup( IWorkbenchSite site ) {
		super( site );
	}

	@Override
	public IAction[] createActions() {
		return new SelectionDispatchAction[] {
				new NewElementAction( getSite() ),
				new RefreshAction( getSite() ),
				new OpenReferencedAction( getSite() ),
				new ShowPropertiesAction( getSite() )
		};
	}
}
