package com.dralelor.studio.wizard.pipeline.runnable;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This class serves as an infrastructure of a {@link IRunnableWithProgress} for internal use only.<br>
 * For further references see also {@link PipelineCreationWizard#getRunnable()}.
 * 
 * @see PipelineCreationWizard#getRunnable()
 * @see CreateDescriptorRunnable
 */
public abstract class PipelinePrepareRunnable implements IRunnableWithProgress
{

    /**
     * Fixed at construction; subclasses reach it only through getPipeline.
     */
    private CartridgePipeline pipeline;

    /**
     * @param pipeline the pipeline to prepare
     */
    public PipelinePrepareRunnable (CartridgePipeline pipeline)
    {
        super ();
        // Every step in PipelineCreationWizard.getRunnable is built with the wizard's pipeline.
        this.pipeline = pipeline;
    }

    /**
     * @return Returns the pipeline.
     */
    public CartridgePipeline getPipeline ()
    {
        return pipeline;
    }

}
