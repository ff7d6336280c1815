/*
 * Adds a newly created cartridge project to the referenced projects of each server project named
 * in a colon-separated string passed to the constructor. execute walks the names with a
 * StringTokenizer, reads each server's project description, appends the cartridge project after
 * the existing references and writes the description back. The task is never run as an import
 * task.
 */
package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.wizard.cartridge.Messages;

import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Creates the cartridge link for the new created project from the wizard.
 */
public class CreateCartridgeLinkTask extends AbstractCartridgeWizardTask
{
	/**
	 * Colon-separated server project names; for example, "a:b" names the servers a and b.
	 */
	private String servers;

	/**
	 * Constructor
	 * 
	 * @param servers
	 *            colon separated names of the projects that will reference the cartridge
	 */

	public CreateCartridgeLinkTask(String servers)
	{
		super(Messages.getMessageHandler().getString("CreateCartridgeLinkTask.task.name"), false);
		this.servers = servers;
	}

	/**
	 * Adds the cartridge project to the referenced projects of each server project.
	 * 
	 * @see com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask#execute(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void execute(String cartridgeName, IProgressMonitor pm) throws CoreException,
			OperationCanceledException
	{
		try
		{
			pm.beginTask(
					Messages.getMessageHandler().getString(
							"CreateCartridgeLinkTask.monitor.task.name"), 1500);

			IProject cartridgeProject = ResourcesPlugin.getWorkspace().getRoot().getProject(
					cartridgeName);

			// An empty servers string skips linking, and servers must not be null because length()
			// is called on it.
			if (cartridgeProject != null && servers.length() > 0)
			{
				// StringTokenizer skips empty tokens, so "a::b" still names only a and b.
				StringTokenizer tk = new StringTokenizer(servers, ":");

				while (tk.hasMoreTokens())
				{
					String sProjectName = tk.nextToken();

					IProject server = ResourcesPlugin.getWorkspace().getRoot()
							.getProject(sProjectName);

					// getDescription throws CoreException if the server project does not exist or
					// is closed, which ends the task and leaves any later servers unlinked.
					IProjectDescription des = server.getDescription();

					IProject ipr[] = des.getReferencedProjects();

					// The new array is one longer than the current one: two existing references
					// give three slots, and the cartridge goes last.
					IProject[] new_ipr = new IProject[ipr.length + 1];

					for (int i = 0; i < ipr.length; i++)
						new_ipr[i] = ipr[i];

					new_ipr[new_ipr.length - 1] = cartridgeProject;

					des.setReferencedProjects(new_ipr);

					// The sub-monitor takes 0 ticks, so saving a description does not advance the
					// progress bar.
					server.setDescription(des, new SubProgressMonitor(pm, 0));
				}
			}

			pm.worked(500);
		}
		finally
		{
			pm.done();
		}
	}
}
