/*
 * Builds the launch dialog for this configuration type from a server-support tab labelled for a
 * site value in Sites-<site_name>-Site form, followed by the standard Eclipse common tab.
 */
package com.dralelor.studio.debug.ui.launching;

import com.dralelor.studio.debug.ui.launching.tabs.RemoteServerSupportLaunchConfigurationTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class RemoteMultiSiteLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog arg0, String mode) {
		// These constructor arguments match the script debugger group's except the final boolean,
		// which is false here.
		RemoteServerSupportLaunchConfigurationTab daLaunchTab = new RemoteServerSupportLaunchConfigurationTab(true, null, "Site to debug (Sites-<site_name>-Site):", false);
		setTabs(new ILaunchConfigurationTab[] {
				daLaunchTab,
				new CommonTab()
		});
	}

}
