/*
 * Base for node problems tied to one connection anchor: it stores the anchor's description beside
 * the node and severity the parent handles, and exposes it for subclass messages and attributes.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;

public class CartridgePipelineAnchorProblem extends CartridgePipelineNodeProblem
{
	private ConnectionAnchorDescription description = null;

    public CartridgePipelineAnchorProblem(CartridgePipelineNode node, int severity, ConnectionAnchorDescription description) 
    {
		super(node, severity);
		
		this.description = description;
	}


	public ConnectionAnchorDescription getDescription() 
	{
		return description;
	}

	

}
