/*
 * Prepare step that names the pipeline after its DisplayName and saves it. Every failure is turned
 * into an InvocationTargetException for the progress framework.
 */
package com.dralelor.studio.wizard.pipeline.runnable;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This runnable is for internal use only.<br>
 * This runnable creates the basic pipeline descriptor.
 * 
 * @see PipelinePrepareRunnable
 */
public class CreateDescriptorRunnable extends PipelinePrepareRunnable
{
    public CreateDescriptorRunnable (CartridgePipeline pipeline)
    {
        super (pipeline);
    }

    @Override
    public void run (IProgressMonitor monitor)
        throws InvocationTargetException, InterruptedException
    {
        try
        {
            monitor.beginTask ("Save Pipeline Descriptor.", IProgressMonitor.UNKNOWN);

            // Switched on for the save and switched off again in the finally block, so the flag
            // does not stay set after an error.
            BeehiveOperationManager.getInstance ().useSimpleRunnableContext (true);

            // For example, a DisplayName of Order Export becomes both the base file name and the
            // DPipeline name.
            String pipelineName = getPipeline ().getLocalizedString ("DisplayName").getText ();

            getPipeline ().setBaseFileName (pipelineName);
            getPipeline ().getDPipeline ().setName (pipelineName);
            getPipeline ().createUnifiedName ();

            try
            {
                // A false return from save is treated as a failure, just like a CoreException.
                if (!getPipeline ().save ())
                    throw new InvocationTargetException (new BeehiveCoreException ("Pipeline Creation Error"));
            }
            catch (CoreException e)
            {
                throw new InvocationTargetException (e);
            }
        }
        finally
        {
            monitor.done ();
            BeehiveOperationManager.getInstance ().useSimpleRunnableContext (false);
        }
    }
}
