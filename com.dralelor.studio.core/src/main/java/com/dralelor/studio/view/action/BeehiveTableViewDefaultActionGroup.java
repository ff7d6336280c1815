/*
 * Gives the table view one action, the column show/hide drop-down; the cast holds because the
 * constructor accepts only a table view.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.view.BeehiveTableView;

import org.eclipse.jface.action.IAction;

/**
 * Defines action group for the Beehive table view.
 */
public class BeehiveTableViewDefaultActionGroup extends BeehiveViewActionGroup {

	public BeehiveTableViewDefaultActionGroup( BeehiveTableView beehiveView ) {
		super( beehiveView );
	}

	@Override
	public IAction[] createActions() {
		return new IAction[] {
			new BeehiveTableShowColumnAction( (BeehiveTableView)getBeehiveView() )
		};
	}
}
