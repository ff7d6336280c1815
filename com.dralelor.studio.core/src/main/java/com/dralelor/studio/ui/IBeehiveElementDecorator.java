package com.dralelor.studio.ui;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Gives the overlay image that decorates an element's image.
 */
public interface IBeehiveElementDecorator
{
	public ImageDescriptor getDecoratingImageDescriptor(BeehiveElement element);
}
