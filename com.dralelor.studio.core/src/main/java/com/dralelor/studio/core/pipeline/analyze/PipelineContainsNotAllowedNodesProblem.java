package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

import java.util.Set;

/**
 * Pipeline contains nodes that are not allowed for its pipeline type.
 *
 */
public class PipelineContainsNotAllowedNodesProblem extends CartridgePipelineProblem
{


    public PipelineContainsNotAllowedNodesProblem( CartridgePipeline pipeline, int severity, Set constNodes )
    {
        super( pipeline, severity );
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getMessage()
     */
    public String getMessage()
    {
        // TYPE_VIEW is checked before TYPE_PROCESS. Any other type falls back to the inherited
        // generic message.
        if( getPipeline().isType( CartridgePipeline.TYPE_VIEW ) )
        {
            return "Viewing pipelines must not end up in end nodes";
        }
        else if( getPipeline().isType( CartridgePipeline.TYPE_PROCESS ) )
        {
            return "Processing pipelines must not end in interaction nodes";
        }
        return super.getMessage();
    }

}
