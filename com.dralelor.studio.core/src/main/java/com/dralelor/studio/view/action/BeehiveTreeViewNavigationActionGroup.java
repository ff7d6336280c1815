/*
 * Extends the general view navigation actions with a collapse-all action for tree views. The
 * inherited toggles keep their order and collapse-all is appended last; the cast holds since the
 * constructor takes a tree view.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.view.BeehiveTreeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Defines navigational action group for the Beehive tree view.
 */
public class BeehiveTreeViewNavigationActionGroup extends BeehiveViewNavigationActionGroup {

	public BeehiveTreeViewNavigationActionGroup( BeehiveTreeView beehiveView ) {
		super( beehiveView );
	}

	@Override
	public IAction[] createActions() {
		List<IAction> actions = new ArrayList<IAction>( Arrays.asList( super.createActions() ) );
		actions.add( new CollapseAllAction( (BeehiveTreeView)getBeehiveView() ) );
		
		return actions.toArray( new Action[0] );
	}

}
