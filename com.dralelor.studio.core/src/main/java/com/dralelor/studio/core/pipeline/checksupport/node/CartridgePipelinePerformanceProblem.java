package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;

/**
 * Problem indicating an error with repeated calls to the same pipelet with the
 * same configuration properties and key mappings
 */
public class CartridgePipelinePerformanceProblem extends
		CartridgePipelineNodeProblem
{

	/**
	 * Instantiates a new cartridge pipeline performance node problem.
	 * 
	 * @param pipeletNode
	 *            the pipelet node
	 * @param severity
	 *            the severity
	 */
	public CartridgePipelinePerformanceProblem(
			CartridgePipelinePipeletNode pipeletNode, int severity)
	{
		super(pipeletNode, severity);
	}

	public String getMessage()
	{
		// The message dereferences getPipelet() without a null check, so this problem must only be
		// built for a node whose pipelet resolved.
		return "Pipelet " + getPipeletNode().getPipelet().getPipeletName()
				+ " used repeatedly with the same configuration and key mappings";
	}

	/**
	 * @return the {@link CartridgePipelinePipeletNode} this problem refers to
	 */
	public CartridgePipelinePipeletNode getPipeletNode()
	{
		// The constructor only accepts a pipelet node, so this cast holds as long as the element
		// handed to super is the one returned here.
		return (CartridgePipelinePipeletNode) getBeehiveElement();
	}
}
