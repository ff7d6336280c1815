/*
 * Breakpoint on the start of a CartridgePipeline with the pipeline-start marker type. It either
 * creates and registers a new marker or leaves the marker unset.
 */
package com.dralelor.studio.debug.breakpoints;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.debug.core.DebugException;

public class PipelineStartBreakpoint extends BeehiveBreakpoint
{
    public static final String BEEHIVE_PIPELINE_START_MARKER = "com.dralelor.studio.debug.pipelineStartBreakpointMarker";
    

    public PipelineStartBreakpoint()
    {
        
    }
    
    public PipelineStartBreakpoint(CartridgePipeline pipeline) throws DebugException
    {
        super(pipeline, BEEHIVE_PIPELINE_START_MARKER);
    }
}
