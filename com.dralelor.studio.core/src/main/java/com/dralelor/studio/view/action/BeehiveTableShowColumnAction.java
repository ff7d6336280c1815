/*
 * Drop-down action that lists every column of a table view as a checkable entry toggling that
 * column's visibility. getMenu rebuilds the entries from the view's column descriptions on each
 * request and replaces the previous SWT menu. dispose frees both the manager and the menu.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.view.BeehiveTableView;
import com.dralelor.studio.view.TableColumnDescription;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class BeehiveTableShowColumnAction extends Action implements IViewMenu, IMenuCreator {

	IMenuManager manager = null;
	BeehiveTableView beehiveTableView = null;
	Menu menu;

	
	public BeehiveTableShowColumnAction( BeehiveTableView beehiveTableView ) {
		this.beehiveTableView = beehiveTableView;

		setText( "Show Column" );
		setId("showHideColumns");
		setToolTipText("Show/Hide Columns.");
		setMenuCreator( this );
	}

	@Override
	public Menu getMenu( Control parent ) {
		// Only a menu parent gets a drop-down; a control parent yields none.
		return null;
	}

	@Override
	public Menu getMenu( Menu parent ) {
		if( manager == null )
			manager = new MenuManager();

		// the menu is rebuilt on every request, so drop the items of the previous one
		manager.removeAll();

		TableColumnDescription[] descriptions = beehiveTableView.getColumnDescriptions();

		for( int i = 0; i < descriptions.length; i++ )
        	manager.add( new ShowHideColumnAction( descriptions[i] ) );

		// The previous menu widget is disposed before a new one replaces it, so at most one is
		// held.
		if( menu != null )
			menu.dispose();
			
		menu = new Menu( parent );

		IContributionItem[] contributionItems = manager.getItems();

		for( int i = 0; i < contributionItems.length; i++ )
		{
			IContributionItem item = contributionItems[i];

			// Each action is wrapped in a new contribution item before filling, so its widget is
			// created inside the new menu, appended at the end (index -1).
			if( item instanceof ActionContributionItem )
				item = new ActionContributionItem( ((ActionContributionItem)item).getAction() );

			item.fill( menu, -1 );
		}

		return menu;
	}

	@Override
	public void dispose() {
		if( manager != null )
		{
			manager.dispose();
			// Nulling the fields makes a later getMenu build a new manager and menu instead of
			// reusing disposed ones.
			manager = null;
		}

		if( menu != null )
		{
			menu.dispose();
			menu = null;
		}
	}


	class ShowHideColumnAction extends Action {

		TableColumnDescription tableColumnDescription = null;


		ShowHideColumnAction( TableColumnDescription tableColumnDescription ) {
			this.tableColumnDescription = tableColumnDescription;

			setText( tableColumnDescription.getColumnLabel() );
        	// The check mark shows the column's visibility at the moment the menu was built.
        	setChecked( beehiveTableView.isColumnVisible( tableColumnDescription ) );
		}

		@Override
		public void run() {
			// Flips visibility, re-reads it for the check mark, then asks the view to save its
			// column widths.
			beehiveTableView.setColumnVisible( tableColumnDescription, !beehiveTableView.isColumnVisible( tableColumnDescription ) );
			setChecked( beehiveTableView.isColumnVisible( tableColumnDescription ) );
        	beehiveTableView.saveColumnWidths();
		}
	}

}
