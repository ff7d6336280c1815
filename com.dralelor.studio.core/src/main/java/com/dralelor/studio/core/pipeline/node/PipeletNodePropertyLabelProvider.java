/*
 * Picks images for pipelet node property values by their string form. A null value or the text
 * "null", and then a double-quoted constant, each get a dedicated dictionary icon. Anything else
 * falls back to the inherited descriptor-based provider.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.ui.viewsupport.ImageDescriptorLabelProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

class PipeletNodePropertyLabelProvider extends ImageDescriptorLabelProvider {

	Image nullImage = null;
	Image constantImage = null;
	/**
	 * Creates the label provider
	 * @param directory
	 */
	public PipeletNodePropertyLabelProvider(ImageDescriptor directory) {
		super(directory);
	}
	 /* (non-Javadoc)
	   * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	   */
	  public Image getImage(Object element) {

	    String value = String.valueOf(element);
	      
	    // String.valueOf turns a null element into "null", so it shares the null icon with that
	    // word in any letter case.
	    if("null".equalsIgnoreCase(value))
	    	return this.getDescriptorImage(BeehivePlugin.getImageDescriptor("dictionary_null.gif"));
	    
	    // Example: "\"abc\"" gets the constant icon. A lone quote character also matches, since it
	    // both starts and ends with a quote.
	    if (value.startsWith("\"") && value.endsWith("\""))
	    {
	      return this.getDescriptorImage(BeehivePlugin.getImageDescriptor("dictionary_constant.gif"));
	    }
	    
	    return super.getImage(element);
	  }
	  
	  /* (non-Javadoc)
	   * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	   */
	  public void dispose() {
	    // Each held image is disposed and cleared before the parent releases its own resources.
	    if (this.nullImage != null) {
	    	this.nullImage.dispose();
	    	this.nullImage = null;
	    }

		if (this.constantImage != null) {
			this.constantImage.dispose();
			this.constantImage = null;
		}
		super.dispose();
	  }

}
