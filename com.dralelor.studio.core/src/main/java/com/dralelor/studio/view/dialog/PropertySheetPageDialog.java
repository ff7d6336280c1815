/*
 * Dialog that shows a property sheet part for one adaptable element, with an optional title and a
 * description line above it. On OK, edited properties are written back first, and then an optional
 * checker validates the element. A message from the checker keeps the dialog open and is shown in
 * an error box.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.view.part.PropertySheetPagePart;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class PropertySheetPageDialog extends Dialog {

    /**
     * Called on OK after the properties are synchronized; returning null lets the dialog close.
     */
    public static interface IDialogAboutToFinish {
        /**
         * @param element
         * @return error message or null if validation passes
         */
        public String validate(IAdaptable element);
    }

    private PropertySheetPagePart          pSheetPagePart;

    private IAdaptable                     element;
    private Label                          descriptionLabel;
    private String                         title;
    private String                         description;
    private IDialogAboutToFinish           dialogAboutToFinishChecker;

    public PropertySheetPageDialog(Shell parentShell, IAdaptable element) {
        super(parentShell);
        this.element = element;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Title and description are read here, so setTitle and setDescription take effect only
        // when called before the dialog area is created.
        if (this.title != null) {
            getShell().setText(this.title);
        }
        
        Composite composite = (Composite) super.createDialogArea(parent);
        this.descriptionLabel = new Label(composite, SWT.NONE);
        if (this.description != null) {
            this.descriptionLabel.setText(this.description);
        }
        // Created here, so okPressed relies on the dialog area having been built.
        this.pSheetPagePart = new PropertySheetPagePart(composite, element, null);
        
        return composite;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public IAdaptable getElement() {
        return this.element;
    }

    @Override
    protected void okPressed() {
        // Synchronizing first lets the checker see the values just edited in the sheet.
        this.pSheetPagePart.synchronizeProperties();

        if (dialogAboutToFinishChecker != null) {
            String msg = dialogAboutToFinishChecker.validate(element);
            if (msg == null)
                super.okPressed();
            else {
                MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR);
                messageBox.setMessage(msg);
                messageBox.setText("Error");
                messageBox.open();
            }
            // When a checker is set, this branch alone decides whether the dialog closes.
            return;
        }

        super.okPressed();
    }

    public void setDialogAboutToFinishChecker(IDialogAboutToFinish dialogAboutToFinishChecker) {
        this.dialogAboutToFinishChecker = dialogAboutToFinishChecker;
    }
}
