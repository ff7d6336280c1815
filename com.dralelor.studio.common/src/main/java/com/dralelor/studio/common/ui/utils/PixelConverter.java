package com.dralelor.studio.common.ui.utils;

import org.eclipse.swt.widgets.Control;

/**
 * Converts character and dialog unit measures to pixels for the font of a control; JFace's
 * converter under the name the plug-ins use.
 */
public class PixelConverter extends org.eclipse.jface.layout.PixelConverter
{
	public PixelConverter(Control control)
	{
		super(control);
	}
}
