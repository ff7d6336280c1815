/*
 * Hides dictionary entries that write, the mirror image of the read filter, and is not applied by
 * default. It overrides the Object-level select, so adapters are never consulted and the
 * BeehiveElement overload always passes. Groups, accesses and object path variables are checked.
 */
package com.dralelor.studio.view.filter;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.ObjectPathVariable;
import com.dralelor.studio.view.DictionaryView;

import org.eclipse.jface.viewers.Viewer;

public class HideDictionaryWriteAccessesFilter extends BeehiveViewFilter
{
	protected boolean select(Viewer viewer, Object parentElement, BeehiveElement element)
	{
		return true;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if( element instanceof DictionaryView.AccessesByOwner )
		{
			// A group with writes but no reads is hidden, for example writes=true and reads=false
			// gives false; a group with both stays, and so does a group with no writes.
			if( ((DictionaryView.AccessesByOwner) element).hasWriteAccesses() )
			{
				return ((DictionaryView.AccessesByOwner) element).hasReadAccesses();
			}

			return true;
		}
		else if( element instanceof DictionaryAccess )
		{
			return !((DictionaryAccess) element).isWriteAccess();
		}

		if( element instanceof ObjectPathVariable )
		{
			// The variable's access must be non-null here, because it is dereferenced directly.
			return !((ObjectPathVariable) element).getAccess().isWriteAccess();
		}

		return true;
	}

	public String getLabel()
	{
		return "Hide Write Accesses";
	}

	public boolean isFilterProperty(Object element, String property)
	{
		return true;
	}

	public boolean isAppliedAsDefault()
	{
		return false;
	}
}
