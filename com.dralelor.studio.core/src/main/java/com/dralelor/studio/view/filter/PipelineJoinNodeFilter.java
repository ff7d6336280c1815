/*
 * Hides cartridge pipeline join nodes and is applied by default; every other element passes.
 */
package com.dralelor.studio.view.filter;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;

import org.eclipse.jface.viewers.Viewer;

public class PipelineJoinNodeFilter extends BeehiveViewFilter
{
	protected boolean select(Viewer viewer, Object parentElement, BeehiveElement obj)
	{
		// Because the test is instanceof, subclasses of the join node type are hidden too.
		if( obj instanceof CartridgePipelineJoinNode )
		{
			return false;
		}

		return true;
	}

	public String getLabel()
	{
		return "Hide Pipeline Join Nodes";
	}

	public boolean isAppliedAsDefault()
	{
		return true;
	}
}
