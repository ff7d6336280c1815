/*
 * Caches SWT fonts by FontData so each description is created once, reused, and disposed together
 * with the others. get creates a font on a miss, or when the cached one was disposed, and replaces
 * the entry; dispose releases every cached font and empties the cache. Only the constructor taking
 * a Display ties that disposal to the display's shutdown.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class FontDataRegistry
{
    /**
     * Returns the shared font registry of the plug-in.
     */
    public static final FontDataRegistry getSharedFontDataRegistry() {
        return BeehivePlugin.getInstance().getFontDataRegistry();
    }
   
    
    private final Display display;
    
    private HashMap fRegistry = new HashMap(10);
    
    public FontDataRegistry( Display display )
    {
        super();
        
        this.display = display;
        if (display == null) {
            throw new IllegalArgumentException( "Display must not be null!" );
        }
        
        this.hookDisplay();
    }
    
    /**
     * Binds to the calling thread's display, which is null off the UI thread; get then falls back
     * to the display current at call time, and no disposal hook is installed.
     */
    public FontDataRegistry()
    {
        super();
        
        this.display = Display.getCurrent();
    }
    
    public Font get(FontData data) {
        Font font= this.getIfCreated( data );
        if (font == null) {
            font= new Font( display != null ? display : Display.getCurrent(), data );
            fRegistry.put(data, font);
        }
        return font;
    }
    
	public Font getIfCreated(FontData data) {
		Font font= (Font)fRegistry.get(data);
		if (font != null) {
		    if (!font.isDisposed()) {
		        return font;
		    }
		}
		return null;
	}
    
    public void dispose() {
        Iterator iter= fRegistry.values().iterator();
        while (iter.hasNext()) {
        	Font f= (Font)iter.next();
        	f.dispose();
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
