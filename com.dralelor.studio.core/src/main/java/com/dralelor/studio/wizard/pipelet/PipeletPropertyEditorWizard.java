package com.dralelor.studio.wizard.pipelet;

import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDigitalObjectElement;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard that enables the user to choose a pipelet property editor type and
 * edit its properties within the wizard.
 */
public class PipeletPropertyEditorWizard extends Wizard implements IPipeletPropertyWizard {

	protected CartridgePipeletProperty property;
	/**
	 * Snapshot of the editor as it was on entry, used by performCancel. It stays null if there was
	 * no editor or cloning failed.
	 */
	protected DPropertyEditor dEditorClone;
	
	/**
	 * Represents a property editor type.
	 */
	class EditorType {
		/**
		 * Serves as both the wizard page name and the DPropertyEditor editor class, so it must be
		 * unique across TYPES.
		 */
		String classType;
		String name;
		String description;
		String imageName;
		/**
		 * Null means the type has no settings page. Otherwise the class needs a public constructor
		 * taking the page name as a String.
		 */
		Class wizardPage;
		
		EditorType(String classType, String name, String description, String imageName, Class wizardPage) {
			this.classType = classType;
			this.name = name;
			this.description = description;
			this.imageName = imageName;
			this.wizardPage = wizardPage;
		}
	}
	
	/**
	 * All known property editor types are listed here with the editor page for this type.
	 */
	private EditorType TYPES[] = { 
			new EditorType(
					"NoEditor",
					"[None]",
					"",
					null,
					null),
			new EditorType(
					"SelectionEditor",
					"Selection Editor",
					"This editor provides a combo box cell with a list of selections the user can choose from. According to the editor params, the combo box is a drop-list (editable selected) or drop-down control. If sorted is selected, then all list items will be sorted.",
					"selection_editor.gif",
					PipeletPropertyEditorSelectionEditorPage.class),
			new EditorType(
					"RegExEditor",
					"Regular Expression Editor",
					"This editor checks any input in the property browser cell for a match on a regular expression when the user tries to leave the cell. If the match fails, the error message provided will be shown.",
					"regex_editor.gif",
					PipeletPropertyEditorRegExEditorPage.class)
			};
	
	
	/**
	 * Constructor
	 * 
	 * @param property The pipelet property to configure an editor for.
	 */
	public PipeletPropertyEditorWizard(CartridgePipeletProperty property) {
		
		this.property = property;
		setWindowTitle("Edit Pipelet Config Value Editor");
		// Keeps Back/Next visible even though the pages are reached through getNextPage.
		setForcePreviousAndNextButtons(true);

		// Save the incoming pipelet property editor into a member variable in case we need to restore it
		if (property.getPropertyEditor() != null) {
			try {
				// A failed clone is only logged. Cancel then removes the editor instead of
				// restoring it.
				dEditorClone = (DPropertyEditor)BeehiveDigitalObjectElement.cloneDObject(property.getPropertyEditor().getDigitalObject());
			} catch (Exception e) {
				BeehivePlugin.log(e);
			}
		}
	}
	
	
	/**
	 * The wizard pages are added.
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {

		// The type page is added first, so it is the start page.
		addPage(new PipeletPropertyEditorTypePage("editorType"));
		
		// Every editor type has an associated wizard page for editing it
		// so we add all such pages.
		for (int i = 0; i < TYPES.length; i++) {
			try {
				if (TYPES[i].wizardPage != null) {
					// invoke the constructor by reflection and add page to wizard
					addPage(
							(PipeletPropertyWizardPage)TYPES[i].wizardPage.getConstructor(new Class[] {String.class}).newInstance(new Object[] { TYPES[i].classType }));
				}
			} catch (Exception e) {
				BeehivePlugin.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#performCancel()
	 */
	public boolean performCancel() {
		
		if (dEditorClone != null) {
			// Puts the saved state back into the current editor object. Without a snapshot, the
			// property ends up with no editor.
			property.getPropertyEditor().setDigitalObject(dEditorClone);
		} else {
			property.getDProperty().setPropertyEditor(null);
		}

		return super.performCancel();
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {

		DPropertyEditor dEditor = property.getDProperty().getPropertyEditor();
		if (dEditor != null) {
			// Null when the editor class has no page, for example "NoEditor" or a page that failed
			// to construct.
			PipeletPropertyWizardPage page = (PipeletPropertyWizardPage)this.getPage(dEditor.getEditorClass());
			if (page != null) {
				page.synchronizeProperties();
			}
		}
		
		try {
			property.refresh();
		} catch (CoreException e) {
			BeehivePlugin.log(e);
		}

		// Finish always succeeds. Refresh failures are only logged.
		return true;
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		
		// Pages are re-initialized on every forward step, so they reflect the current editor.
		IWizardPage nextPage = super.getNextPage(page);
		if (nextPage instanceof PipeletPropertyWizardPage) {
			((PipeletPropertyWizardPage)nextPage).init();
		}
		return nextPage;
	}

	/**
	 * Return the editor, created by the user, with all its attributes.
	 * 
	 * @return The edited pipelet property.
	 */
	public CartridgePipeletProperty getPipeletProperty() {
		return property;
	}

	/**
	 * @return All known property editor types.
	 */
	public EditorType[] getTypes() {
		// Returns the internal array, not a copy, so callers share it.
		return TYPES;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#canFinish()
	 */
	public boolean canFinish() {
		
		// Check all pages if they are ready. If a property editor is set, be sure that
		// this is the page to check for completeness.
		IWizardPage[] pages = getPages();
		// Editor-type pages count only if their name matches the property's current editor class.
		// Every other page must be complete.
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] instanceof IPipeletPropertyEditorWizardPage) { // we found a page for an editor type
				DPropertyEditor dEditor = property.getDProperty().getPropertyEditor();
				if (dEditor != null) {
					for (int j = 0; j < TYPES.length; j++) {
						// Check only if the editor type fits the requested page
						if (TYPES[j].classType.equals(dEditor.getEditorClass()) && pages[i].getName().equals(TYPES[j].classType)) {
							if (!pages[i].isPageComplete()) { 
								return false;
							}
						}
					}
				}
			} else {
				if (!pages[i].isPageComplete()) { 
					return false;
				}
			}
		}
		return true;
	}
}
