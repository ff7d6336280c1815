package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

/**
 * Parent class for all problems related to the pipeline descriptor.
 *
 */
public abstract class CartridgePipelineDescriptorProblem extends CartridgePipelineProblem
{

    /**
     * Adds nothing to its parent and keeps the generic pipeline message unless a subclass
     * overrides getMessage.
     */
    public CartridgePipelineDescriptorProblem( CartridgePipeline pipeline, int severity )
    {
        super( pipeline, severity );
    }
}
