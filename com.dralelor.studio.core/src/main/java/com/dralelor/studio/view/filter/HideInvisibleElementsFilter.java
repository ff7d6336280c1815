/*
 * Hides elements whose visibility status, as reported by the context manager, is invisible.
 * Because the filter depends on the context, it is applied again whenever the main search context
 * changes.
 */
package com.dralelor.studio.view.filter;

import com.dralelor.studio.core.common.BeehiveContextManager;
import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.viewers.Viewer;

public class HideInvisibleElementsFilter extends ContextDependendFilter
{
	public String getLabel()
	{
		return "Hide Invisible Elements";
	}

	protected boolean doSelect(Viewer viewer, Object parentElement, BeehiveElement workCopy)
	{
		// Every other status passes, including overridden.
		if( BeehiveContextManager.STATUS_INVISIBLE == BeehiveContextManager.getInstance().getVisibilityStatus(workCopy) )
		{
			return false;
		}

		return true;
	}
}
