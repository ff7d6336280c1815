/*
 * Hides every cartridge pipeline node and transition, so pipelines are listed without their
 * contents. The filter is not applied by default.
 */
package com.dralelor.studio.view.filter;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import org.eclipse.jface.viewers.Viewer;

public class SubPipelineFilter extends BeehiveViewFilter
{
	protected boolean select(Viewer viewer, Object parentElement, BeehiveElement element)
	{
		// Because the test is instanceof, subtypes such as join nodes are hidden as well.
		if( element instanceof CartridgePipelineNode || element instanceof CartridgePipelineTransition )
		{
			return false;
		}

		return true;
	}

	public String getLabel()
	{
		return "Don't expand Pipelines";
	}
}
