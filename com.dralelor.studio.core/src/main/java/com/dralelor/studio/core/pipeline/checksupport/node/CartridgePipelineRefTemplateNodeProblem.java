package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;

/**
 * Pipeline node problem describing missing or invalid template references.
 */
public class CartridgePipelineRefTemplateNodeProblem extends
		CartridgePipelineNodeProblem
{

	/**
	 * Instantiates a new cartridge template reference problem.
	 * 
	 * @param node the pipeline node
	 * @param severity the severity
	 */
	public CartridgePipelineRefTemplateNodeProblem(
			CartridgePipelineInteractionNode node, int severity)
	{
		// Only interaction nodes can carry this problem, which the cast in getMessage relies on.
		super(node, severity);
	}

	@SuppressWarnings("nls")
	public String getMessage()
	{
		CartridgePipelineInteractionNode n = (CartridgePipelineInteractionNode) this.getPipelineNode();
		// A null or empty template name gives the generic message; otherwise the template is
		// named.
		if (n.getTemplateName() != null && n.getTemplateName().length() != 0)
		{
			return "The template " + n.getTemplateName() + " cannot be resolved";
		}
		else
		{
			return "The node must reference a valid template";
		}
	}

}
