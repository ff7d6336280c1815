package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.IPipelineRefOwner;

/**
 * Pipeline node problem indicating that a pipeline reference (start node) could not be resolved.
 */
public class CartridgePipelineRefPipelineNodeProblem extends
		CartridgePipelineNodeProblem 
{
	
	/**
	 * Instantiates a new cartridge ref pipeline node problem.
	 * 
	 * @param node the pipeline node
	 * @param severity the severity
	 */
	public CartridgePipelineRefPipelineNodeProblem(IPipelineRefOwner node, int severity)
	{
		// The owner must also be a CartridgePipelineNode, or this cast throws.
		super((CartridgePipelineNode)node, severity);
	}
	
	@SuppressWarnings("nls")
	public String getMessage()
	{
		// Only the static reference goes into the message. A node with just a dynamic reference
		// still reads "Missing pipeline reference".
		IPipelineRefOwner n = (IPipelineRefOwner) this.getPipelineNode();
		if (n.getPipelineRef() != null && n.getPipelineRef().length() != 0)
		{
			return "Pipeline " + n.getPipelineRef() + " cannot be resolved";
		}
		else
		{
			return "Missing pipeline reference";
		}
	}
}
