package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;

/**
 * Pipeline node problem indicating deprecated pipelet usage.
 */
public class CartridgePipelinePipeletDeprecatedProblem extends
		CartridgePipelineNodeProblem
{
	/**
	 * Instantiates a new cartridge pipeline pipelet deprecated problem.
	 * 
	 * @param pipeletNode the pipeline node
	 * @param severity the severity
	 */
	public CartridgePipelinePipeletDeprecatedProblem(
			CartridgePipelinePipeletNode pipeletNode, int severity)
	{
		super(pipeletNode, severity);
	}

	@SuppressWarnings("nls")
	public String getMessage()
	{
		// getDPipeletNode() must not return null here. Only the pipelet name may be null, and then
		// the generic message is used.
		String pipeletName = ((CartridgePipelinePipeletNode)this.getPipelineNode()).getDPipeletNode().getPipeletName();
		if (pipeletName != null)
		{
			return "The pipelet '" + pipeletName + "' is deprecated.";
		}
		return  "The pipelet is deprecated.";
	}
}
