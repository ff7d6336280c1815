/*
 * Opens the marker of the single entry selected in the search result view. `show` resolves the
 * marker's `BeehiveElement`, falling back to the marker's resource, and opens an editor for it. It
 * then positions the editor via `IGotoMarker`, else selects the element via `IBeehiveEditor`, else
 * selects it in the cartridge view. Core failures, including a `PartInitException` from
 * `showView`, end in an error dialog.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.ui.editorsupport.IBeehiveEditor;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.BeehiveView;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.search.ui.ISearchResultViewEntry;
import org.eclipse.search.ui.SearchUI;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IGotoMarker;

/**
 * The default 'show' functionality for results triggered by Search is implemented here.
 */
public class GotoSearchMarkerAction extends Action
{

	@Override
	public void run()
	{
		// Nothing happens unless the selection yields a single search result entry.
		Object selectedElement = SelectionUtils.getSingleElement(SearchUI.getSearchResultView().getSelection());
		if (selectedElement instanceof ISearchResultViewEntry)
		{
			ISearchResultViewEntry entry = (ISearchResultViewEntry) selectedElement;
			try
			{
				show(entry.getSelectedMarker());
			}
			catch (CoreException e)
			{
				ErrorDialog.openError(BeehivePlugin.getActiveWorkbenchShell(), "Open", "Unable to open element in editor.", e
						.getStatus());
			}
		}
	}

	/**
	 * Show given marker in the editor.
	 * 
	 * @param marker
	 * @exception CoreException
	 */
	protected void show(IMarker marker) throws CoreException
	{
		BeehiveElement element = BeehiveMarkerManager.getBeehiveElement(marker);
		// The element is preferred over the resource; with neither, nothing is opened.
		Object bestFile = element != null ? element : marker.getResource();
		if (bestFile != null)
		{
			IEditorPart editor = EditorUtility.openInEditor(bestFile);
			// `IGotoMarker` is tried first, even when the editor also implements `IBeehiveEditor`.
			if (editor instanceof IGotoMarker)
			{
				IGotoMarker gotoMarker = (IGotoMarker) editor;
				gotoMarker.gotoMarker(marker);
			}
			else if (editor instanceof IBeehiveEditor)
			{
				IBeehiveEditor offersElement = (IBeehiveEditor) editor;
				offersElement.selectBeehiveElement(element);
			}
			else if (element != null)
			{
				// fallback solution - select element in CartridgeView, if the above fails
				BeehiveView view = (BeehiveView) BeehivePlugin.getActivePage().showView(
						"com.dralelor.studio.ui.views.cartridgeView");
				// The view is reached only when an element was resolved and the editor supports
				// neither interface.
				if (view != null)
				{
					view.selectBeehiveElement(element);
				}
			}
		}
	}

}
