/*
 * Describes a property holding a web form, labelled by its form ID and shown with the web form
 * icon. A value may be a WebForm or an adaptable that yields one. The cell editor keeps the form
 * behind the current value; the dialog button edits it in a dialog and typing a new ID writes that
 * ID into it, and either change makes the editor return the form wrapped in a
 * BeehiveElementAdapter, otherwise the original value object.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.core.common.BeehiveElementAdapter;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.pipeline.node.extension.WebForm;
import com.dralelor.studio.ui.celleditor.TextDialogCellEditor;
import com.dralelor.studio.view.dialog.EditWebFormDialog;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class WebFormPropertyDescriptor extends BeehivePropertyDescriptor {

	public WebFormPropertyDescriptor(Object obj, String displayName, String id, String category, String[] filterValues,
			boolean isReadOnly, String title, String message) {
		super(obj, displayName, id, category, filterValues, isReadOnly);
	}

	public WebFormPropertyDescriptor(Object obj, String displayName, String id, String category, String[] filterValues,
			boolean isReadOnly, String title, String message, String description) {
		this(obj, displayName, id, category, filterValues, isReadOnly, title, message);

		if (description != null) {
			this.setDescription(description);
		}
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return ElementManager.getInstance().getElement(WebForm.class).getIcon();
	}

	@Override
	protected String getLabelText(Object value) {
		WebForm webForm = getWebForm(value);
		return webForm != null ? webForm.getWebformID() : "";
	}

	/**
	 * Returns null when the value is neither a WebForm nor an adaptable offering one.
	 */
	protected WebForm getWebForm(Object value) {
		WebForm o = null;
		if (value instanceof WebForm) {
			o = (WebForm) value;
		} else if (value instanceof IAdaptable) {
			o = ((IAdaptable) value).getAdapter(WebForm.class);
		}
		return o;
	}

	@SuppressWarnings("restriction")
	@Override
	protected CellEditor doCreatePropertyEditor(Composite parent) {

		return new TextDialogCellEditor(parent, getEditorStyle()) {
			private WebForm webFormData;
			// Set once the dialog is confirmed or the typed ID differs; it is never reset, so
			// later reads keep returning a new adapter.
			private boolean changed = false;

			@Override
			protected Object openDialogBox() {
				if (webFormData != null) {
					EditWebFormDialog dialog = new EditWebFormDialog(getControl().getShell(), webFormData);
					if (dialog.open() == Dialog.OK) {
						changed = true;
						return dialog.getWebFormData();
					} else {
						return null;
					}
				} else {
					return null;
				}

			}

			@Override
			protected void doSetValue(Object value) {
				super.doSetValue(value);
				// Kept so the dialog and doGetValue work on the form behind the current value.
				webFormData = WebFormPropertyDescriptor.this.getWebForm(value);
			}

			@Override
			protected Object doGetValue() {
				String newString = (String) super.doGetValue();

				// A changed ID is written into the held form object itself before it is wrapped.
				if (!newString.equals(webFormData.getWebformID())) {
					changed = true;
					webFormData.setWebformID(newString);
				}

				return changed ? (Object) new BeehiveElementAdapter(webFormData) : getValueObject();
			}

			@Override
			protected String getValueLabel(Object value) {
				WebForm f = WebFormPropertyDescriptor.this.getWebForm(value);
				return f != null ? f.getWebformID() : "";
			}
		};
	}

}
