package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.pipeline.IPipelineElement;

/**
 * Intended for objects that have a pipelineRef attribute.
 *
 */
public interface IPipelineRefOwner extends IPipelineElement {

	/**
	 * @return {@link CartridgePipelineStartNode} that this reference
	 * owner is pointing to.
	 */
	public CartridgePipelineStartNode getReferencedStartNode();
	
	/**
	 * @return Reference to the pipeline being invoked by this element
	 */
	public String getPipelineRef();

	/**
	 * @param pipelineRef Set to the pipeline being invoked by this element
	 */
	public void setPipelineRef(String pipelineRef);
	
	/**
	 * @return Expression that when resolved will 
	 * return the name of the pipeline being invoked
	 * by this element
	 */
	public String getDynamicPipelineRef();

	
	/**
	 * @param pipelineRef Set to the expression resolving the pipeline
	 * being invoked by this element
	 */
	public void setDynamicPipelineRef(String pipelineRef);
	
	
}
