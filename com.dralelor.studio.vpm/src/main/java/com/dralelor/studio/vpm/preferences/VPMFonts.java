/*
 * Holds the registry keys for the editor's default, connector and text node fonts, and resolves a
 * key through the JFace font registry.
 */
package com.dralelor.studio.vpm.preferences;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

/**
 * Static utility methods to obtain cartridge fonts.
 * 
 */
public class VPMFonts {

	public static final String DEFAULT_FONT_ID = "com.dralelor.studio.vpm.font.default";
	public static final String CONNECTOR_FONT_ID = "com.dralelor.studio.vpm.font.connector";
	public static final String TEXTNODE_FONT_ID = "com.dralelor.studio.vpm.font.textnode";
	
	private VPMFonts() {
	}
	

	/**
	 * An id with no registered font gives the registry's default font.
	 */
	public static Font getFont(String id) {
		return JFaceResources.getFont(id);
	}
	
}
