/*
 * Breakpoint on a CartridgePipeline with the pipeline-exception marker type. The no-argument
 * constructor leaves the marker unset, and the other constructor creates and registers a new
 * marker.
 */
package com.dralelor.studio.debug.breakpoints;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.debug.core.DebugException;

public class PipelineExceptionBreakpoint extends BeehiveBreakpoint
{
    public static final String BEEHIVE_PIPELINE_EXCEPTION_MARKER = "com.dralelor.studio.debug.pipelineExceptionBreakpointMarker";
    

    public PipelineExceptionBreakpoint()
    {
        
    }
    
    public PipelineExceptionBreakpoint(CartridgePipeline cartridgePipeline) throws DebugException
    {
        super(cartridgePipeline, BEEHIVE_PIPELINE_EXCEPTION_MARKER);
    }
}
