/*
 * Builds a drop-down menu of radio items, one for each custom search context the engine reports,
 * so the user can choose the engine's main search context, plus a last item that clears it. The
 * items are rebuilt from the engine's current state whenever the menu is shown. Picking an item
 * writes straight back to the engine singleton, and this class keeps no context of its own.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Action with a drop-down menu that allows users to select the
 * main search context.
 * 
 *  
 */
public class SetContextAction extends Action implements IViewMenu, IMenuCreator
{
	public final static String ACTION_ID = "SetContextAction";
	/**
	 * Holds the one live drop-down; getMenu replaces it after disposing the old one, and dispose
	 * releases it.
	 */
	Menu subMenu;

	/**
	 * Creates a new action to select the working context.
	 */
	public SetContextAction()
	{
		super("Select Working Context");
		setDescription("Selects a working context (such as a Site context).");
		setToolTipText("Selects a working context (such as a Site context).");
		setId(ACTION_ID);
		setMenuCreator(this);
	}

	protected void fillMenu(Menu menu)
	{
		List customContexts = BeehiveElementSearchEngine.getInstance().getCustomContexts();
		final BeehiveElementSearchContext currentSearchContext = BeehiveElementSearchEngine.getInstance().getMainSearchContext();
		// With no custom contexts, neither context items nor the separator are added, so only the
		// clear item remains.
		if (!customContexts.isEmpty())
		{
			Iterator iter = customContexts.iterator();
			while (iter.hasNext())
			{
				final BeehiveElementSearchContext context = (BeehiveElementSearchContext) iter.next();
				// Each item captures its own context as a final local, so picking it sets exactly
				// that context as the main one.
				Action action = new Action(context.toUserDescription(), IAction.AS_RADIO_BUTTON)
				{
					public void run()
					{
						BeehiveElementSearchEngine.getInstance().setMainSearchContext(context);
					}
				};
				// Uses equals to mark the entry that matches the engine's current main context;
				// with a null main context no entry is checked.
				if (context.equals(currentSearchContext))
				{
					action.setChecked(true);
				}
				ActionContributionItem item = new ActionContributionItem(action);
				// Index -1 appends the item after those already in the menu.
				item.fill(menu, -1);
			}
			Separator sep = new Separator();
			sep.fill(menu, -1);
		}

		Action action = new Action("Clear Context", IAction.AS_RADIO_BUTTON)
		{
			public void run()
			{
				BeehiveElementSearchEngine.getInstance().setMainSearchContext(null);
			}
		};

		ActionContributionItem item = new ActionContributionItem(action);
		item.fill(menu, -1);
	}

	public Menu getMenu(Menu parent)
	{
		// Only one submenu is kept, so the previous one is disposed before a new one is made for
		// the given parent.
		if (subMenu != null)
			subMenu.dispose();

		subMenu = new Menu(parent);
		subMenu.addMenuListener(new MenuAdapter()
		{
			public void menuShown(MenuEvent event)
			{
				// Existing items are disposed before refilling, so repeated showings do not pile
				// up duplicates and the checked state follows any context change made since the
				// last show.
				MenuItem[] items = ((Menu) event.widget).getItems();
				for (int i = 0; i < items.length; i++)
				{
					items[i].dispose();
				}
				fillMenu(subMenu);
			}
		});

		// Filled once here too, so the menu has items before its first show event.
		fillMenu(subMenu);

		return subMenu;
	}

	public void dispose()
	{
		if (subMenu != null)
		{
			subMenu.dispose();
			subMenu = null;
		}
	}

	public Menu getMenu(Control arg0)
	{
		return null;
	}

}
