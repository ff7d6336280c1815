package com.dralelor.studio.view.action;

import com.dralelor.studio.view.BaseElementView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This action contains a sub menu to filter the scope of cartridges covered by a view.  <br/>
 * The action provides its own menu and is used as a drop down action of a
 * <code>BaseElementView</code>.
 * 
 */
public abstract class ElementViewScopeAction extends Action implements IViewMenu, IMenuCreator
{

	/**
	 * The referenced view containing this action. 
	 */
	private BaseElementView view;

	/**
	 * The contents of the sub menu. 
	 */
	protected Menu subMenu;

	/**
	 * Creates the action.
	 * @param view the referenced view where this action will be referenced inside a drop down
	 * @param name text label of the action
	 * @param description alternate form of the action name
	 */
	public ElementViewScopeAction(BaseElementView view, String name, String description)
	{
		super(name);
		this.setDescription(description);
		this.setToolTipText(description);
		this.view = view;
		// The action is its own menu creator, so it appears as a drop-down whose items come from
		// getMenu(Menu).
		this.setMenuCreator(this);
	}

	/**
	 * Gets the view this action is a part of.
	 * @return the associated beehive view
	 */
	public BaseElementView getView()
	{
		return this.view;
	}

	/**
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control parent)
	{
		// No menu is offered for a control parent. The action works only inside another menu.
		return null;
	}

	/**
	 * Creates its content menu as an item of the drop down action. 
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 * @param parent parent menu that will contain the items
	 * @return sub menu containing the content items
	 */
	public Menu getMenu(Menu parent)
	{
		// The previous submenu is disposed first, so at most one submenu per action is alive.
		if (subMenu != null)
		{
			subMenu.dispose();
		}
		subMenu = new Menu(parent);
		// Items are rebuilt each time the menu opens so they reflect the view's current scope.
		subMenu.addMenuListener(new MenuAdapter() {

			/**
			 * Clean and re-fill the content of the menu.
			 * @param e menu event
			 */
			public void menuShown(MenuEvent e)
			{
				MenuItem[] items = ((Menu) e.widget).getItems();
				for (int i = 0; i < items.length; i++)
				{
					items[i].dispose();
				}
				fillMenu(subMenu);
			}
		});
		// The initial fill gives the menu items before it is first shown.
		fillMenu(subMenu);
		return subMenu;
	}

	/**
	 * Fills the content menu with its menu items.
	 * @param menu parent menu of the content menu items
	 */
	protected abstract void fillMenu(Menu menu);

	/**
	 * Disposes this action from its resources.
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose()
	{
		// Safe to call repeatedly. The field is cleared so getMenu creates a fresh submenu.
		if (subMenu != null)
		{
			subMenu.dispose();
			subMenu = null;
		}
	}
}
