package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * Fills the background with a blended color whose alpha is the transparency value (0 to 255): 0
 * draws nothing and 255 covers fully. The fill is drawn only while opaque.
 */
public class TransparentLabel extends Label {
	private int transparency=0;
	/** Create a label with the given transparency**/
	public TransparentLabel(int transparency){
		this(null,null,transparency);
	}
	/** Create a text label with the given transparency**/
	public TransparentLabel(String text, int transparency){
		this(text,null,transparency);
	}
	/** Create a icon label with the given transparency**/
	public TransparentLabel(Image icon, int transparency){
		this(null,icon,transparency);
	}
	/** Create a label with the given transparency**/
	public TransparentLabel(String text, Image icon, int transparency){
		super(text,icon);
		setTransparency(transparency);
	}
	/** Change the transparency **/
	public void setTransparency(int transparency){
		// Relayout and repaint happen only on a real change. Because the field starts at 0,
		// constructing with 0 triggers neither.
		if(this.transparency!=transparency){
			this.transparency=transparency;
			revalidate();
			repaint();
		}
	}
	  protected void paintFigure(Graphics graphics){
		  if(isOpaque()){
			  Rectangle bounds =  getBounds().getCopy();
			  Color backgroundColor=getBackgroundColor();
			  // A disposed color can no longer report its RGB, so nothing is painted.
			  if(backgroundColor.isDisposed()){
				  return;
			  }
			  Display display = Display.getCurrent();
			  PaletteData palette = new PaletteData(0xff, 0xff00, 0xff0000);
			  int pixel = palette.getPixel(backgroundColor.getRGB());			  
			  int height = 1;
			  int width = 1;
			  // The 1x1 image is stretched over the bounds and disposed after drawing.
			  ImageData data = new ImageData(width, height, 24, palette);
			  for (int x = 0; x < width; x++)
				  for (int y = 0; y < height; y++) {
					  data.setPixel(x, y, pixel);
					  data.setAlpha(x, y, transparency);
				  }
			  Image alphaImage = new Image(display, data);
			  if(isOpaque())	graphics.drawImage(alphaImage, new Rectangle(0, 0, width, height), bounds);
			  alphaImage.dispose();
		  }
	    boolean oldOpaque=isOpaque();
	    try{
	    	// Keeps Label from painting its solid background over the blended fill. The finally
	    	// block restores the flag even if painting throws.
	    	setOpaque(false);//Set it to false for painting to happen only on special opaque state
	    	super.paintFigure(graphics);
	    }finally{	    	
		    setOpaque(oldOpaque);
	    }
	  }

}
