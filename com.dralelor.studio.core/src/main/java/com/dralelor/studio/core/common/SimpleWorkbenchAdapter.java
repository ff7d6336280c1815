/*
 * Fixed-value workbench adapter that returns the label, image descriptor and description given at
 * construction, whatever element is passed in. Children are an empty shared array and the parent
 * is null. Foreground, background and font are null, so viewers keep their default look. The
 * shorter constructors chain to the three-argument one and fill the missing values with null.
 */
package com.dralelor.studio.core.common;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public class SimpleWorkbenchAdapter implements IWorkbenchAdapter, IWorkbenchAdapterExtension, IWorkbenchAdapter2 {

	private static final Object[] NO_CHILDREN = new Object[0];

	private final String label;

	private final ImageDescriptor imageDescriptor;

	private final String description;

	public SimpleWorkbenchAdapter() {
		this(null, null);
	}

	public SimpleWorkbenchAdapter(String label) {
		this(label, null);
	}

	public SimpleWorkbenchAdapter(String label, ImageDescriptor imageDescriptor) {
		this(label, imageDescriptor, null);
	}

	public SimpleWorkbenchAdapter(String label, ImageDescriptor imageDescriptor, String description) {
		this.label = label;
		this.imageDescriptor = imageDescriptor;
		this.description = description;
	}

	@Override
    public Object[] getChildren(Object o) {
		// Returns one shared empty array rather than null, so callers can iterate the result
		// without a null check.
		return NO_CHILDREN;
	}

	@Override
    public ImageDescriptor getImageDescriptor(Object object) {
		return imageDescriptor;
	}

	@Override
    public String getLabel(Object o) {
		return label;
	}

	@Override
    public Object getParent(Object o) {
		return null;
	}

	@Override
    public RGB getForeground(Object element) {
		return null;
	}

	@Override
    public RGB getBackground(Object element) {
		return null;
	}

	@Override
    public FontData getFont(Object element) {
		return null;
	}

	@Override
	public String getDescription(Object o) {
		return description;
	}

}
