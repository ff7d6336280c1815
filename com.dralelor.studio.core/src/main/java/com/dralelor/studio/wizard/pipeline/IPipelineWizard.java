package com.dralelor.studio.wizard.pipeline;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

/**
 * Interface for a wizard pipeline.
 *
 */
public interface IPipelineWizard
{

    /**
     * Returns the pipeline being built, which the wizard pages use as their input.
     */
    public CartridgePipeline getPipeline();
}
