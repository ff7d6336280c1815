package com.dralelor.studio.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Draw overlays over an Image
 * 
 * 
 */
public class OverlayImageDescriptor extends CompositeImageDescriptor {

    /**
     * Default Image Width=16
     */
    final static int DEFAULT_WIDTH = 16;

    /**
     * Default Image Height=16
     */
    final static int DEFAULT_HEIGHT = 16;

    /**
     * The size of the Composite image
     */
    private Point size = new Point (DEFAULT_WIDTH, DEFAULT_HEIGHT);

    /**
     * The list od overlays
     */
    private List overlays = null;
    
    /**
     * The base image descriptor
     */
    private ImageDescriptor base = null;

    /**
     * @param base The base image; if null, the missing image is used
     * @param overlayKeys An overlay image descriptor or a list of them
     */
    public OverlayImageDescriptor(ImageDescriptor base,
                                    Object overlayKeys) {
        // A null size keeps the 16x16 default.
        this(base, overlayKeys, null);
    }

    /**
     * @param base The base image descriptor
     * @param overlayKeys An overlay image descriptor or a list of them
     * @param size The size of the image
     */
    public OverlayImageDescriptor(ImageDescriptor base,
                                    Object overlayKeys,
                                    Point size) 
    {
        if (base == null) 
        {
            // A null base falls back to the missing-image descriptor, so drawing always has a
            // background.
            this.base = ImageDescriptor.getMissingImageDescriptor();
        } 
        else 
        {
            this.base = base;
        }
        
        if (overlayKeys != null) 
        {
            if (overlayKeys instanceof List) 
            {
                // The list is kept as is, not copied, so later changes to it affect drawing. Its
                // items must be ImageDescriptor objects.
                overlays = (List) overlayKeys;
            }  
            else 
            {
            	// A single descriptor is wrapped in a one-element list.
            	overlays = new ArrayList();
                overlays.add(overlayKeys);
            }
        }
        if (size != null)
        {
			this.size = size;
		}
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int, int)
     */
    protected void drawCompositeImage(int width, int height) 
    {
        ImageData bg = base.getImageData();

        // The base image is drawn at the top-left corner.
        drawImage(bg, 0, 0);
        
        // if there are no overlays return
        if (overlays == null) 
        {
            return;
        }

        int x = 0;

        // overlays are placed side by side along the bottom edge
        for (int i = 0; i < overlays.size(); i++) 
        {
            ImageDescriptor overlayDescriptor = (ImageDescriptor) overlays.get(i);
            ImageData overlayData = overlayDescriptor.getImageData();

            // An overlay as wide as the composite restarts at the left edge.
            if (overlayData.width == getSize().x) 
            {
                x = 0;
            }

            // Overlays are bottom-aligned: a 7-pixel-high overlay on a 16-pixel image is drawn at
            // y = 9.
            drawImage(overlayData, x, getSize().y - overlayData.height);
            // The next overlay starts right after this one; e.g. two 8-wide overlays land at x = 0
            // and x = 8.
            x += overlayData.width;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
     */
    protected Point getSize() 
    {
        return size;
    }
}
