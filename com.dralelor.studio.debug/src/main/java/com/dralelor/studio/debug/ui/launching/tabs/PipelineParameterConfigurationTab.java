/*
 * Parameters tab whose control is an empty composite. It reads, writes and defaults nothing in the
 * configuration and supplies only its name and icon.
 */
package com.dralelor.studio.debug.ui.launching.tabs;

import com.dralelor.studio.debug.ui.DebugUIImages;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class PipelineParameterConfigurationTab extends AbstractMultiSiteLaunchConfigurationTab {

	
	protected void doInitializeFrom(ILaunchConfiguration config) {
		
	}

	
	public void createControl(Composite parent) {
		Composite rootControl = new Composite(parent, SWT.NULL);
		setControl(rootControl);
		
		// Asks the dialog to refresh now that this tab's control is set.
		updateLaunchConfigurationDialog();
	}

	
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
	}

	
	public void performApply(ILaunchConfigurationWorkingCopy config) {

	}

	
	public String getName() {
		return "Parameters";
	}
	
	
    public Image getImage() {
        return DebugUIImages.get("parameters.gif");
    }

}
