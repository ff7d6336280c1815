package com.dralelor.studio.ui.viewsupport;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider showing the same image for every element.
 */
public class ImageDescriptorLabelProvider extends LabelProvider
{   
	/**
	 * The image descriptior.
	 */ 
	private ImageDescriptor descriptor=null;

	/**
	 * Static images hashmap. 
	 */ 
	private static Map createdImages;

	/**
	 * Create create label provider.
	 */ 
	public ImageDescriptorLabelProvider(ImageDescriptor descriptor)
	{
		this.descriptor = descriptor;
	}
    
	/**
	 * Return an SWT image.
	 */ 
	public Image getImage(Object object)
	{
		return getDescriptorImage(descriptor);
	}

	/**
	 * Return an SWT image form the image descriptior.
	 */
	protected Image getDescriptorImage(ImageDescriptor imageDescriptor)
	{
	    // One static cache, keyed by descriptor, serves every instance of this provider.
	    if (createdImages == null)
	    {
	    	createdImages = new HashMap();
	    }
		
	    if (!createdImages.containsKey(imageDescriptor))
	    {
	    	createdImages.put(imageDescriptor, imageDescriptor.createImage());
	    }    
		
	    Image image = (Image) createdImages.get(imageDescriptor);
	    // A cached image that was disposed elsewhere is recreated and replaces the old entry.
	    if (image==null || image.isDisposed())
	    {
	    	image = imageDescriptor.createImage();
	        createdImages.put(imageDescriptor, image);
	    }
		
	    return image;
	}
	
    public void dispose()
	{
		// The cached images are not disposed here, because other instances share them.
		super.dispose();
	}

	/**
	 * Return the element's string form, or an empty string for null.
	 */ 
	public String getText(Object element)
    {
    	// A null element gives an empty string.
    	return element != null ? element.toString() : "";
    }
}
