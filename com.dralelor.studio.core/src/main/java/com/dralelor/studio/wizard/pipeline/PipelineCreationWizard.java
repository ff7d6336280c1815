/*
 * Wizard that creates a pipeline in a cartridge. A blank pipeline from the cartridge's registry
 * backs the single general-properties page. On finish the pages write their edits into that
 * pipeline, and a progress runnable then saves it as a descriptor file. The saved pipeline is
 * looked up again by base file name, revealed and opened in an editor. getPipeline is the shared
 * state: the page reads it through IPipelineWizard and the runnable reads it directly.
 */
package com.dralelor.studio.wizard.pipeline;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.wizard.BeehiveDescribableElementCreationWizard;
import com.dralelor.studio.wizard.ViewPartWizardPage;
import com.dralelor.studio.wizard.pipeline.runnable.CreateDescriptorRunnable;
import com.dralelor.studio.wizard.pipeline.runnable.PipelinePrepareRunnable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PartInitException;

/**
 * This is a wizard to create a new pipeline in a cartridge.
 */
public class PipelineCreationWizard extends BeehiveDescribableElementCreationWizard implements IPipelineWizard
{

    public static final String NEW_PIPELINE_WIZARD_ID = "com.dralelor.studio.beehivePipelineCreationWizard";

    /**
     * Pages whose properties must be synchronized on finish. addWizardPages fills this list and
     * performFinish walks it, casting each entry to ViewPartWizardPage.
     */
    List pipelinePages = new ArrayList();

    /**
     * default Constructor
     */
    public PipelineCreationWizard ()
    {
        setWindowTitle ("Create Pipeline");
        setForcePreviousAndNextButtons (true);
    }

    protected void initializeDefaultPageImageDescriptor ()
    {
        setDefaultPageImageDescriptor (BeehivePlugin.getImageDescriptor ("new_pipeline_wiz.gif"));
    }

    @Override
    protected void addWizardPages ()
    {
        pipelinePages.add (new GeneralPropertiesPage ("General Properties"));
        for (Iterator it = pipelinePages.iterator (); it.hasNext (); )
        {
            addPage ((IWizardPage)it.next ());
        }
    }

    /**
     * @see com.dralelor.studio.wizard.BeehiveDescribableElementCreationWizard#createDescribable()
     */
    @Override
    protected BeehiveDescribableBaseElement createDescribable ()
        throws CoreException
    {
        // The pipeline starts with an empty name. CreateDescriptorRunnable later sets its file
        // name and DPipeline name from the DisplayName entered on the page.
        return CartridgePipelineRegistry.getCartridgePipelineRegistry (getCartridge ()).createPipeline ("", true); //$NON-NLS-1$
    }

    /*
     * @see IWizard#performFinish()
     */
    @Override
    public boolean performFinish ()
    {
        boolean success = true;

        // Synchronize the pages backing the properties
        for (Iterator it = pipelinePages.iterator (); it.hasNext (); )
        {
            ViewPartWizardPage element = (ViewPartWizardPage)it.next ();
            // Must run before the runnable, which reads the DisplayName from the pipeline model.
            element.synchronizeProperties ();
        }

        try
        {
            // The registry reference is held across the run, and the saved pipeline is looked up
            // in it afterwards.
            CartridgePipelineRegistry pipelineManager = getPipeline ().getCartridgePipelineRegistry ();

            // create pipeline
            BeehiveOperationManager.getInstance ().run (getRunnable (), BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_AVOID_CHECK_EVENTS | BeehiveOperationManager.STATUS_CANCELABLE, getContainer ());

            // Read after the run because CreateDescriptorRunnable sets the base file name from the
            // DisplayName. For example, a DisplayName of Checkout gives the base name Checkout,
            // which the lookup below uses.
            String pipelineFileName = getPipeline ().getBaseFileName ();
            switchToConfiguredPerspective ();

            // A null result skips revealing and opening but still counts as success.
            CartridgePipeline pipeline = (CartridgePipeline)pipelineManager.getDescribableBaseElementByBaseName (pipelineFileName);
            if (pipeline != null)
            {
                IFile file = (IFile)pipeline.getAdapter (IFile.class);
                if (file != null)
                {
                    selectAndReveal (file);
                }

                EditorUtility.openInEditor (pipeline, true);
            }

        }
        catch (InvocationTargetException e)
        {
            // Creation or save failures arrive wrapped in InvocationTargetException. Only this
            // case returns false, which keeps the wizard open.
            ExceptionHandler.handle (
                e,
                getContainer (),
                "Create Pipeline", //$NON-NLS-1$
                "Could not create pipeline."); //$NON-NLS-1$
            success = false;
        }
        catch (PartInitException e)
        {
            // The pipeline is already saved at this point, so an editor failure is reported but
            // success stays true.
            ExceptionHandler.handle (
                e,
                getContainer (),
                "Open Pipeline",
                "Could not open pipeline in the editor.");
        }
        catch (InterruptedException e)
        {
            // nothing todo ...
        }

        return success;
    }

    /**
     * This returns the runnable that creates the pipeline.
     * 
     * @return the new runnable object
     */
    public IRunnableWithProgress getRunnable ()
    {
        // Builds the runnable that performFinish runs. Each prepare runnable gets a
        // SubProgressMonitor of one unit, and after all steps the in-memory pipeline is removed.
        return new IRunnableWithProgress()
        {
            public void run (IProgressMonitor monitor)
                throws InvocationTargetException, InterruptedException
            {
                // Lets callers pass a null monitor.
                if (monitor == null)
                    monitor = new NullProgressMonitor ();

                // The steps run in array order, and the task total is runnables.length, so an
                // added step gets its own unit.
                PipelinePrepareRunnable[] runnables = new PipelinePrepareRunnable[] { new CreateDescriptorRunnable (getPipeline ()) };

                try
                {
                    monitor.beginTask ("Create Pipeline", runnables.length);

                    int progressWorked = 0;
                    for (int i = 0; i < runnables.length; i++)
                    {
                        PipelinePrepareRunnable runnable = runnables[i];
                        runnable.run (new SubProgressMonitor (monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                        monitor.worked (progressWorked++);

                    }

                    // Reached only if every step returns without throwing, so a failed save leaves
                    // the pipeline in place.
                    getPipeline ().remove ();
                }
                finally
                {
                    // Closes the task on success, failure or cancellation.
                    monitor.done ();
                }
            }
        };
    }

    /**
     * @return the pipeline
     */
    public CartridgePipeline getPipeline ()
    {
        // The wizard's describable element, cast to CartridgePipeline; every pipeline access in
        // this wizard goes through here.
        return (CartridgePipeline)getDescribableElement ();
    }

}
