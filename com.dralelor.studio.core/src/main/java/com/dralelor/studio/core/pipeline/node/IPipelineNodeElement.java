package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.pipeline.IPipelineElement;

/**
 * Intended to allow pipeline elements to grab 
 * the parent node.
 *
 */
public interface IPipelineNodeElement extends IPipelineElement 
{
	/***
	 * Reference to the parent node
	 */
	public CartridgePipelineNode getPipelineNode();
}
