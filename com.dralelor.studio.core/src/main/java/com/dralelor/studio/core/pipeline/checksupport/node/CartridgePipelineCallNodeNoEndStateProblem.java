/*
 * Reports that a call node's called pipeline does not return through end nodes, building the
 * message from the pipeline reference read off the node.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

/**
 * class to represent a CartridgePipelineCallNodeNoEndStateProblem
 *
 */
public class CartridgePipelineCallNodeNoEndStateProblem extends CartridgePipelineNodeProblem
{
	
	public CartridgePipelineCallNodeNoEndStateProblem(CartridgePipelineNode node, int severity)
	{
		super(node, severity);
	}
	
	
	public String getMessage()
	{
		// Only a call node works here, since the cast throws ClassCastException for other node
		// types.
		return new StringBuilder("Pipeline '").append(((CartridgePipelineCallNode)getPipelineNode()).getPipelineRef()).append(" does not return in end nodes").toString();
	}
	
	
}
