/*
 * Picks what one column of a property browse dialog displays for a pipelet property, based on the
 * dialog's current mode and on whether this provider serves the main column. Modes 0 and 1 swap
 * the property and its parent between the two columns. Any other mode shows, in the main column
 * only, the Java type named by the property class, resolved in the dialog cartridge's Java
 * project.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.jdt.core.JavaModelException;

class PipeletPropertyLabelProvider extends SwitchableLabelProvider {

    public PipeletPropertyLabelProvider(boolean main) {
        super(main);
    }

    @Override
    protected Object getShownElement(Object element) {

        if (element instanceof CartridgePipeletProperty) {
            CartridgePipeletProperty pipeletProperty = (CartridgePipeletProperty) element;

            // Mode 0 gives the main column the property and the other column its parent; mode 1 is
            // the reverse.
            switch (getDialog().getMode()) {
                case 0:
                    element = isMain() ? pipeletProperty : pipeletProperty.getParent();
                    break;
                case 1:
                    element = isMain() ? pipeletProperty.getParent() : pipeletProperty;
                    break;
                default:
                    // In the other modes the non-main column keeps the property itself.
                    if (isMain()) {
                        try {
                            if (pipeletProperty.getDProperty().getPropertyClass() == null) {
                                element = "[class not set]";
                                // Leaves the switch at once, so the invalid-class check below is
                                // skipped.
                                break;
                            }
                            String className = pipeletProperty.getDProperty().getPropertyClass();
                            // Array types are looked up by their element type, so "String[]"
                            // becomes "String".
                            if (className.endsWith("[]"))
                                className = className.substring(0, className.length() - 2);

                            element = ((PipeletPropertyBrowseDialog) getDialog()).getCartridge()
                                    .getJavaProject().findType(className);
                        }
                        catch (JavaModelException e) {
                            // keep the property itself as the shown element
                        }
                        // findType gave null when no type matched, so the raw class name is shown
                        // with a marker.
                        if (element == null)
                            element = "[invalid class] "
                                    + pipeletProperty.getDProperty().getPropertyClass();
                    }
                    break;
            }
        }

        return element;
    }
}
