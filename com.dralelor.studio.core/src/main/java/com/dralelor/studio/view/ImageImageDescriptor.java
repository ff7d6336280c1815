/*
 * Wraps an already created SWT Image as an ImageDescriptor, reading its image data from that
 * image.
 */
package com.dralelor.studio.view;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class ImageImageDescriptor
extends ImageDescriptor
{

    private Image fImage;

    public ImageImageDescriptor(org.eclipse.swt.graphics.Image image) {
        fImage= image;
    }

    public ImageData getImageData() {
        return fImage.getImageData();
    }
    
    /**
     * Two descriptors are equal only when they have the exact same class and wrap equal images,
     * consistent with hashCode taken from the image.
     */
    public boolean equals(Object object) {
        if (object == null || !getClass().equals(object.getClass())) {
            return false;
        }
        ImageImageDescriptor other = (ImageImageDescriptor)object;
        return fImage.equals(other.fImage);
    }
    
    public int hashCode() {
        return fImage.hashCode();
    }

}
