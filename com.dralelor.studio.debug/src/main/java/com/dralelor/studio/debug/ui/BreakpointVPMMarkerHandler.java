/*
 * Supplies the figure drawn for a breakpoint marker in the pipeline editor: a filled 10x10
 * rectangle whose look follows the marker's enabled flag and install count. The colors and
 * translucent strip images are built once, when the class loads. On each revalidate the figure
 * reads the marker and picks an image. fillShape then stretches that image over the figure's
 * bounds, or fills with the background color when no image is chosen.
 */
package com.dralelor.studio.debug.ui;

import com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart;
import com.dralelor.studio.vpm.editor.edit.IMarkerHandler;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public class BreakpointVPMMarkerHandler implements IMarkerHandler  {
	
	static Color breakPointEnabledInstalledBackGroundColor = new Color(null, 50, 255, 75);
	static Color breakPointEnabledBackGroundColor = new Color(null, 70, 150, 50);
	static Color breakPointDisabledBackGroundColor = new Color(null, 123, 123, 123);
	
	static Image transparentEnabledInstalledBackGroundImage = createImage(breakPointEnabledInstalledBackGroundColor);
	static Image transparentEnabledBackGroundImage = createImage(breakPointEnabledBackGroundColor);
	static Image transparentDisabledBackGroundImage = createImage(breakPointDisabledBackGroundColor);
	

	/**
	 * Fills a 10x1, 24-bit image with the color and fades its alpha from left to right as 150 -
	 * 6*i, from 150 at the first pixel down to 96 at the tenth.
	 */
	static Image createImage(Color color) {
		Display display = Display.getCurrent();
		
	    PaletteData colors = new PaletteData(0xff,0xff00,0xff0000);
	    int pixel = colors.getPixel(color.getRGB());
		
	    int width = 10;
	    int height = 1;
	    
	    ImageData imageData = new ImageData(width, height, 24, colors);	    
	    for (int i=0; i < width; ++i) {
	    	for (int j=0; j < height; ++j) {
	    		imageData.setPixel(i, j, pixel);
	    		imageData.setAlpha(i, j, 150 - 6*i);
	    	}
	    }
	    
		return new Image(display, imageData);
	}

	public IFigure createFigureForMarker(IMarker marker,	IBeehiveElementEditPart mainEditPart) throws CoreException {
        	    
        RectangleFigure newFigure = new BreakPointFigure(marker);
        newFigure.setFill(true);
        newFigure.setPreferredSize(10, 10);
        
		// This color shows only when revalidate leaves no image, which happens for an enabled,
		// installed breakpoint.
		newFigure.setBackgroundColor(breakPointEnabledInstalledBackGroundColor);
		
		return newFigure;
	}
	class BreakPointFigure extends RectangleFigure {
		IMarker marker;
		Image backGroundImage;
		BreakPointFigure(IMarker marker)
		{
			this.marker = marker;
		}
		@Override
		protected void fillShape(Graphics g) {
		
			if (backGroundImage != null)
			{
	    		// The whole 10x1 strip is scaled onto the bounds, so the fade runs across the
	    		// figure's width.
	    		g.drawImage(backGroundImage, new Rectangle(0,0,10,1), getBounds());
			}
			else
				super.fillShape(g);
		}
        @Override
        public void revalidate() {
			// A marker lacking this attribute counts as disabled, and a missing install count
			// counts as zero, which means not installed.
			boolean isEnabled = marker.getAttribute("org.eclipse.debug.core.enabled", false);
			
			if (isEnabled)
			{
				boolean isInstalled = marker.getAttribute("com.dralelor.studio.debug.installCount", 0) > 0;
				
				if (isInstalled)
					backGroundImage = null;
				else
				{
					backGroundImage = transparentEnabledBackGroundImage;
				}
			}
			else
				backGroundImage = transparentDisabledBackGroundImage;
        	super.revalidate();
        }
	};
}
