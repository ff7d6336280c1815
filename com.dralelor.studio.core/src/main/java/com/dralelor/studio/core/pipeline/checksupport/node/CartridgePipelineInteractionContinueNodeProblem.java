/*
 * Reports a problem on an interaction-continue node with caller-supplied message text returned
 * unchanged, while node and severity go to the parent.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

/**
 * class to represent a CartridgePipelineInteractionContinueNodeProblem
 *
 */
public class CartridgePipelineInteractionContinueNodeProblem extends CartridgePipelineNodeProblem
{
	
	/**
	 * message for this.
	 */
	private String message;
	
	/**
	 * @param node, severity, message
	 */
	public CartridgePipelineInteractionContinueNodeProblem(CartridgePipelineNode node, int severity, String message)
	{
		super(node, severity);
		this.message = message;
	}
	
	
	public String getMessage()
	{
		// Returns whatever text was passed in, including null.
		return this.message;
	}
	
	
}
