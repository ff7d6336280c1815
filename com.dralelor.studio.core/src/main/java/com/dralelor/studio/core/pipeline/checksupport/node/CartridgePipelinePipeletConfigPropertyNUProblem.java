package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeConfigProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;

/**
 * Problem indicating usage of a non unique config properties on a pipelet
 * node. Called from within {@link CartridgePipelinePipeletNodeChecker}.
 */
public class CartridgePipelinePipeletConfigPropertyNUProblem extends
		CartridgePipelineNodeProblem
{
	private CartridgePipelineNodeConfigProperty	configProperty			= null;

	/**
	 * Instantiates a new cartridge pipelet config property problem.
	 * 
	 * @param pipeletNode
	 *            the pipelet node
	 * @param severity
	 *            the severity
	 * @param property
	 *            the config property
	 */
	public CartridgePipelinePipeletConfigPropertyNUProblem(
			CartridgePipelinePipeletNode pipeletNode, int severity,
			CartridgePipelineNodeConfigProperty property)
	{
		super(pipeletNode, severity);
		// The message dereferences this property without a check, so callers must pass a non-null
		// property.
		this.configProperty = property;
	}

	public String getMessage()
	{
		// Names the key, value and node ID. For example, key "Mode", value "A" and node "n3" give
		// "Config property 'Mode' with value 'A' in pipelet node n3 is not unique."
		return "Config property '" + this.configProperty.getKey() + "' with value '" + this.configProperty.getValue() + "' in pipelet node " + this.getPipelineNode().getNodeID()+ " is not unique.";
	}
}
