/*
 * Builds one toggle action for each optional feature the view reports as supported, so a view
 * supporting none gets an empty array. fillActionBars wraps the inherited contributions: a toolbar
 * separator goes before them and a menu separator after them.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.view.BeehiveView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;

/**
 * Defines navigational action group for the Beehive views.
 */
public class BeehiveViewNavigationActionGroup extends BeehiveViewActionGroup {

	public BeehiveViewNavigationActionGroup( BeehiveView beehiveView ) {
		super( beehiveView );
	}

	@Override
	public IAction[] createActions() {
		List<Action> actions = new ArrayList<Action>( 3 );
		
		if( getBeehiveView().supportsLinkWithEditor() )
			actions.add( new ToggleLinkingAction( getBeehiveView() ) );
		
		if( getBeehiveView().supportsDescriptionArea() )
			actions.add( new ShowDescriptionAreaAction( getBeehiveView() ) );
		
		if( getBeehiveView().supportsResourcesArea() )
			actions.add( new ShowResourcePartAction( getBeehiveView() ) );
		
		return actions.toArray( new Action[0] );
	}

	@Override
	public void fillActionBars( IActionBars actionBars ) {
		// Order matters: this separator precedes the actions the superclass adds, while the menu
		// separator is added only after them.
		actionBars.getToolBarManager().add( new Separator() );
		super.fillActionBars( actionBars );
		actionBars.getMenuManager().add( new Separator() );
	}
}
