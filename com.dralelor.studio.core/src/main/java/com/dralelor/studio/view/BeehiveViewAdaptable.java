/*
 * Wraps one element as a tree node with a display name, an image and a fixed array of children,
 * and acts as its own workbench adapter. The label comes from the name, either as text or through
 * a label provider. Adapter requests other than the workbench adapter go to the wrapped element,
 * and equality follows that element, so the tree viewer identifies nodes by what they wrap.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Adapter for folders and groups (e.g. pipelet groups, resource folder)
 * Used to display elements in a tree
 * 
 */
public class BeehiveViewAdaptable implements IWorkbenchAdapter, IAdaptable 
{
	private ImageDescriptor image = null;
	private Object name = null;
	private Object[] children = null;
	private Object element = null;

	public BeehiveViewAdaptable(Object element, Object name, ImageDescriptor image, Object[] children)
	{			
		this.element = element;
		this.name = name;
		
		// With no image given, the shared group image is used instead.
		if(image != null) {
			this.image = image;
		}
		else {
			this.image = BeehivePlugin.getImageDescriptor("group.gif");
		}
		
		if(children != null) {
			this.children = children;
		}
		else {
			// An empty array stands in for null, so getChildren never returns null.
			this.children = new Object[0];
		}		
	}

	public Object[] getChildren(Object object) {
		return children;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		// Only a read-only BeehiveElement gets the overlay; every such call builds a new overlaid
		// descriptor on top of the base image.
		if(!(element instanceof BeehiveElement)) return image;
		if(!((BeehiveElement)element).isReadOnly()) return image;
	
		return (new BeehiveImageDescriptor(image)).
			addOverlayImage(
				BeehiveWorkbenchAdapter.IMAGE_OVERLAY_READ_ONLY,
				BeehiveImageDescriptor.LEFT,
				BeehiveImageDescriptor.ABOVE
			);
	}

	public String getLabel(Object object) {
		Object text = name;
		// The name may be a label provider, which then computes text for the queried object;
		// otherwise its toString is used.
		if(text instanceof ILabelProvider) {
			text = ((ILabelProvider)text).getText(object);
		}
		String ret = text != null ? text.toString() : "";
		// A null name or empty text both end up as "[unclassified]".
		if(ret.equals("")) {
			ret = "[unclassified]";
		}
		return ret;
	}
	
	public Object getName() {
		return name;
	}

	public Object getParent(Object object) {
		return null;
	}
	
	public Object getAdapter(Class adapter)
	{
		if (adapter == IWorkbenchAdapter.class)
			return this;
		
		if (element instanceof IAdaptable) {
			return ((IAdaptable)element).getAdapter(adapter);
		}
		
		return null;
	}	
	
	public boolean equals(Object object) {
		if(object instanceof BeehiveViewAdaptable) {
			// Name, image and children play no part, so two wrappers of the same element are
			// equal.
			return element.equals(((BeehiveViewAdaptable)object).element);
		}
		return false;
	}
	
	public int hashCode() {
		return element != null ? element.hashCode() : 0;
	}
	
	public Object getElement() {
		return element;
	}
}
