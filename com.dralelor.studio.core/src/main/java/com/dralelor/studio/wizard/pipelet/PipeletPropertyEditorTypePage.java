/*
 * Lets the user pick one editor type from the wizard's list and installs the matching
 * DPropertyEditor on the edited property. Choosing a type shows its description and completes the
 * page. When the next page is requested, the chosen type's classType is used as the page name. The
 * editor kept for that type in dEditors is set on the property, and the target page is
 * initialised. A type with no page of its own clears the property's editor instead.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page to choose the editor type of the pipelet property editor.
 */
public class PipeletPropertyEditorTypePage extends PipeletPropertyWizardPage {

	/**
	 * Stays null until createControl runs, which is why getNextPage checks it before reading the
	 * selection.
	 */
	protected TableViewer tableViewer;
	protected Text description;
	
	/**
	 * Keyed by classType, so leaving a type and selecting it again hands back the same editor
	 * object and the settings made on it.
	 */
	protected Map dEditors = new HashMap();
	
	public PipeletPropertyEditorTypePage(String pageName) {
		super(pageName);

		setTitle("Property Editor Type");
		setDescription("Choose the type of Pipelet Configuration Value Editor.");
		// The page stays incomplete until a type is selected, either by the user or by the
		// preselection in createControl.
		setPageComplete(false);
		
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		// With no control built or nothing selected there is no next page.
		if (tableViewer != null && !tableViewer.getSelection().isEmpty()) {
			PipeletPropertyEditorWizard.EditorType type = (PipeletPropertyEditorWizard.EditorType)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
			// Editor pages are added under their type's classType as page name. A type without a
			// wizard page class, such as the no-editor entry, gets null here.
			IWizardPage page = getWizard().getPage(type.classType);
			if (page instanceof PipeletPropertyWizardPage) {				
				if (!dEditors.containsKey(type.classType)) {
					// On the first visit to a type, the property's current editor is reused if its
					// class equals the chosen type, so existing settings survive. Otherwise an
					// empty editor carrying only the class is created.
					CartridgePipeletPropertyEditor pipeletPropEd = getPipeletProperty().getPropertyEditor();
					if (pipeletPropEd != null) {
						DPropertyEditor propEditor = pipeletPropEd.getDPropertyEditor();
						if (propEditor.getEditorClass() != null && propEditor.getEditorClass().equals(type.classType)) {
							dEditors.put(type.classType, propEditor);
						}
					}
					if (!dEditors.containsKey(type.classType)) {
						DPropertyEditor dPropEd = new DPropertyEditor();
						dPropEd.setEditorClass(type.classType);
						dEditors.put(type.classType, dPropEd);
					}
				}
				// The editor is installed and the property refreshed before init, so the target
				// page reads the editor it will edit.
				getPipeletProperty().getDProperty().setPropertyEditor((DPropertyEditor)dEditors.get(type.classType));
				try {
					getPipeletProperty().refresh();
				} catch (CoreException e) {
					BeehivePlugin.log(e);
				}
				
				((PipeletPropertyWizardPage)page).init();
			} else {
				// Choosing a type without its own page removes any editor from the property.
				getPipeletProperty().getDProperty().setPropertyEditor(null);
			}

			return page;
		}
		return null;
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		new Label(composite, SWT.NONE).setText("Types:");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		Table table = new Table(composite, SWT.SINGLE | SWT.BORDER);
		// Only this listener and the preselection in createControl complete the page. Nothing
		// shown sets it back to incomplete.
		table.addSelectionListener(new SelectionAdapter() {
		
			/**
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				if (!tableViewer.getSelection().isEmpty()) {
					PipeletPropertyEditorWizard.EditorType type = (PipeletPropertyEditorWizard.EditorType)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
					description.setText(type.description);
					setPageComplete(true);
				}
			}
		});

		table.setLayoutData(gd);
		tableViewer = new TableViewer(table);
		tableViewer.setLabelProvider(new LabelProvider() {
			
			// Images are created once per icon name and shared by rows using that icon. The
			// provider owns them and disposes them in dispose.
			Map images = new HashMap();
			
			public Image getImage(Object element) {
				PipeletPropertyEditorWizard.EditorType type = (PipeletPropertyEditorWizard.EditorType)element;
				// Types with no image name fall back to a placeholder icon.
				String iconName = type.imageName != null ? type.imageName : "dummy16x16.gif";  //$NON-NLS-1$
				if (!images.containsKey(iconName)) {
					images.put(iconName, BeehivePlugin.getImageDescriptor(iconName).createImage());
				}
				return (Image)images.get(iconName);
			}
			
			public String getText(Object element) {
				return ((PipeletPropertyEditorWizard.EditorType)element).name;
			}
			
			public void dispose() {
				for (Iterator I = images.values().iterator(); I.hasNext();) {
					((Image)I.next()).dispose();
				}
				super.dispose();
			}
		});	
		tableViewer.add(((PipeletPropertyEditorWizard)getWizard()).getTypes());

		new Label(composite, SWT.NONE).setText("Description:");
		GridData descriptionGD = new GridData(GridData.FILL_BOTH);
		descriptionGD.widthHint = 200;
		description = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
		description.setLayoutData(descriptionGD);
		
		CartridgePipeletProperty pipeletProperty = getPipeletProperty();
		if (pipeletProperty != null && pipeletProperty.getPropertyEditor() != null) {			
			
			// Preselects the row whose classType equals the existing editor's class, so reopening
			// shows the current choice and the page starts complete. With no match, nothing is
			// selected.
			String className = pipeletProperty.getPropertyEditor().getDPropertyEditor().getEditorClass();
			if (className != null) {
				for (int i = 0; i < ((PipeletPropertyEditorWizard)getWizard()).getTypes().length; i++) {
					if (((PipeletPropertyEditorWizard)getWizard()).getTypes()[i].classType.equals(className)) {
						tableViewer.setSelection(new StructuredSelection(((PipeletPropertyEditorWizard)getWizard()).getTypes()[i]));
						description.setText(((PipeletPropertyEditorWizard)getWizard()).getTypes()[i].description);
						setPageComplete(true);
					}
				}
			}
		}
		
		
		setControl(composite);
	}
}
