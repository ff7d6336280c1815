/*
 * Offers "Similar Elements" only when exactly one selected item resolves to an element whose
 * property-source extension lists main similarity descriptors. On context-menu fill it builds a
 * submenu of search entries, one for each scope: all cartridges, the element's cartridge,
 * cartridges depending on it, and a working set picked at run time. After these come the engine's
 * main context and its custom contexts. Each entry is a SearchSimilarBeehiveElementAction built
 * from this action and a search context.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IPropertySourceExtension;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.util.SelectionUtils;

import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkingSet;

/**
 * Action that offers searches for elements similar to the Beehive element selected in the view.
 */
public class SimilarBeehiveElementAction extends SelectionDispatchAction implements IMenuFillMenu
{
	/**
	 * Extended ID for the action.
	 */
	public static final String ACTION_ID = "SimilarBeehiveElement";


	/**
	 * Creates a new similar elements action for the view.
	 * 
	 * @param site
	 *            the workbench site
	 */
	public SimilarBeehiveElementAction(IWorkbenchSite site)
	{
		super(site);
		setText("Similar Elements");
		setId(ACTION_ID);
		setToolTipText("Searches for elements that are similar to the selected element.");
	}

	/**
	 * @see IMenuGroup#getGroupName()
	 */
	public String getGroupName()
	{
		return "group.search";
	}

	/**
	 * Enablement needs every step to pass: one selected item, a beehive element resolved from it,
	 * an extension adapter for that element, and a non-null, non-empty list of main similar
	 * descriptors. Two selected items, or an adapter returning an empty list, both leave the
	 * action disabled.
	 */
	protected void selectionChanged(IStructuredSelection selection)
	{
		boolean enabled = false;

		if (1 == selection.size())
		{
			BeehiveElement searchedForElement = SelectionUtils.getBeehiveElementFromSelection(selection);
			if (searchedForElement != null)
			{
				IPropertySourceExtension pse = AdapterTool.getPropertySourceExtensionAdapter(searchedForElement);
				if (pse != null)
				{
					List propDescriptors = pse.getMainSimilarPropertyDescriptors();
					if ((propDescriptors != null) && (!propDescriptors.isEmpty()))
					{

						// Elements without similarity descriptors cannot be searched for.
						enabled = true;
					}
				}
			}
		}

		setEnabled(enabled);
	}

	public void fillContextMenu(IMenuManager menu)
	{
		// The element is resolved again from the current selection; if none resolves, no submenu
		// is added at all.
		BeehiveElement searchedForElement = SelectionUtils.getBeehiveElementFromSelection(this.getSelection());

		if (searchedForElement != null)
		{

			MenuManager virtualReferencesMenu = new MenuManager("Similar Elements"); //$NON-NLS-1$
			// The submenu is appended to the group named by getGroupName, and JFace's
			// appendToGroup fails when the host menu has no group of that name.
			menu.appendToGroup(getGroupName(), virtualReferencesMenu);

			virtualReferencesMenu.add(new SearchSimilarBeehiveElementAction(
					this,
					"All Cartridges", //$NON-NLS-1$
					"Searches in all cartridges for elements that are similar to the selected element.", //$NON-NLS-1$
					BeehiveElementSearchEngine.createAllCartridgesSearchContext()));

			// The element's cartridge gives both the label text and the search context, so the
			// element must belong to a cartridge here.
			virtualReferencesMenu.add(new SearchSimilarBeehiveElementAction(
					this,
					"Cartridge '" + searchedForElement.getCartridge().getIdentifyingName() + "'", //$NON-NLS-1$
					"Searches in the cartridge the selected element belongs to for elements that are similar to the selected element.", //$NON-NLS-1$
					BeehiveElementSearchEngine.createCartridgeSearchContext(searchedForElement.getCartridge())));

			virtualReferencesMenu.add(new SearchSimilarBeehiveElementAction(
					this,
					"Cartridges that Depend on '" + searchedForElement.getCartridge().getIdentifyingName() + "'", //$NON-NLS-1$
					"Searches in cartridges that depend on the cartridge the selected element belongs to for elements that are similar to the selected element.", //$NON-NLS-1$
					BeehiveElementSearchEngine.createCartridgeAndRequiredFromCartridgesSearchContext(searchedForElement.getCartridge())));

			// The working-set entry builds its search context only after the user picks a set.
			virtualReferencesMenu.add(new ReferencesInWorkingSetAction(
					"Working Set..", //$NON-NLS-1$
					"Searches in a working set for elements that are similar to the selected element."));
			
			// Add actions for custom contexts
			BeehiveElementSearchEngine engine = BeehiveElementSearchEngine.getInstance();
			// The main and custom contexts are read from the engine singleton on every fill, so
			// changes made through the context drop-down appear the next time the menu opens.
			BeehiveElementSearchContext mainContext = engine.getMainSearchContext();
			List<BeehiveElementSearchContext> additionalContexts = engine.getCustomContexts();
			// With a main context, it gets its own entry after a separator. Custom contexts follow
			// only when there are more than one, and the main one is skipped by identity. For
			// example, custom contexts [A, B] with main A give entries A, then B; a single custom
			// context adds nothing more.
			if ( mainContext != null )
			{
				virtualReferencesMenu.add( new Separator());
				
				virtualReferencesMenu.add( new SearchSimilarBeehiveElementAction( 
						this, 
						mainContext.getDescription(), 
						"Searches for similar elements.", 
						mainContext));
				
				if ( additionalContexts.size() > 1 ) 
				{
					virtualReferencesMenu.add(new Separator());					
					for ( BeehiveElementSearchContext aBehEleSearchContext : additionalContexts ) 
					{
						// don't show the main context twice
						if ( aBehEleSearchContext == mainContext ) {
							continue;
						}
						
						virtualReferencesMenu.add( new SearchSimilarBeehiveElementAction(
								this, 
								aBehEleSearchContext.getDescription(), 
								"Searches for similar elements.", 
								aBehEleSearchContext));
					}
				}
			}
			else if ( ! additionalContexts.isEmpty()) 
			{				
				// Without a main context, every custom context is listed after a single separator.
				virtualReferencesMenu.add( new Separator());
				
				for ( BeehiveElementSearchContext aBehEleSearchContext : additionalContexts ) 
				{
					virtualReferencesMenu.add(new SearchSimilarBeehiveElementAction(this, 
							aBehEleSearchContext.getDescription(), 
							"Searches for similar elements.", 
							aBehEleSearchContext));
				}				
			}
		}
	}

	/**
	 * Runs a similar-element search over the working set passed to handleWorkingSet, on the outer
	 * action's site.
	 */
	class ReferencesInWorkingSetAction extends OnWorkingSetAction
	{
		SearchBeehiveElementAction referencesAction = null;

		ReferencesInWorkingSetAction(String text, String description)
		{
			super(SimilarBeehiveElementAction.this.getSite());
			setToolTipText(description);
		}

		/**
		 * A fresh search action is built for each chosen working set and run at once. It is not
		 * added to any menu, so its empty label and description go unused; the last one built
		 * stays in referencesAction.
		 */
		protected void handleWorkingSet(IWorkingSet workingSet)
		{
			referencesAction = new SearchSimilarBeehiveElementAction(
					SimilarBeehiveElementAction.this,
					"",
					"",
					BeehiveElementSearchEngine.createWorkingSetSearchContext(workingSet));
			referencesAction.run();
		}
	}
}
