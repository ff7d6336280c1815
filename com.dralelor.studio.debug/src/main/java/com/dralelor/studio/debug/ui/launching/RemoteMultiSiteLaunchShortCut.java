/*
 * Launch shortcut whose two entry points only show an informational dialog asking the user to
 * choose a site. The editor variant wraps the editor input in a selection and hands it to the
 * selection variant. A separate helper finds or creates a saved launch configuration of the remote
 * application type, keyed by server configuration and site id. When no existing configuration
 * matches, the helper creates and saves a new one.
 */
package com.dralelor.studio.debug.ui.launching;

import com.dralelor.studio.debug.ui.DebugUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;

public class RemoteMultiSiteLaunchShortCut implements ILaunchShortcut {
	
    /**
     * Ignores both the selection and the mode, so every launch through this shortcut ends at the
     * missing-site message.
     */
    public void launch(ISelection selection, String mode) {
        showMissingSiteContextDialog();
    }

	
	public void launch(IEditorPart editorpart, String mode) {
        launch(new StructuredSelection(editorpart.getEditorInput()), mode);
	}
	
	
	/**
	 * Returns the first existing configuration whose SERVER_CONFIGURATION and SITE_ID attributes
	 * equal the arguments, or else a newly saved one. Both arguments must be non-null because
	 * equals is called on them.
	 */
	protected ILaunchConfiguration getLaunchConfiguration(String siteId, String activeIniKey)
	throws CoreException {
    	ILaunchManager lm = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType lct = lm.getLaunchConfigurationType("com.dralelor.studio.debug.remoteDralelorApplication");
        if (lct != null) {
        	ILaunchConfiguration lcArray[] = lm.getLaunchConfigurations(lct);
        	for (int i = 0; i < lcArray.length; i++) {
        		// A missing attribute reads as an empty string, so a configuration lacking either
        		// attribute never matches a non-empty key.
        		if (activeIniKey.equals(lcArray[i].getAttribute("com.dralelor.studio.debug.SERVER_CONFIGURATION", ""))
        		    && siteId.equals(lcArray[i].getAttribute("com.dralelor.studio.debug.SITE_ID", ""))
        		) {
        			return lcArray[i];
        		}
        	}
        
        	// The new configuration is named from the site id, and the launch manager varies that
        	// name if it is already taken. The null container keeps the configuration locally with
        	// workspace metadata.
        	ILaunchConfigurationWorkingCopy lcWorkingCopy = lct.newInstance(null, lm.generateUniqueLaunchConfigurationNameFrom(siteId));
     		lcWorkingCopy.setAttribute("com.dralelor.studio.debug.SERVER_CONFIGURATION", activeIniKey);
     		lcWorkingCopy.setAttribute("com.dralelor.studio.debug.SITE_ID", siteId);
     		// doSave persists the working copy and returns the saved configuration, so both paths
     		// hand back a stored configuration.
     		return lcWorkingCopy.doSave();
        }
        else {        	
        	// Reached only when no launch configuration type is registered under the requested id.
        	throw new CoreException(new Status(IStatus.ERROR, "com.dralelor.studio.debug", 0, "An unexpected error occured.", new Exception("Could not determine launch type.")));
        }
    }

    
	
    protected void showMissingSiteContextDialog() {
        MessageDialog.openInformation(DebugUI.getActiveWorkbenchShell(), "Missing Site", "Could not start the remote debugger. Please select a site in the site explorer or setup a valid site context and relaunch the debugger.");
    }
}
