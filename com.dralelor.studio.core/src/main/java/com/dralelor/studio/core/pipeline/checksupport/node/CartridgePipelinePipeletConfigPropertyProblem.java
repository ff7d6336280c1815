package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeConfigProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;

/**
 * Problem indicating usage of invalid property value on a pipelet node and undefined 
 * or unknown properties. Called from within {@link CartridgePipelinePipeletNodeChecker}.
 */
public class CartridgePipelinePipeletConfigPropertyProblem extends
		CartridgePipelineNodeProblem
{
	private CartridgePipeletProperty	pipeletProperty			= null;

	private CartridgePipelineNodeConfigProperty	configProperty	= null;

	private boolean						invalidValue			= false;

	/**
	 * Instantiates a new cartridge pipelet config property problem.
	 * 
	 * @param pipeletNode CartridgePipelinePipeletNode
	 * @param severity problem severity
	 * @param property CartridgePipelineNodeConfigProperty
	 * @param invalidValue flag to indicate if the problem is an invalid value or not
	 */
	public CartridgePipelinePipeletConfigPropertyProblem(
			CartridgePipelinePipeletNode pipeletNode, int severity,
			CartridgePipelineNodeConfigProperty property, boolean invalidValue)
	{
		// This constructor leaves pipeletProperty null. getMessage and getProblemResolutionContext
		// therefore rely on exactly one of the two properties being set.
		super(pipeletNode, severity);
		this.configProperty = property;
		this.invalidValue = invalidValue;
	}
	

	/**
	 * Instantiates a new cartridge pipelet config property problem.
	 * 
	 * @param pipeletNode CartridgePipelinePipeletNode
	 * @param severity problem severity
	 * @param property CartridgePipeletProperty
	 */
	public CartridgePipelinePipeletConfigPropertyProblem(
			CartridgePipelinePipeletNode pipeletNode, int severity,
			CartridgePipeletProperty property)
	{
		// This constructor leaves configProperty null, which makes the message read "must have a
		// value".
		super(pipeletNode, severity);
		this.pipeletProperty = property;
	}

	@SuppressWarnings("nls")
	public String getMessage()
	{
		String prefix =  this.configProperty != null ?
				"Config property '" + this.configProperty.getKey() :
				"Pipelet property '" + this.pipeletProperty.getKey();
		// There are three outcomes. No config property gives "must have a value", and invalidValue
		// gives "has an invalid value"; otherwise the text is "is unknown". For example, "Config
		// property 'Timeout' has an invalid value".
		String suffix = "' " + (this.configProperty == null ? "must have a value" : (invalidValue ? "has an invalid value" : "is unknown"));	
		return prefix + suffix;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.BeehiveElementProblem#getProblemResolutionActors()
	 */
	public Class[] getProblemResolutionActors()
	{
		return new Class[] { CartridgePipelinePipeletConfigPropertyProblemSolver.class };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.BeehiveElementProblem#getProblemResolutionContext()
	 */
	public String getProblemResolutionContext()
	{
		// Returns the key of whichever property this problem was built with, never both.
		return this.configProperty != null ? this.configProperty.getKey() : this.pipeletProperty.getKey();
	}

}
