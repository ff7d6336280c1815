package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Registry for RGB colors
 *
 */
public class RGBColorRegistry 
{
    /**
     * Colors are cached by RGB, which compares its red, green and blue components.
     */
    private HashMap fRegistry= new HashMap(10);
    private final Display display;

    /**
     * Gets the shared color registry. Dispose is called automatically
     *
     * @return Returns the shared color registry
     */
    public final static RGBColorRegistry getSharedRGBColorRegistry() 
    {
        // The shared registry is owned by the plugin.
        return BeehivePlugin.getInstance().getRGBColorRegistry();
    }

    /**
     * Creates a color registry for the given display
     *
     * @param display The display to create the color on
     */
    public RGBColorRegistry(Display display) 
    {
        this.display = display;
		// A null display is rejected with IllegalArgumentException.
		if (display == null)
			throw new IllegalArgumentException("Display must not be null!"); //$NON-NLS-1$
        // All colors are disposed automatically when the display is disposed.
        hookDisplay();
    }

    /**
     * Creates a color registry for the current display
     */
    public RGBColorRegistry() 
    {
       // This constructor does not hook display disposal, so the owner must call dispose. The
       // display can be null off the UI thread.
       this.display = Display.getCurrent();
    }

    /**
     * Returns the color for the given RGB if it is already allocated and not disposed
     * @param rgb the color description
     * @return Returns the allocated color, or null if there is none
     */
    public Color getIfCreated(RGB rgb) 
    {
        Color color= (Color) fRegistry.get(rgb);
        // Disposed colors count as absent, so get recreates them.
        if (color == null || color.isDisposed())
        {
			return null;
		}
        return color;
    }
    
    /**
     * Returns the color for the given RGB.
     * Clients must not dispose the color.
     * @param rgb the color description
     * @return the SWT color object
     */
    public Color get(RGB rgb) 
    {
        Color color = getIfCreated(rgb);
        if (color == null) 
        {
            // The current display is used at creation time when none was stored. The new color
            // replaces any disposed entry.
            color = new Color(display != null ? display : Display.getCurrent(), rgb);
            fRegistry.put(rgb, color);
        }
        return color;
    }


    /**
     * Releases all color registered with this registry.
     */
    public void dispose() 
    {
        Iterator iter= fRegistry.values().iterator();
        while (iter.hasNext())
        { 
        	((Color) iter.next()).dispose();
        }
        // After clearing, the registry can be used again.
        fRegistry.clear();
    }
    
    private void hookDisplay() 
    {
        display.disposeExec(new Runnable() 
        {
            public void run() 
            {
                dispose();
            }
        });
    }
}
