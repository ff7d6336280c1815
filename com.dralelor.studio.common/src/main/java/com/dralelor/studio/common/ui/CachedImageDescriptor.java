package com.dralelor.studio.common.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

/**
 * An image descriptor that reads the image data of another descriptor once and keeps it, so that
 * images made from it again and again do not load the file each time. Only the 100% data is
 * kept; other zoom levels are asked of the wrapped descriptor.
 */
public class CachedImageDescriptor extends ImageDescriptor
{
	private final ImageDescriptor descriptor;
	private ImageData data;

	public CachedImageDescriptor(ImageDescriptor descriptor)
	{
		this.descriptor = descriptor;
	}

	@Override
	public ImageData getImageData(int zoom)
	{
		if (zoom != 100)
		{
			return descriptor.getImageData(zoom);
		}
		if (data == null)
		{
			data = descriptor.getImageData(zoom);
		}
		return data;
	}
}
