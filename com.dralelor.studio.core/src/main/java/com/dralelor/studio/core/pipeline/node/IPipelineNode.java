package com.dralelor.studio.core.pipeline.node;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Marker interface 
 */
public interface IPipelineNode extends IAdaptable 
{

}
