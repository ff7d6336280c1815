/*
 * Opens the pipelet property editor wizard for the given property inside a standard wizard dialog.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.wizard.pipelet.PipeletPropertyEditorWizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class PipeletPropertyEditorWizardDialog extends WizardDialog
{
	public PipeletPropertyEditorWizardDialog(Shell shell, CartridgePipeletProperty cartridgePipeletProperty)
	{
		super(shell, new PipeletPropertyEditorWizard(cartridgePipeletProperty));
	}		
}
