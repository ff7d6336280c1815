/*
 * Wizard page that shows the pipeline's general properties in a PipelineGeneralPropertiesPart
 * built on the wizard's container. The pipeline held by the wizard is the part's input. The base
 * ViewPartWizardPage calls createViewPart and getInput, so the page must sit in a wizard that
 * implements IPipelineWizard.
 */
package com.dralelor.studio.wizard.pipeline;

import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.part.PipelineGeneralPropertiesPart;
import com.dralelor.studio.wizard.ViewPartWizardPage;

import org.eclipse.swt.widgets.Composite;

/**
 * This is a wizard page for the general properties of a pipeline.
 *
 */
public class GeneralPropertiesPage extends ViewPartWizardPage
{
    public GeneralPropertiesPage (String pageName)
    {
        super (pageName);
        this.setTitle ("Digital Server Pipeline Properties");
        this.setDescription ("Enter general properties of the pipeline to be created.");
    }

    @Override
    protected BeehiveViewPart createViewPart (Composite composite)
    {
        return new PipelineGeneralPropertiesPart (composite, getWizard().getContainer());
    }

    @Override
    protected Object getInput()
    {
        // The cast throws ClassCastException if the hosting wizard does not implement
        // IPipelineWizard.
        return ((IPipelineWizard)getWizard()).getPipeline();
    }
}
