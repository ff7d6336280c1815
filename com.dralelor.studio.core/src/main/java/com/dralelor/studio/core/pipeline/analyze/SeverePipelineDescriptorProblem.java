/*
 * Reports a pipeline descriptor that cannot be used, and offers
 * SeverePipelineDescriptorProblemSolver, which deletes the pipeline.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

/**
 * Corrupt or missing pipeline descriptor checker.
 *
 */
public class SeverePipelineDescriptorProblem extends CartridgePipelineDescriptorProblem
{

    public SeverePipelineDescriptorProblem( CartridgePipeline pipeline, int severity )
    {
        super( pipeline, severity );
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getMessage()
     */
    public String getMessage()
    {
        String message;
        // The checks run in order. A corrupt pipeline reports its stored exception. Otherwise, an
        // existing base resource means the cause is unknown, and a null or absent resource means
        // the descriptor is missing.
        if( getPipeline().isCorrupt() )
        {
            message = "The pipeline descriptor is corrupt: " + getPipeline().getCorruptException();
        }
        else if( getPipeline().getBaseResource() != null
                        && getPipeline().getBaseResource().exists() )
        {
            message = "Unknown problem pipeline descriptor";
        }
        else
        {
            message = "The pipeline descriptor is missing";
        }
        return message;
    }


    public Class[] getProblemResolutionActors()
    {
        return new Class[] { SeverePipelineDescriptorProblemSolver.class };
    }
}
