/*
 * Hides default-successor pipeline transitions that carry no transaction control, and is applied
 * by default. Every other element passes.
 */
package com.dralelor.studio.view.filter;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import org.eclipse.jface.viewers.Viewer;

public class PipelineTransitionNodeFilter extends BeehiveViewFilter
{
	protected boolean select(Viewer viewer, Object parentElement, BeehiveElement obj)
	{
		if( obj instanceof CartridgePipelineTransition )
		{
			CartridgePipelineTransition trs = (CartridgePipelineTransition) obj;

			// Both conditions are needed to hide a transition: a default successor with a
			// non-empty transaction control stays visible.
			if( trs.isDefaultSuccessor() )
			{
				// The null check comes first, so length() is never called on null.
				if( trs.getDTransition().getTransactionControl() == null || trs.getDTransition().getTransactionControl().length() == 0 )
				{
					return false;
				}
			}
		}

		return true;
	}

	public String getLabel()
	{
		return "Hide Simple Pipeline Transitions";
	}

	public boolean isAppliedAsDefault()
	{
		return true;
	}

}
