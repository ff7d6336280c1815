/*
 * Contributes a "References" context-menu entry for the selected Beehive element. The entry is
 * enabled only when the element's metadata lists referrers, or, for a container, when one of its
 * children's metadata does. fillContextMenu reads the current selection again and builds a submenu
 * in the search group. Its fixed entries search all cartridges, the element's own cartridge, the
 * cartridges depending on it, or a chosen working set, and further entries come from the search
 * engine's main and custom contexts. Every submenu action gets this action as its owner, and the
 * working-set entry reaches the site through the enclosing instance.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementContainer;
import com.dralelor.studio.core.common.extensionpoint.BElement;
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
 * This action fills the context menu by cartridges and cartridge dependencies of the selected
 * element. These cartridges can then be selected to search the selected element in cartridges.
 */
public class BeehiveElementReferencesAction extends SelectionDispatchAction implements IMenuFillMenu {

	public static final String ACTION_ID = "BeehiveElementReferences";
	

	public BeehiveElementReferencesAction( IWorkbenchSite site ) {
		super( site );
		
		setText( "References" );
		setId( ACTION_ID );
		setToolTipText( "Search references of the selected element." );
	}

	@Override
	public String getGroupName() {
		return "group.search";
	}

	@Override
	protected void selectionChanged( IStructuredSelection selection ) {
		// The action stays disabled unless one of the checks below finds a referrer, so an empty
		// selection, a selection without a Beehive element, or missing metadata all leave it
		// disabled.
		boolean found = false;
		
		if( !selection.isEmpty() )
		{
			BeehiveElement element = SelectionUtils.getBeehiveElementFromSelection( selection );
			
			if( element != null )
			{
				BElement metaData = element.getMetaData();
				
				if( metaData != null && !metaData.getReferencedBy().isEmpty() )
					found = true;
				
				// Children are checked only when the element itself has no referrers and is a
				// container; a non-container element whose own metadata lists no referrers stays
				// disabled, whatever its metadata's children hold.
				if( !found && metaData != null && element instanceof IBeehiveElementContainer )
				{
					for( BElement child : metaData.getChildren() )
					{
						if( !child.getReferencedBy().isEmpty() )
						{
							found = true;
							break;
						}
					}
				}
			}
		}
		
		setEnabled( found );
	}
	
	@Override
	public void fillContextMenu( IMenuManager menu ) {
		// Nothing is added when the selection holds no Beehive element, so the submenu appears
		// only for such selections.
		BeehiveElement element = SelectionUtils.getBeehiveElementFromSelection( getSelection() );
		
		if( element != null )
		{
			MenuManager referencesMenu = new MenuManager( "References" );
			// The submenu goes into the group named by getGroupName, so the passed menu must
			// already define that group.
			menu.appendToGroup( getGroupName(), referencesMenu );
			
			
			referencesMenu.add( new SearchBeehiveElementReferencesAction( this, "All Cartridges", "Searches for references of the selected element in all cartridges.", BeehiveElementSearchEngine.createAllCartridgesSearchContext() ) );
			referencesMenu.add( new SearchBeehiveElementReferencesAction( this, "Cartridge '" + element.getCartridge().getIdentifyingName() + "'", "Searches for references of the selected element in the cartridges it belongs to.", BeehiveElementSearchEngine.createCartridgeSearchContext( element.getCartridge() ) ) );
			referencesMenu.add( new SearchBeehiveElementReferencesAction( this, "Cartridges that Depend on '" + element.getCartridge().getIdentifyingName() + "'", "Searches for references of the selected element in the cartridges that depend on the cartridge the element belongs to.", BeehiveElementSearchEngine.createCartridgeAndRequiredFromCartridgesSearchContext( element.getCartridge() ) ) );
			referencesMenu.add( new ReferencesInWorkingSetAction( "Working Set..", "Searches for references that belong to a working set." ) );
			
			
			BeehiveElementSearchEngine searchEngine = BeehiveElementSearchEngine.getInstance();
			BeehiveElementSearchContext mainSearchContext = searchEngine.getMainSearchContext();
			List<BeehiveElementSearchContext> currentContexts = searchEngine.getCustomContexts();
			
			
			// Example with main context M and custom contexts [A, M]: a separator and M are added,
			// then, since there are two custom contexts, a second separator and A. M is skipped in
			// the loop because contexts are compared by identity. With custom contexts [M] alone,
			// only M is shown.
			if( mainSearchContext != null )
			{
				referencesMenu.add( new Separator() );
				
				referencesMenu.add( new SearchSimilarBeehiveElementAction( this, mainSearchContext.getDescription(), "Searches for similar elements.", mainSearchContext ) );
				
				if( currentContexts.size() > 1 )
				{
					referencesMenu.add( new Separator() );
					
					for( BeehiveElementSearchContext context : currentContexts )
					{
						if( context != mainSearchContext )
							referencesMenu.add( new SearchSimilarBeehiveElementAction( this, context.getDescription(), "Searches for similar elements.", context ) );
					}
				}
			}
			else if( !currentContexts.isEmpty() )
			{
				// With no main context, every custom context is listed after a single separator;
				// with none at all, the submenu ends after the working-set entry.
				referencesMenu.add( new Separator() );
				
				for( BeehiveElementSearchContext context : currentContexts )
					referencesMenu.add( new SearchSimilarBeehiveElementAction( this, context.getDescription(), "Searches for similar elements.", context ) );
			}
		}
	}
	

	class ReferencesInWorkingSetAction extends OnWorkingSetAction {

		/**
		 * Holds the search action created for the most recent working-set choice and is replaced
		 * on each choice.
		 */
		SearchBeehiveElementAction referencesAction = null;
		
		
		ReferencesInWorkingSetAction( String text, String descriptionText ) {
			super( BeehiveElementReferencesAction.this.getSite() );
			setToolTipText( descriptionText );
		}
		
		@Override
		protected void handleWorkingSet( IWorkingSet workingSet ) {
			// The context is built from the working set just picked and the search runs at once,
			// so this action never shows a label or tooltip.
			referencesAction = new SearchBeehiveElementReferencesAction( BeehiveElementReferencesAction.this, "", "", BeehiveElementSearchEngine.createWorkingSetSearchContext( workingSet ) );
			referencesAction.run();
		}
	}
}
