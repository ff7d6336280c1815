/*
 * Reports a call node without a default out transition; it only passes node and severity to the
 * parent and returns a fixed message.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

/**
 * class to represent a CartridgePipelineCallNodeNeedsDefaultConnectorProblem
 *
 */
public class CartridgePipelineCallNodeNeedsDefaultConnectorProblem extends CartridgePipelineNodeProblem
{
	
	
	public CartridgePipelineCallNodeNeedsDefaultConnectorProblem(CartridgePipelineNode node, int severity)
	{
		super(node, severity);
	}
	
	
	public String getMessage()
	{
		return "The call node needs a default out transition";
	}
	
	
}
