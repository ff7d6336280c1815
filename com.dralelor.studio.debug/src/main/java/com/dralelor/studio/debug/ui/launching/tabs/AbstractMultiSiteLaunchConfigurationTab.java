/*
 * Base class for the launch tabs that adds shared helpers. They find the element the user is
 * working on from the active workbench page, store that element's project name in a configuration
 * and attach help to the tab's control. Subclasses supply doInitializeFrom, which initializeFrom
 * runs under a busy cursor once the control exists.
 */
package com.dralelor.studio.debug.ui.launching.tabs;

import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.debug.ui.DebugUI;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractMultiSiteLaunchConfigurationTab extends AbstractLaunchConfigurationTab {
	
	/**
	 * Tries the first element of a non-empty structured selection, directly or through its
	 * adapter, then falls back to the active editor's input. Returns null when there is no active
	 * page or when neither source yields an element.
	 */
	protected BeehiveElement getContext() {
		IWorkbenchPage activePage = DebugUI.getActivePage();
		if (activePage != null) {
			ISelection selection = activePage.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection tmpSel = (IStructuredSelection)selection;
				if (!tmpSel.isEmpty()) {
					Object firstElement = tmpSel.getFirstElement();
					if (firstElement instanceof BeehiveElement) {
						return (BeehiveElement)firstElement;
					}
					else if (firstElement instanceof IAdaptable){
						BeehiveElement elem = ((IAdaptable)firstElement).getAdapter(BeehiveElement.class);
						if (elem != null) {
							return elem;
						}
					}
				}
			}
			
			// Also reached for an empty or non-structured selection, and for a first element that
			// cannot supply an element.
			IEditorPart activeEditor = activePage.getActiveEditor();
			if (activeEditor != null) {
				// The editor input's answer is returned as it is, so a null adapter result here
				// ends the lookup with null.
				BeehiveElement elem = activeEditor.getEditorInput().getAdapter(BeehiveElement.class);
				return elem;
			}
		}
		
		return null;
	}
	
	/**
	 * The context must be non-null, since its project is read at once.
	 */
	protected void initializeBeehiveProject(BeehiveElement context, ILaunchConfigurationWorkingCopy config) {
		BeehiveProject beehiveProject = context.getBeehiveProject();
    	String projectName = null;
    	if (beehiveProject != null && beehiveProject.getProject() != null && beehiveProject.getProject().exists()) {
    		projectName = beehiveProject.getProject().getName();
    	}
    	// Writes a null project name when the project is missing or does not exist.
    	config.setAttribute("com.dralelor.studio.debug.PROJECT_ATTR", projectName);
	}
	
	
	/**
	 * Does nothing before the control has been created, so the help id has to be set after
	 * createControl.
	 */
	public void setHelpContextId(String id) {
		if (getControl() != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), id);			
		}
	}
	
    
    /**
     * With a control available, initialization runs synchronously on that control's display under
     * a busy cursor. Before any control exists it runs directly.
     */
    public void initializeFrom(final ILaunchConfiguration config) {
        if (getControl() != null) {
            BusyIndicator.showWhile(getControl().getDisplay(), new Runnable() {
                public void run() {
                    doInitializeFrom(config);
                }
            });
        } else {
            doInitializeFrom(config);
        }
    }
    
    
    protected abstract void doInitializeFrom(ILaunchConfiguration config);
}
