/*
 * Edits boolean properties with a checkbox cell editor and shows each value as a checked or
 * unchecked image with no text. Each descriptor gets its own label provider, which creates both
 * images lazily on the first getImage call and reuses them until dispose releases them.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.BeehivePlugin;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Property descriptor that is used when you have boolean values. A checkbox cell editor will be
 * created, and a label provider will be installed that will return a check box image for the
 * states
 * 
 */
public class CheckBoxPropertyDescriptor extends BeehivePropertyDescriptor {

    /**
     * This is reached through the inherited createPropertyEditor, so read-only descriptors get no
     * editor and the validator is still applied.
     */
    protected CellEditor doCreatePropertyEditor(Composite parent) {
        return new CheckboxCellEditor(parent, getEditorStyle());
    }

    public CheckBoxPropertyDescriptor(Object id, String displayName, String category,
            String helpContextIds, String[] filterFlags, boolean notEditable) {
        // Passes a null description on to the full constructor.
        this(id, displayName, category, helpContextIds, filterFlags, notEditable, null);
    }

    public CheckBoxPropertyDescriptor(Object id, String displayName, String category,
            String helpContextIds, String[] filterFlags, boolean notEditable, String description) {
        super(id, displayName, category, helpContextIds, filterFlags, notEditable, description);
        setLabelProvider(new CheckBoxLabelProvider());
    }

    class CheckBoxLabelProvider extends LabelProvider {
        Image checkedImage;
        Image unCheckedImage;

        /**
         * Both images are created on first use; after dispose they are created again on the next
         * call.
         */
        public Image getImage(Object element) {
            if (checkedImage == null) {
                checkedImage = BeehivePlugin.getImageDescriptor("checked.gif")
                        .createImage();
            }
            if (unCheckedImage == null) {
                unCheckedImage = BeehivePlugin.getImageDescriptor("unchecked.gif")
                        .createImage();
            }
            // The element must be a non-null Boolean; anything else fails the cast or the
            // unboxing.
            return ((Boolean) element).booleanValue() ? checkedImage : unCheckedImage;
        }

        public String getText(Object element) {
            // Returns empty text so that only the checkbox image is shown.
            return ""; //$NON-NLS-1$
        }

        public void dispose() {
            if (checkedImage != null) {
                checkedImage.dispose();
                checkedImage = null;
            }
            if (unCheckedImage != null) {
                unCheckedImage.dispose();
                unCheckedImage = null;
            }
        }
    }

}
