/*
 * Plug-in activator: when the platform runs in debug mode it reads the debug switches for the ISML
 * proposal computer and hyperlink detector, and it offers the console trace they write to.
 */
package com.dralelor.studio.wst.extension;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class WSTExtensionPlugin extends AbstractUIPlugin {	

	// Debug Options
	public static boolean DEBUG_ISML_PROPOSAL_COMPUTER = false;
	public static boolean DEBUG_ISML_HYPERLINK_DETECTOR = false;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		if (isDebugging()) {
			DEBUG_ISML_PROPOSAL_COMPUTER = getBooleanDebugOption("proposal_computer");			
			DEBUG_ISML_HYPERLINK_DETECTOR = getBooleanDebugOption("hyperlink_detector");			
		}
	}
	
	private boolean getBooleanDebugOption(String option) {
		// Keys take the form symbolic-name/debug/option, for example
		// symbolic-name/debug/hyperlink_detector. A missing option counts as false.
		String optVal = Platform.getDebugOption(getBundle().getSymbolicName() + "/debug/" + option);
		return optVal == null ? false : optVal.trim().equalsIgnoreCase("true");
	}

	public static void trace(String msg) {
		System.out.println("**WSTExtensionPlugin**:" + msg);
	}
}
