/*
 * Editor action delegate that opens the same pipelet properties wizard for the element shown in an
 * editor rather than for a selection. setActiveEditor resolves that editor's element, enables the
 * action only for a CartridgePipelet, stores the editor and registers help through ActionTools.
 * run resolves the element again from the stored editor and opens the wizard unless the pipelet is
 * read-only. Selection changes are ignored, so within this class enablement changes only when
 * setActiveEditor is called.
 */
package com.dralelor.studio.core.pipelet.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.action.ActionTools;
import com.dralelor.studio.wizard.pipelet.EditPipeletPropertiesWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class EditPropertiesEditorAction implements IEditorActionDelegate, IHelpAssigned
{
	public static final String HELP_ID = "com.dralelor.studio.core.pipeletPropertyValuesPart";

	/**
	 * The target editor that will be linked to this action.
	 */
	protected IEditorPart targetEditor = null;

	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		BeehiveElement editorOpenedElement = SelectionUtils.getBeehiveElementFromWorkbenchPart(targetEditor);
		// Read-only state is not checked here, so a read-only pipelet leaves the action enabled;
		// run is where it is refused.
		action.setEnabled(editorOpenedElement != null && editorOpenedElement instanceof CartridgePipelet);
		this.targetEditor = targetEditor;

		ActionTools.handleActionHelp(action, this);
	}

	public void run(IAction action)
	{
		// targetEditor stays null until setActiveEditor has been called at least once.
		if (targetEditor == null)
			return;

		// The element is looked up from the editor at run time instead of being kept from
		// setActiveEditor.
		BeehiveElement editorOpenedElement = SelectionUtils.getBeehiveElementFromWorkbenchPart(targetEditor);
		if (editorOpenedElement != null && editorOpenedElement instanceof CartridgePipelet)
		{
			CartridgePipelet selectedPipelet = (CartridgePipelet) editorOpenedElement;
			if (selectedPipelet == null || selectedPipelet.isReadOnly())
				return;

			try
			{
				WizardDialog dlg = new WizardDialog(targetEditor.getSite().getShell(), new EditPipeletPropertiesWizard(
						selectedPipelet));
				dlg.open();
			}
			catch (CoreException e)
			{
				ActionTools.handleException("An unexpected error occured.", e, null);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		// do nothing.
	}

	public String getHelpID()
	{
		return HELP_ID;
	}
}
