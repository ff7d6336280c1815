/*
 * Describes a property whose value is a PropertyEditor wrapping a CartridgePipeletProperty, and
 * edits it through a wizard dialog instead of inline text.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.propertyeditor.PropertyEditor;
import com.dralelor.studio.view.dialog.PipeletPropertyEditorWizardDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PipeletConfigPropertyEditorPropertyDescriptor extends BeehivePropertyDescriptor {
	public PipeletConfigPropertyEditorPropertyDescriptor(Object id, String name, String displayName, String description, String[] translations, boolean readOnly){
		super(id,name,displayName,description,translations, readOnly);
	}
	
	protected ImageDescriptor getImageDescriptor() {
		// The icon comes from the element registered for CartridgePipeletProperty and is the same
		// for every value.
		return ElementManager.getInstance().getElement(CartridgePipeletProperty.class).getIcon();
	}
	
	/**
	 * Returns the table cell editor.
	 */
	protected CellEditor doCreatePropertyEditor(Composite parent){
		return new DialogCellEditor(parent,getEditorStyle()){
			protected Object openDialogBox(Control cellEditorWindow) {
				// The current value must be a PropertyEditor whose element is a
				// CartridgePipeletProperty; anything else fails the casts.
				PipeletPropertyEditorWizardDialog dialog = new PipeletPropertyEditorWizardDialog(cellEditorWindow.getShell(), (CartridgePipeletProperty)((PropertyEditor)getValue()).getElement());
				if(dialog.open() == Window.OK){
					// On OK a new object is returned whose only content is the text 'Updating
					// ...', so the editor sees a changed value; cancel returns null and nothing is
					// applied.
					return new Object(){
						public String toString(){
							return "Updating ...";
						}
					};
				}
				return null;
			}
			// Editing stays open while content assist holds focus.
			protected void focusLost() {
				if(!contentAssistHasFocus())
					super.focusLost();
			}
		};
	}
}
