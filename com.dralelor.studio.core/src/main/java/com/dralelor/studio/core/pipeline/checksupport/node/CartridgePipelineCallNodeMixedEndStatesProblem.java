/*
 * Reports that a call node's called pipeline returns both through end nodes and in an interaction,
 * naming that pipeline by its reference.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

/**
 * class to represent a CartridgePipelineCallNodeMixedEndStatesProblem
 *
 */
public class CartridgePipelineCallNodeMixedEndStatesProblem extends CartridgePipelineNodeProblem
{
	
	public CartridgePipelineCallNodeMixedEndStatesProblem(CartridgePipelineNode node, int severity)
	{
		super(node, severity);
	}
	
	
	public String getMessage()
	{
		// The cast requires a call node; any other node throws ClassCastException when the message
		// is built.
		return new StringBuilder("Pipeline '").append(((CartridgePipelineCallNode)getPipelineNode()).getPipelineRef()).append(" does return in end nodes as well as in an interaction").toString();
	}
	
	
}
