/*
 * Hides dictionary entries that have no owner: groups whose owner is null, and accesses in which
 * no history item has an owner. It overrides the Object-level select, so the base adapter path is
 * skipped; other elements pass.
 */
package com.dralelor.studio.view.filter;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessHistoryItem;
import com.dralelor.studio.core.dictionary.ObjectPathVariable;
import com.dralelor.studio.view.DictionaryView;

import java.util.Iterator;

import org.eclipse.jface.viewers.Viewer;

public class HideSystemDictionaryAccessesFilter extends BeehiveViewFilter
{
	protected boolean select(Viewer viewer, Object parentElement, BeehiveElement element)
	{
		return true;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if( element instanceof DictionaryView.AccessesByOwner )
		{
			// A group with a null owner is hidden, whatever accesses it holds.
			if( ((DictionaryView.AccessesByOwner) element).getOwner() != null )
			{
				return true;
			}

			return false;
		}

		if( element instanceof ObjectPathVariable )
		{
			// A variable is replaced by its access, so it falls into the access check below.
			element = (((ObjectPathVariable) element).getAccess());
		}

		if( element instanceof DictionaryAccess )
		{
			// One owned history item is enough to keep the access; an empty history hides it. Each
			// item is cast to DictionaryAccessHistoryItem.
			for( Iterator iterator = ((DictionaryAccess) element).getHistory().iterator(); iterator.hasNext(); )
			{
				Object item = iterator.next();

				if( ((DictionaryAccessHistoryItem) item).getOwner() != null )
					return true;
			}

			return false;
		}

		return true;
	}

	public String getLabel()
	{
		return "Hide Default Dictionary Entries";
	}

	public boolean isFilterProperty(Object element, String property)
	{
		return true;
	}
}
