/*
 * Menu action for "New Pipeline" that supplies a fresh PipelineCreationWizard whenever the base
 * action asks for one.
 */
package com.dralelor.studio.wizard.pipeline;

import com.dralelor.studio.ui.actions.AbstractOpenWizardAction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * Aktion des Menü-Eintrags "New Pipeline"
 *
 *
 */
public class NewPipelineWizardAction
    extends AbstractOpenWizardAction
{

    /**
     * Konstruktor
     */
    public NewPipelineWizardAction ()
    {
        super ();
    }

    @Override
    protected boolean checkWorkspaceNotEmpty ()
    {
        // Reports the workspace check as passed in every case.
        return true;
    }

    @Override
    protected Wizard createWizard ()
        throws CoreException
    {
        return new PipelineCreationWizard ();
    }

}
