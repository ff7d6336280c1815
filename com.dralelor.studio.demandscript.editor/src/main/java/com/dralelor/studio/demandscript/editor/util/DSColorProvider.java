package com.dralelor.studio.demandscript.editor.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out the colours of the DemandScript editor, one shared Color per RGB value.
 */
public class DSColorProvider {

	private Map<RGB, Color> colorTable = new HashMap<RGB, Color>();

	/**
	 * Unpacks a colour stored as 0xRRGGBB, e.g. 0xFF8000 becomes RGB(255, 128, 0).
	 */
	public static RGB convertToRGB(int rgb) {
		return new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}

	/**
	 * Returns the colour for the given RGB value, created on first request.
	 */
	public Color getColor(RGB rgb) {
		Color color = colorTable.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colorTable.put(rgb, color);
		}
		return color;
	}

	/**
	 * Releases all colours handed out.
	 */
	public void dispose() {
		for (Color color : colorTable.values()) {
			color.dispose();
		}
		colorTable.clear();
	}
}
