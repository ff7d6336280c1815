package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Tree item that groups the children of its parent element that are of the given type.
 */
public class TypedElementsBeehiveTreeItem extends BeehiveTreeItem {
	private final Class<?> childType;

	public TypedElementsBeehiveTreeItem(String name, BeehiveElement parent, Class<?> childType, String label, ImageDescriptor imageDescriptor) {
		super(name, parent, label, imageDescriptor);
		this.childType = childType;
	}

	public BeehiveElement[] getChildrenElements() {
		return getParent().getTypedChildren(childType);
	}
}
