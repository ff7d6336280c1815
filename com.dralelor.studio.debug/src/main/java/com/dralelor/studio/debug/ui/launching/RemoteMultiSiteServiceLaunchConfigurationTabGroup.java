/*
 * Builds the service launch dialog from three tabs in order: service settings, then server
 * support, then the standard common tab. The settings tab is the one that writes the service name
 * and the cartridge list.
 */
package com.dralelor.studio.debug.ui.launching;

import com.dralelor.studio.debug.ui.launching.tabs.RemoteMultiSiteServiceSettingsTab;
import com.dralelor.studio.debug.ui.launching.tabs.RemoteServerSupportLaunchConfigurationTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class RemoteMultiSiteServiceLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog arg0, String mode) {
		// The server-support tab gets a null label and false flags here, whereas the site-based
		// groups pass a site label.
		RemoteMultiSiteServiceSettingsTab daLaunchTab = new RemoteMultiSiteServiceSettingsTab();
		setTabs(new ILaunchConfigurationTab[] {
				daLaunchTab,
				new RemoteServerSupportLaunchConfigurationTab(false, null, null, false),
				new CommonTab()
		});
	}

}
