/*
 * Workbench action delegate that opens the pipelet properties wizard for a pipelet taken from a
 * structured selection. testActive enables the action only while getPipelet yields a writable
 * pipelet. run repeats that check, then builds a WizardDialog on the target part's shell. A
 * CoreException raised while doing so goes to ActionTools.handleException, and HELP_ID is returned
 * through getHelpID for the IHelpAssigned contract.
 */
package com.dralelor.studio.core.pipelet.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementActionDelegate;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.action.ActionTools;
import com.dralelor.studio.wizard.pipelet.EditPipeletPropertiesWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class EditPropertiesAction extends BeehiveElementActionDelegate implements IHelpAssigned
{
	public static final String HELP_ID = "com.dralelor.studio.core.pipeletPropertyValuesPart";

	@Override
	public void run(IAction action)
	{
		// Without a target part there is no site to take a shell from, so the call ends before the
		// selection is read.
		if (getTargetPart() == null)
			return;

		CartridgePipelet selectedPipelet = getPipelet();
		// run checks again instead of relying on the enablement set in testActive, so a read-only
		// pipelet never reaches the wizard.
		if (selectedPipelet == null || selectedPipelet.isReadOnly())
			return;

		try
		{
			WizardDialog dlg = new WizardDialog(getTargetPart().getSite().getShell(), new EditPipeletPropertiesWizard(
					selectedPipelet));
			dlg.open();
		}
		catch (CoreException e)
		{
			ActionTools.handleException("An unexpected error occured.", e, null);
		}
	}

	@Override
	public void testActive()
	{
		CartridgePipelet selectedPipelet = getPipelet();
		if (selectedPipelet != null && !selectedPipelet.isReadOnly())
			getAction().setEnabled(true);
		else
			getAction().setEnabled(false);
	}

	protected CartridgePipelet getPipelet()
	{
		// A selection that is not structured, such as a text selection, yields null, and
		// testActive then disables the action.
		if (getSelection() instanceof IStructuredSelection)
		{
			BeehiveElement selectedElement = SelectionUtils.getBeehiveElementFromSelection(getSelection());
			if (selectedElement instanceof CartridgePipelet)
				return (CartridgePipelet) selectedElement;
		}
		return null;
	}

	public String getHelpID()
	{
		return HELP_ID;
	}
}
