package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Cache of images keyed by ImageDescriptor, so equal descriptors share one Image instance.
 */
public class ImageDescriptorRegistry
{
    /**
     * Returns the shared image registry of the plug-in.
     */
    public static final ImageDescriptorRegistry getSharedImageDescriptorRegistry() {
        return BeehivePlugin.getInstance().getImageDescriptorRegistry();
    }
    
    
    private final Display display;
    
    private HashMap fRegistry = new HashMap(10);
    
    /**
     * The images are disposed together with the given display.
     */
    public ImageDescriptorRegistry( Display display )
    {
        super();
        
        this.display = display;
        if (display == null) {
            throw new IllegalArgumentException( "Display must not be null!" ); //$NON-NLS-1$
        }
        
        this.hookDisplay();
    }
    
    /**
     * Uses the current thread's display, if any. No disposal hook is registered, so images are
     * freed only by an explicit dispose().
     */
    public ImageDescriptorRegistry()
    {
        super();
        
        this.display = Display.getCurrent();
    }
    
    /**
     * Creates and caches an image when none exists or the cached one is disposed. Without a display,
     * the one current at this call is used.
     */
    public Image get(ImageDescriptor descriptor) {
        if (descriptor == null) {
            descriptor = ImageDescriptor.getMissingImageDescriptor();
        }
        Image image= this.getIfCreated( descriptor );
        if (image == null) {
            image= descriptor.createImage( display != null ? display : Display.getCurrent() );
            fRegistry.put(descriptor, image);
        }
        return image;
    }
    
	public Image getIfCreated(ImageDescriptor descriptor) {
		Image image= (Image)fRegistry.get(descriptor);
		if (image != null) {
		    if (!image.isDisposed()) {
		        return image;
		    }
		}
		return null;
	}
    
    /**
     * Disposes every cached image and empties the cache, which can then be filled again.
     */
    public void dispose() {
        Iterator iter= fRegistry.values().iterator();
        while (iter.hasNext()) {
        	Image image= (Image)iter.next();
        	image.dispose();
        }
        fRegistry.clear();
    }
    
    
    
    private void hookDisplay()
    {
        this.display.disposeExec( new Runnable() {
        
            public void run()
            {
                dispose();
            }
        
        });
    }

}
