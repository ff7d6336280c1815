package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Beehive related {@link CompositeImageDescriptor}. The class provides the default
 * dimension.
 * 
 */
public class BeehiveImageDescriptor extends CompositeImageDescriptor
{
	/**
	 * Composite icon: an optional background, then the base image, then the overlays, drawn in
	 * that order so later layers cover earlier ones.
	 */
	static final int DEFAULT_WIDTH = 16;
	static final int DEFAULT_HEIGHT = 16;

	private Point size = new Point(DEFAULT_WIDTH, DEFAULT_HEIGHT);

	private List overlays = null;

	private ImageDescriptor base = null;

	private ImageDescriptor backgroundImage = null;

	/*
	 * The location x/y of the overlay image.
	 */
	public static int MIDDLE = 1;
	public static int LEFT = 2;
	public static int RIGHT = 3;
	public static int BELOW = 4;
	public static int ABOVE = 5;

	/**
	 * Specific {@link ImageDescriptor} constructor.
	 * 
	 * @param base
	 *            The base {@link ImageDescriptor} for the view
	 */
	public BeehiveImageDescriptor(ImageDescriptor base) 
	{
		this(base, null);
	}

	/**
	 * Specific {@link ImageDescriptor} constructor.
	 * 
	 * @param base
	 *            The base {@link ImageDescriptor} for it self as used in {@link #drawCompositeImage(int, int)}
	 * @param size
	 *            The {@link Point} with the dimension for the {@link ImageDescriptor} to create (draw)
	 */
	public BeehiveImageDescriptor(ImageDescriptor base, Point size) 
	{
		this.base = base;
		if (size != null)
			this.size = size;
	}

	@Override
	protected void drawCompositeImage(int width, int height)
	{
		try
		{
			// Background and base are both drawn at the origin, unscaled.
			if (backgroundImage != null)
				doDrawImage(backgroundImage.getImageData(), 0, 0);

			if (base != null)
				doDrawImage(base.getImageData(), 0, 0);

			if (overlays != null)
			{
				OverlayImage oi;
				ImageData id;
				int x, y;
				for (Iterator iterator = overlays.iterator(); iterator.hasNext();)
				{
					oi = ((OverlayImage) iterator.next());
					id = oi.image.getImageData();

					if (oi != null && id != null)
					{
						// Any x other than LEFT or MIDDLE is placed at the right, and any y other
						// than ABOVE or MIDDLE at the bottom. For a 16x16 size and an 8 pixel wide
						// overlay: MIDDLE gives x=4 and RIGHT gives x=8.
						if (LEFT == oi.x)
							x = 0;
						else if (MIDDLE == oi.x)
							x = size.x / 2 - id.width / 2;
						else {
							x = size.x - id.width;
						}
						// An overlay larger than the size would get a negative offset; it is
						// pinned to 0 instead.
						if (x < 0)
							x = 0;

						if (ABOVE == oi.y)
							y = 0;
						else if (MIDDLE == oi.y)
							y = size.y / 2 - id.height / 2;
						else {
							y = size.y - id.height;
						}
						if (y < 0)
							y = 0;

						doDrawImage(id, x, y);
					}
				}
			}

		}
		catch (Throwable e)
		{
			// Any failure is logged rather than thrown, so the layers drawn so far remain.
			BeehivePlugin.log(e);
		}
	}

	protected void doDrawImage(ImageData id, int x, int y)
	{
		// getImageData may return null; such a layer is skipped.
		if (id != null)
			drawImage(id, x, y);
	}

	/**
	 * sets background image which will be drawn behind any normal image
	 * 
	 * @param img
	 * @return this image descriptor
	 */
	public ImageDescriptor setBackgroundImage(ImageDescriptor img)
	{
		backgroundImage = img;
		return this;
	}

	public void setBaseImage(ImageDescriptor imageDescriptor)
	{
		setBaseImage(imageDescriptor, null);
	}

	public void setBaseImage(ImageDescriptor imageDescriptor, Point size)
	{
		this.base = imageDescriptor;
		if (size != null)
			this.size = size;
	}
	/**
	 * Adds an overlay image in the center of the base image.
	 * 
	 * @param image
	 *            - the {@link ImageDescriptor} to overlay.
	 * 
	 * @return this image descriptor
	 */
	public ImageDescriptor addOverlayImage(ImageDescriptor image)
	{
		return addOverlayImage(image, MIDDLE, MIDDLE);
	}

	/**
	 * Adds an overlay image.
	 * 
	 * @param image
	 *            - the {@link ImageDescriptor} to overlay.
	 * @param x
	 *            - <code>int</code> one of {@link #MIDDLE}, {@link #LEFT} or {@link #RIGHT}
	 * @param y
	 *            - <code>int</code> one of {@link #MIDDLE}, {@link #ABOVE} or {@link #BELOW}
	 * 
	 * @return this image descriptor
	 */
	public ImageDescriptor addOverlayImage(ImageDescriptor image, int x, int y)
	{
		// A null image is ignored. An overlay equal to an existing one (same image, x and y) is
		// not added twice.
		if (image != null)
		{
			OverlayImage o = new OverlayImage(image, x, y);
			if (overlays == null)
			{
				overlays = new ArrayList(2);
				overlays.add(new OverlayImage(image, x, y));
			}
			else {
				if (!overlays.contains(o))
					overlays.add(o);
			}
		}
		return this;
	}

	/**
	 * Returns the field <code>size</code>
	 */
	protected Point getSize()
	{
		return size;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		else if (this == o)
			return true;
		else if (BeehiveImageDescriptor.class == o.getClass())
		{
			boolean rc = false;

			BeehiveImageDescriptor id = (BeehiveImageDescriptor) o;

			if (this.base != null && id.base != null)
				rc = this.base.equals(id.base);
			else
				rc = this.base == null && id.base == null;

			if (rc)
			{
				if (this.backgroundImage != null && id.backgroundImage != null)
					rc = this.backgroundImage.equals(id.backgroundImage);
				else
					rc = this.backgroundImage == null && id.backgroundImage == null;

				if (rc)
				{
					if (this.overlays != null && id.overlays != null)
						rc = this.overlays.equals(id.overlays);
					else
						rc = this.overlays == null && id.overlays == null;
				}
			}

			if (rc)
			{
				// check the hashcode
				if (calculateHashCode(this) != calculateHashCode(id))
				{
					BeehivePlugin.log("BeehiveImageDescriptor#equals: " + rc + ": " + calculateHashCode(this) + ", "
									+ calculateHashCode(id));
				}
			}

			return rc;
		}
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		// Only base contributes. Equal descriptors share an equal base, which keeps this
		// consistent with equals.
		int rc = 0;

		// only the base image is used
		if (this.base != null)
			rc += this.base.hashCode();

		return rc;
	}

	protected static int calculateHashCode(BeehiveImageDescriptor id)
	{
		int rc = 0;

		// only the base image is used
		if (null != id.base)
			rc += id.base.hashCode();

		return rc;
	}

	/**
	 * {@link OverlayImage} keeps all the parameters for a concrete overlay.
	 */
	private class OverlayImage
	{
		public ImageDescriptor image;
		public int x;
		public int y;

		public OverlayImage(ImageDescriptor image, int x, int y) {
			super();
			this.image = image;
			this.x = x;
			this.y = y;
		}

		@Override
		public boolean equals(Object object)
		{
			boolean rc = false;
			if (OverlayImage.class == object.getClass())
			{
				OverlayImage oi = (OverlayImage) object;
				rc = this.image.equals(oi.image) && this.x == oi.x && this.y == oi.y;
			}
			return rc;
		}

		@Override
		public int hashCode()
		{
			int rc = 0;
			// The image does not contribute. Overlays with the same position sum share a hash and
			// are told apart by equals.
			rc += this.x + this.y;
			return rc;
		}
	}
}
