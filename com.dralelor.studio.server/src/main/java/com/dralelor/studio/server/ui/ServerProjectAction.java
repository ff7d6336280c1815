/*
 * Base class for object actions that work on a server project. On each selection change it takes
 * the first selected element and turns it into an IProject, either directly or through its
 * adapter. It keeps the project only if it has the server project nature, stores it in the shared
 * project field, and enables the action only when one was found; setProject sets the field
 * directly. Subclasses supply run and can call validate, which loads that project's server
 * configuration, asks for a password if needed, checks the connection, and returns the
 * configuration, or shows an error and returns null.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class ServerProjectAction implements IObjectActionDelegate {

	/**
	 * Selected server project, read by subclasses; null whenever the current selection does not
	 * resolve to one.
	 */
	protected IProject project=null;

	public ServerProjectAction() {
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Reassigned on every selection change, so choosing a non-server element clears the
		// previous project and disables the action.
		project = getServerProjectFromSelection(selection);
		action.setEnabled(project!=null);
	}
	
	public void setProject(IProject project){
		this.project = project;
	}

    /**
     * Only the first element counts. The result is null for a non-structured or empty selection,
     * for an element that is neither a project nor adapts to one, for a project without the server
     * nature, or when getNature throws a CoreException.
     */
    private IProject getServerProjectFromSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection && selection!=null && ((IStructuredSelection) selection).iterator()!=null && ((IStructuredSelection)selection).iterator().hasNext()) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object o=structuredSelection.iterator().next();
            IProject p = null;
            if(o instanceof IProject) {
            	p=(IProject)o;
            }
            else if(o instanceof IAdaptable) {
            	p=((IAdaptable)o).getAdapter(IProject.class);
            }
            try {
				if(p !=null && p.getNature("com.dralelor.studio.server.serverProjectNature") != null) {
					return p;
				}
			} catch (CoreException e) {
				// treated as not being a server project
			}
        }
        return null;
    }
	
	/**
	 * Each failure path informs the user and returns null, so callers must stop on null; a
	 * non-null result has passed the connection check.
	 */
	protected IServerConfig validate() throws Exception {
		IServerConfig serverConfig = null;
		try{
			serverConfig = ConfigMgr.getDefault().getServerConfig(project);
		}catch(CoreException e){
			ErrorDialog.openError(Display.getDefault().getActiveShell(),
					"Remote Server Configuration",
					"The server configuration could not be loaded. ",
					e.getStatus(),
					Status.ERROR);
			return null;
		}

		if ( serverConfig == null )
		{
			ErrorDialog.openError(Display.getDefault().getActiveShell(),
					"Server Connection Invalid",
					"The server configuration is not invalid.",
					new Status(Status.ERROR, "com.dralelor.studio.server", "Could not load server configuration"),
					Status.ERROR);
			 // The configuration dialog, given a freshly created configuration, is queued with
			 // asyncExec, so it runs later on the UI thread instead of inside this call.
			 Display.getDefault().asyncExec(new Runnable() {
				 public void run()
				 {
		             ConfigMgr.showUpdateServerConfigurationDialog(
		            		ConfigMgr.getDefault().createServerConfig(),
		            		project, Display.getDefault(), "DownloadServerAPI");
				 }
			 });

			return null;
		}

		final IServerConfig fconfig = serverConfig;

		// One-element holder so the Runnable can hand its result back; it stays null when no
		// prompt was needed or the update threw a CoreException.
		final Boolean[] fPasswordChanged= new Boolean[1];
		if(!ConfigMgr.isPasswordValid(fconfig)) {
			// syncExec waits for the password prompt to finish, so fPasswordChanged is already set
			// when it is checked below.
			Display.getDefault().syncExec(new Runnable() {
				public void run()
				{
					try {
					boolean result=ConfigMgr.getDefault().updatePasswordIfNecessary(fconfig, ConfigMgr.getDefault().getProject(fconfig), Display.getDefault(),"download api");
					fPasswordChanged[0] = new Boolean(result);
					} catch (CoreException e) {
						// ignore
					}
				}
			});
			
		}

		// Only an explicit false from the update aborts; null continues to the connection check.
		if ((fPasswordChanged[0]!=null) && (!fPasswordChanged[0].booleanValue()))
			return null;

		try
		{
			// Any exception from getting or closing the client is ignored, so the validation below
			// still runs.
			ConfigMgr.getDefault().getHttpClient(fconfig).close();
		}
		catch ( Exception e )
		{
			// ignore
		}

		Status status = ConfigMgr.getDefault().validateConnection(fconfig);

		// A non-null status reports a failed connection; null means the connection validated.
		if (status != null)
		{
			ErrorDialog.openError(Display.getDefault().getActiveShell(),
					"Server Connection Invalid",
					"The server connection is invalid and did result in errors.",
					status,
					Status.ERROR);
			 // Reopens the configuration dialog with the loaded configuration so the user can
			 // correct it.
			 Display.getDefault().asyncExec(new Runnable() {
				 public void run()
				 {
		             ConfigMgr.showUpdateServerConfigurationDialog(
		            		fconfig, project,
		            		Display.getDefault(), "DownloadServerAPI");
				 }
			 });

			return null;
		}
		else
		{
			return fconfig;
		}

	}

}
