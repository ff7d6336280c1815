/*
 * Warns about interaction nodes that should render a template but name none, or name one that
 * cannot be found. Dynamic nodes and nodes whose interaction processor equals
 * "XMLInteractionProcessor" are skipped. Elements of any other type pass without a report.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;

public class CartridgePipelineTemplateRefNodeChecker extends PipelineNodeChecker
{
	private static final String PROBLEM_MISSING_OR_INVALID_TEMPLATE = "Missing or invalid template:";

	private static final String[] PROBLEM_DESCRIPTIONS = {
		PROBLEM_MISSING_OR_INVALID_TEMPLATE
	};
	
	public void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws BeehiveCoreException
	{
		if (!this.ignoreProblem(PROBLEM_MISSING_OR_INVALID_TEMPLATE))
		{
			// The instanceof test lets the checker receive any element type without a failed cast.
			if (element instanceof CartridgePipelineInteractionNode)
			{
				CartridgePipelineInteractionNode refTemplateNode = (CartridgePipelineInteractionNode)element;
				// IGNORE Interaction node if 
				// 1. DYNAMIC
				// 2. XML interaction node
				if (!refTemplateNode.isDynamic() &&
						!(refTemplateNode.getDInteractionNode().getInteractionProcessor() != null && refTemplateNode.getDInteractionNode().getInteractionProcessor().equals("XMLInteractionProcessor") ))
				{								
					// The null check comes first, so length() is never called on null. A non-empty
					// name whose getCartridgeTemplate() returns null is reported as well.
					boolean isProblem = refTemplateNode.getTemplateName() == null || refTemplateNode.getTemplateName().length() == 0
							|| refTemplateNode.getCartridgeTemplate() == null;
				
					if (isProblem)
						context.reportProblem(new CartridgePipelineRefTemplateNodeProblem(refTemplateNode,
								getBeehiveProblemSeverity(PROBLEM_MISSING_OR_INVALID_TEMPLATE)));
				}
			}
		}
	}

	public String[] getProblemDescriptions()
	{
		return PROBLEM_DESCRIPTIONS;
	}

	public String getDefaultSeverity(String problemDescription)
	{
		return "warning";
	}

}
