/*
 * Builds the script debugger's launch dialog from a server-support tab labelled for a
 * Sites-<site_name>-Site value, followed by the standard common tab.
 */
package com.dralelor.studio.debug.ui.launching;

import com.dralelor.studio.debug.ui.launching.tabs.RemoteServerSupportLaunchConfigurationTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class RemoteScriptDebuggerLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog arg0, String mode) {
		// These arguments match the multi-site group's except the final boolean, which is true
		// here.
		RemoteServerSupportLaunchConfigurationTab daLaunchTab = new RemoteServerSupportLaunchConfigurationTab(true, null, "Site to debug (Sites-<site_name>-Site):", true);
		setTabs(new ILaunchConfigurationTab[] {
				daLaunchTab,
				new CommonTab()
		});
	}

}
