package com.dralelor.studio.core.pipeline.node;

/**
 * Marker interface for nodes with multiple outputs.
 */
public interface IMultipleOutputNode
{

}
