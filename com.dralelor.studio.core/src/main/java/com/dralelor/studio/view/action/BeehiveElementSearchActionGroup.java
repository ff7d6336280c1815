/*
 * Supplies three selection-dispatching search actions, all bound to this group's site and built
 * anew on each createActions call.
 */
package com.dralelor.studio.view.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchSite;

/**
 * This group contains all search actions about cartridge elements.
 */
public class BeehiveElementSearchActionGroup extends BeehiveActionGroup {
	
	public BeehiveElementSearchActionGroup( IWorkbenchSite site ) {
		super( site );
	}

	@Override
	public IAction[] createActions() {
		return new SelectionDispatchAction[] {
				new BeehiveElementReferencesAction( getSite() ),
				new SimilarBeehiveElementAction( getSite() ),
				new BeehiveElementUsagesAction( getSite() )
		};
	}
}
