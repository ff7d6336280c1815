/*
 * Adds an "Elements Used" submenu to a context menu so the user can search for what the selected
 * element uses, in a chosen scope. selectionChanged enables the action from the current selection;
 * fillContextMenu later reads the selection again through getSelection and builds the submenu
 * inside the "group.search" group. Each entry wraps a search context: three built from the
 * element's cartridge or from all cartridges, one that first asks for a working set, and the saved
 * contexts held by the search engine singleton. Every entry is handed this action as its owner.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElement;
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

public class BeehiveElementUsagesAction extends SelectionDispatchAction implements IMenuFillMenu {

	/**
	 * Set as this action's id in the constructor.
	 */
	public static final String ACTION_ID = "BeehiveElementUsed";
	

	public BeehiveElementUsagesAction( IWorkbenchSite site ) {
		super( site );
		
		setText( "Elements Used" );
		setId( ACTION_ID );
		setToolTipText( "Search elements that are used by this element." );
	}

	@Override
	public String getGroupName() {
		// Same group as the references action, so both submenus land in one menu group.
		return "group.search";
	}

	@Override
	protected void selectionChanged( IStructuredSelection selection ) {
		// Stays false unless a non-null element passes the type check below.
		boolean found = false;
		
		if( !selection.isEmpty() )
		{
			BeehiveElement element = SelectionUtils.getBeehiveElementFromSelection( selection );
			
			if( element != null )
			{
				// Enabled only for elements implementing IReferencesBeehiveElement. An empty
				// selection or no element disables it.
				found = element instanceof IReferencesBeehiveElement;
			}
		}
		
		setEnabled( found );
	}
	
	@Override
	public void fillContextMenu( IMenuManager menu ) {
		BeehiveElement element = SelectionUtils.getBeehiveElementFromSelection( getSelection() );
		
		if( element != null )
		{
			// The fixed scopes run usage searches. Saved contexts are laid out as in the
			// references menu, with the main one first and skipped later by identity.
			MenuManager referencesMenu = new MenuManager( "Elements Used" );
			menu.appendToGroup( getGroupName(), referencesMenu );
			
			// The fixed entries are built anew on each fill, so the cartridge names always match
			// the element selected at that moment.
			referencesMenu.add( new SearchBeehiveElementUsagesAction( this, "All Cartridges", "Searches for references of the selected element in all cartridges.", BeehiveElementSearchEngine.createAllCartridgesSearchContext() ) );
			// getCartridge is used with no null check, so any element reaching this point must
			// belong to a cartridge.
			referencesMenu.add( new SearchBeehiveElementUsagesAction( this, "Cartridge '" + element.getCartridge().getIdentifyingName() + "'", "Searches for references of the selected element in the cartridges it belongs to.", BeehiveElementSearchEngine.createCartridgeSearchContext( element.getCartridge() ) ) );
			referencesMenu.add( new SearchBeehiveElementUsagesAction( this, "Cartridges that Depend on '" + element.getCartridge().getIdentifyingName() + "'", "Searches for references of the selected element in the cartridges that depend on the cartridge the element belongs to.", BeehiveElementSearchEngine.createCartridgeAndRequiredFromCartridgesSearchContext( element.getCartridge() ) ) );
			referencesMenu.add( new ReferencesInWorkingSetAction( "Working Set..", "Searches for references that belong to a working set." ) );
			
			BeehiveElementSearchEngine searchEngine = BeehiveElementSearchEngine.getInstance();
			BeehiveElementSearchContext mainSearchContext = searchEngine.getMainSearchContext();
			List<BeehiveElementSearchContext> currentContexts = searchEngine.getCustomContexts();
			
			if( mainSearchContext != null )
			{
				referencesMenu.add( new Separator() );
				
				referencesMenu.add( new SearchBeehiveElementUsagesAction( this, mainSearchContext.getDescription(), "Searches for references of element.", mainSearchContext ) );
				
				// Example: with custom contexts [A, B] and A as the main one, the size is 2, so a
				// second separator and then B are added; with only [A], nothing more follows.
				if( currentContexts.size() > 1 )
				{
					referencesMenu.add( new Separator() );
					
					for( BeehiveElementSearchContext context : currentContexts )
					{
						if( context != mainSearchContext )
							referencesMenu.add( new SearchBeehiveElementUsagesAction( this, context.getDescription(), "Searches for references of element.", context ) );
					}
				}
			}
			else if( !currentContexts.isEmpty() )
			{
				// With no main context there is one separator, then every custom context in list
				// order.
				referencesMenu.add( new Separator() );
				
				for( BeehiveElementSearchContext context : currentContexts )
					referencesMenu.add( new SearchBeehiveElementUsagesAction( this, context.getDescription(), "Searches for references element.", context ) );
			}
		}
	}

	/**
	 * Each outer action has its own inner class, so the working-set entry runs the search that
	 * belongs to that action.
	 */
	class ReferencesInWorkingSetAction extends OnWorkingSetAction {

		/**
		 * Replaced each time a working set is chosen, so it holds only the latest search action.
		 */
		SearchBeehiveElementAction referencesAction = null;
		
		
		ReferencesInWorkingSetAction( String text, String descriptionText ) {
			// The base class gets the same workbench site as the outer action.
			super( BeehiveElementUsagesAction.this.getSite() );
			setToolTipText( descriptionText );
		}
		
		@Override
		protected void handleWorkingSet( IWorkingSet workingSet ) {
			// A new context is built per chosen working set and the search runs at once.
			referencesAction = new SearchBeehiveElementUsagesAction( BeehiveElementUsagesAction.this, "", "", BeehiveElementSearchEngine.createWorkingSetSearchContext( workingSet ) );
			// run is called directly, because this action is never added to a menu.
			referencesAction.run();
		}
	}
}
