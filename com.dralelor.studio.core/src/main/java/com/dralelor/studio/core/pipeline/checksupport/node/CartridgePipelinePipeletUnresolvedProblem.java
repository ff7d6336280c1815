package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;

/**
 * Pipeline node problem describing missing or invalid pipelet references.
 */
public class CartridgePipelinePipeletUnresolvedProblem extends
		CartridgePipelineNodeProblem
{

	/**
	 * Instantiates a new cartridge pipelet unresolved problem.
	 * 
	 * @param pipeletNode the pipeline node
	 * @param severity the severity
	 */
	public CartridgePipelinePipeletUnresolvedProblem(
			CartridgePipelinePipeletNode pipeletNode, int severity)
	{
		super(pipeletNode, severity);
	}

	@SuppressWarnings("nls")
	public String getMessage()
	{
		// getDPipeletNode() must not be null. A null pipelet name means the node names no pipelet
		// at all.
		String pipeletName = ((CartridgePipelinePipeletNode)this.getPipelineNode()).getDPipeletNode().getPipeletName();
		if (pipeletName != null)
		{
			return "The pipelet " + pipeletName + " cannot be resolved";
		}
		return  "No pipelet defined";
	}

}
