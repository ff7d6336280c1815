/*
 * Reports a pipeline descriptor whose name is invalid or absent, and offers
 * CartridgePipelineINDescriptorProblemSolver, which renames the pipeline after its base file.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

public class CartridgePipelineInvalidNameDescriptorProblem extends CartridgePipelineDescriptorProblem
{

    public CartridgePipelineInvalidNameDescriptorProblem( CartridgePipeline pipeline, int severity )
    {
        super( pipeline, severity );
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getMessage()
     */
    public String getMessage()
    {
        // A null descriptor name is reported as missing; any non-null value is quoted in the
        // message as invalid.
        return getPipeline().getDPipeline().getName() != null
                        ? "Invalid pipeline name: " + getPipeline().getDPipeline().getName()
                        : "The pipeline name is missing";
    }


    public Class[] getProblemResolutionActors()
    {
        return new Class[] {CartridgePipelineINDescriptorProblemSolver.class };
    }
}
