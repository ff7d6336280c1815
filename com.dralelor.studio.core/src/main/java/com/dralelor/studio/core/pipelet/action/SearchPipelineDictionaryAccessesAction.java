/*
 * Action delegate that searches for pipeline dictionary accesses of the selected pipelets or
 * dictionary properties. run collects each selected element and maps every pipelet, and every
 * property flagged as a dictionary property, to its pipelet. It also decides whether the search is
 * limited to a single property name. When at least one pipelet was found, it brings up the search
 * result view and runs a DictionaryAccessSearchOperation in a cancellable progress dialog on the
 * UI thread.
 */
package com.dralelor.studio.core.pipelet.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementActionDelegate;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.search.DictionaryAccessSearchOperation;
import com.dralelor.studio.util.SelectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.search.ui.SearchUI;

public class SearchPipelineDictionaryAccessesAction extends BeehiveElementActionDelegate
{

	@Override
	public void run(IAction action)
	{
		// The selection is read from the part's selection provider at run time rather than from a
		// stored selection.
		final ISelectionProvider selectionProvider = getTargetPart().getSite().getSelectionProvider();
		final Set<BeehiveElement> selectedElements = SelectionUtils.getAllBeehiveElementsFromSelection(selectionProvider.getSelection());

		final List<CartridgePipelet> pipelets = new ArrayList();
		// Only one property name is kept. With several different property names or a pipelet
		// selected, the whole pipelets are searched.
		String propName = null;
		boolean wholePipelets = false;

		for (BeehiveElement el : selectedElements)
		{
			CartridgePipelet pipelet = null;
			// Selecting any pipelet widens the search to whole pipelets, even if dictionary
			// properties were selected as well.
			if (el instanceof CartridgePipelet)
			{
				// this is the case on Pipelet selection
				pipelet = (CartridgePipelet) el;
				wholePipelets = true;
			}
			else if (el instanceof CartridgePipeletProperty)
			{
				CartridgePipeletProperty prop = (CartridgePipeletProperty) el;
				// Only properties with FLAG_TYPE_DICTIONARY set contribute. Other properties are
				// ignored.
				if ((prop.getPropertyStatus() & CartridgePipeletProperty.FLAG_TYPE_DICTIONARY) != 0)
				{
					// this is the case on Property selection
					pipelet = prop.getPipelet();
					// Example: selecting properties "a" and "b" sets wholePipelets; selecting "a"
					// in two pipelets keeps propName "a" and searches only that name in both.
					if (propName != null && !propName.equals(prop.getIdentifyingName()))
					{
						wholePipelets = true;
					}
					propName = prop.getIdentifyingName();
				}
			}
			if (pipelet != null)
			{
				// Pipelets are added once per element with no deduplication, so two properties of
				// one pipelet add it twice.
				pipelets.add(pipelet);
			}
		}

		// Nothing happens when no pipelet or dictionary property was selected.
		if (!pipelets.isEmpty())
		{
			// Activate element search view
			SearchUI.activateSearchResultView();

			try
			{
				// fork=false runs the operation on the UI thread and cancelable=true lets the user
				// stop it; a null name means the whole pipelets are searched.
				new ProgressMonitorDialog(getTargetPart().getSite().getShell()).run(false, true,
						new DictionaryAccessSearchOperation(pipelets, wholePipelets ? null : propName));
			}
			catch (InvocationTargetException e)
			{
				// Failures inside the operation arrive wrapped in InvocationTargetException and
				// are only logged.
				BeehivePlugin.log(e);
			}
			catch (InterruptedException e)
			{
				// ignore
			}
		}
	}

}
