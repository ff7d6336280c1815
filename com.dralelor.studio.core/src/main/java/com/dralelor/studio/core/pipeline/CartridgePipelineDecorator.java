/*
 * Supplies the same pipeline overlay image for every element it decorates, ignoring the element;
 * the image descriptor is loaded once when the class initialises.
 */
package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.ui.IBeehiveElementDecorator;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineDecorator implements IBeehiveElementDecorator
{
    public static final ImageDescriptor IMAGE_PIPELINE = BeehivePlugin.getImageDescriptor("ovr/pipeline.gif");

    public ImageDescriptor getDecoratingImageDescriptor(BeehiveElement myElement)
    {
        return IMAGE_PIPELINE;
    }
}
