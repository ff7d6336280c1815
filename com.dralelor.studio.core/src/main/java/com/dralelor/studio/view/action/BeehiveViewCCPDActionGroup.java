/*
 * Chooses between this group's own clipboard and delete actions and the JDT copy/paste group,
 * depending on what is selected. When every selected element adapts to a Beehive element, the
 * group's three actions, sharing the plugin clipboard, fill the context menu. For any other usable
 * selection, the JDT group fills both the action bars and the menu. The JDT group is created for
 * the same view or page and is disposed together with this group.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.dnd.BeehiveClipboard;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.ui.actions.CCPActionGroup;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.Page;

/**
 * Copy, cut, paste and delete actions group. Some of these actions works with JDT.
 */
public class BeehiveViewCCPDActionGroup extends BeehiveActionGroup {

	private CCPActionGroup jdtActionGroup = null;
	private IActionBars actionBars = null;
	

	public BeehiveViewCCPDActionGroup( IViewPart viewPart ) {
		super( viewPart );

		jdtActionGroup = new CCPActionGroup( viewPart );
		actionBars = viewPart.getViewSite().getActionBars();
	}


	public BeehiveViewCCPDActionGroup( Page page ) {
		super( page );

		jdtActionGroup = new CCPActionGroup( page );
		actionBars = page.getSite().getActionBars();
	}
	
	@Override
	public IAction[] createActions() {
		BeehiveClipboard clipboard = BeehiveClipboard.getInstance();
		
		return new SelectionDispatchAction[] {
				new CopyAction( getSite(), clipboard ),
				new PasteAction( getSite(), clipboard ),
				new DeleteAction( getSite() )
		};
	}

	public IStructuredSelection getSelection() {
		ISelection selection = getSelectionProvider().getSelection();

		// Returns null for an empty or non-structured selection, so callers treat null as nothing
		// usable selected.
		if( !selection.isEmpty() && selection instanceof IStructuredSelection  )
			return (IStructuredSelection)selection;

		return null;
	}

	public ISelectionProvider getSelectionProvider() {
		return getSite().getSelectionProvider();
	}

	@Override
	public void fillContextMenu( IMenuManager menu ) {
		boolean onlyBeehiveElements = true;
		IStructuredSelection selection = getSelection();
		
		if( selection != null )
		{
			for( Object element : selection )
			{
				// A single element that is not adaptable or has no Beehive adapter sends the whole
				// selection to JDT; a Beehive element plus a Java file gives the JDT menu.
				if( !( element instanceof IAdaptable && ((IAdaptable)element).getAdapter( BeehiveElement.class ) != null ) )
				{
					onlyBeehiveElements = false;
					break;
				}
			}
		}
		else
		{
			onlyBeehiveElements = false;
		}
			
		
		if( onlyBeehiveElements )
			super.fillContextMenu( menu );
		else if( selection != null )
		{
			// The JDT group registers its actions in the action bars before adding its menu
			// entries; a null selection adds nothing from either group.
			jdtActionGroup.fillActionBars( actionBars );
			jdtActionGroup.fillContextMenu( menu );
		}
	}
	
	@Override
	public void dispose() {
		jdtActionGroup.dispose();
		super.dispose();
	}
}
