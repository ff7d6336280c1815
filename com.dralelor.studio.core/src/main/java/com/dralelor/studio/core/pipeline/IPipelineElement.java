package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.core.common.IBeehiveElement;

/**
 * Provides methods common to all pipeline elements
 */
public interface IPipelineElement extends IBeehiveElement
{
	/**
	 * Returns the pipeline this element belongs to.
	 */
	public CartridgePipeline getPipeline();
}
