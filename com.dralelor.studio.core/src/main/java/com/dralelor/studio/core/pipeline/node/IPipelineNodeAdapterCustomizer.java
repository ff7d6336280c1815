package com.dralelor.studio.core.pipeline.node;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Adaptable customizer for pipeline nodes.
 */
public interface IPipelineNodeAdapterCustomizer extends IAdaptable 
{
	
}
