/*
 * Wraps another label provider so that text, label properties and listener calls pass straight
 * through, while every element gets a read-only image. That image is the base image with the
 * read-only overlay at the top left, or the overlay alone when the base provider gives no image.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.view.BeehiveImageDescriptor;
import com.dralelor.studio.view.ImageImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ReadOnlyLabelProvider implements ILabelProvider
{
    private ILabelProvider  baseLabelProvider        = null;
    /**
     * Built once, from the image of the first element asked for, and then returned for every
     * element; this provider owns it and disposes it.
     */
    private Image           readOnlyImage            = null;

    public ReadOnlyLabelProvider(ILabelProvider baseLabelProvider)
    {
        super();
        this.baseLabelProvider = baseLabelProvider;
    }

    @Override
    public Image getImage(Object element)
    {
        if (readOnlyImage == null)
        {
            // The cache is empty only on the first call, so only that element's base image is
            // used.
            Image baseImage = baseLabelProvider.getImage(element);
            if (baseImage != null)
            {
                ImageDescriptor baseImageDescriptor = new ImageImageDescriptor(baseImage);
                readOnlyImage = new BeehiveImageDescriptor(baseImageDescriptor)
                        .addOverlayImage(BeehiveWorkbenchAdapter.IMAGE_OVERLAY_READ_ONLY, BeehiveImageDescriptor.LEFT,
                                BeehiveImageDescriptor.ABOVE).createImage();
            }
            else
            {
                readOnlyImage = BeehiveWorkbenchAdapter.IMAGE_OVERLAY_READ_ONLY.createImage();
            }
        }

        return readOnlyImage;
    }

    @Override
    public String getText(Object element)
    {
        return baseLabelProvider.getText(element);
    }

    @Override
    public void addListener(ILabelProviderListener listener)
    {
        baseLabelProvider.addListener(listener);
    }

    @Override
    public void dispose()
    {
        // The base provider is disposed together with this one, so it must not be shared with code
        // that still uses it.
        baseLabelProvider.dispose();
        if (readOnlyImage != null)
        {
            readOnlyImage.dispose();
        }
    }

    @Override
    public boolean isLabelProperty(Object element, String property)
    {
        return baseLabelProvider.isLabelProperty(element, property);
    }

    @Override
    public void removeListener(ILabelProviderListener listener)
    {
        baseLabelProvider.removeListener(listener);
    }
}
