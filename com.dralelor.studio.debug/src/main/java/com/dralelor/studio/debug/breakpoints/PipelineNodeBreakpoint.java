/*
 * Breakpoint on a CartridgePipelineNode with the pipeline-node marker type, either created with a
 * new registered marker or left without one. It adds typed access to the node.
 */
package com.dralelor.studio.debug.breakpoints;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

import org.eclipse.debug.core.DebugException;

public class PipelineNodeBreakpoint extends BeehiveBreakpoint
{
    public static final String BEEHIVE_PIPELINE_NODE_MARKER = "com.dralelor.studio.debug.pipelineNodeBreakpointMarker";
    

    public PipelineNodeBreakpoint()
    {
        
    }
    
    public PipelineNodeBreakpoint(CartridgePipelineNode cartridgePipelineNode) throws DebugException
    {
        super(cartridgePipelineNode, BEEHIVE_PIPELINE_NODE_MARKER);
    }   
    
    /**
     * Returns null if the marker cannot be resolved, and throws ClassCastException if the element
     * is not a node.
     */
    public CartridgePipelineNode getPipelineNode() {
        return (CartridgePipelineNode)super.getBeehiveElement();
    }
}
