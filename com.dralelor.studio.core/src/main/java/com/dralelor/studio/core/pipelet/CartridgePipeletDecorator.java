/*
 * Supplies one fixed overlay image for Beehive elements. Every call to
 * getDecoratingImageDescriptor returns the same descriptor, whatever element is passed; that
 * descriptor is loaded once from the plugin's "ovr/pipelet.gif" when the class initializes.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.ui.IBeehiveElementDecorator;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipeletDecorator implements IBeehiveElementDecorator {
    public static final ImageDescriptor IMAGE_PIPELET = BeehivePlugin.getImageDescriptor("ovr/pipelet.gif");

    /* (non-Javadoc)
    * @see com.dralelor.studio.ui.IBeehiveElementDecorator#getDecoratingImageDescriptor(com.dralelor.studio.core.common.BeehiveElement)
    */
    @Override
    public ImageDescriptor getDecoratingImageDescriptor(BeehiveElement element) {
        return IMAGE_PIPELET;
    }
}
