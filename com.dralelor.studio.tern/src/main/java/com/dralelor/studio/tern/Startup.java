/*
 * On workbench startup, schedules a background job that finds open projects carrying the beehive
 * nature but lacking a .tern-project file, then acts on the convert-to-tern option. With "prompt"
 * it asks the user on the UI thread through ConvertToTernDialog and may save the answer as
 * "always" or "never". With "always" it converts at once, and other values do nothing. Conversion
 * copies a template file into each project.
 */
package com.dralelor.studio.tern;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.tern.ui.ConvertToTernDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class Startup implements IStartup 
{
	private static final String JOB_TITLE = "job.title";
	private static final String JOB_ERROR = "job.error";

	public void earlyStartup() 
	{
		handleTernConversion();
	}
	
	private void handleTernConversion()
	{
		// The work runs in a Job so that scanning the workspace does not block startup. Anything
		// that touches widgets must be posted to the display thread, as done below.
		Job ternConfigJob = new Job(TernPlugin.getResourceString(JOB_TITLE))
		{
			@Override
			protected IStatus run(final IProgressMonitor monitor) 
			{
				try
				{
					final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
					if (projects == null || projects.length == 0)
						return Status.OK_STATUS;
					
					List<IProject> notTerned = new ArrayList<IProject>();
					for (IProject project : projects)
					{
						// Closed projects are skipped first, because asking a closed project for
						// its natures would throw.
						if (project.isOpen() && project.hasNature("com.dralelor.studio.core.beehiveNature"))
						{
							// findMember returns null when no such member exists, and that is the
							// only sign that a project still needs conversion.
							IResource resource = project.findMember(".tern-project");
							if (resource == null)
								notTerned.add(project);
						}
					}

					if (notTerned.size() > 0)
					{
						String convertSetting = BeehiveOptions.getString("com.dralelor.studio.options.convert.to.tern");
						// A null or unknown setting, including "never", leaves the projects
						// untouched, so they are found again at the next startup.
						if (convertSetting != null && (convertSetting.equals("prompt") || convertSetting.equals("always"))) 
						{
							if (convertSetting.equals("prompt"))
							{
								final IWorkbench workbench = PlatformUI.getWorkbench();
								final List<IProject> notTernedFinal = notTerned;
								// asyncExec hands the dialog to the UI thread and returns
								// immediately. The job therefore finishes before the user answers,
								// and any conversion then runs on the UI thread.
								workbench.getDisplay().asyncExec(new Runnable()
								{
									public void run() 
									{
										ConvertToTernDialog dlg = new ConvertToTernDialog(workbench.getActiveWorkbenchWindow().getShell(), notTernedFinal);
										int answer = dlg.open();
										
										// Cancel, or closing the dialog, gives neither ID. In that
										// case nothing is saved or converted, and the user is
										// asked again at the next startup.
										if (answer == IDialogConstants.YES_ID || answer == IDialogConstants.NO_ID)
										{
											// The toggle turns a one-off answer into a lasting
											// setting: Yes stores "always" and No stores "never",
											// which stops future prompts.
											if (dlg.getToggleState())
												BeehiveOptions.setValue("com.dralelor.studio.options.convert.to.tern", answer == IDialogConstants.YES_ID ? "always" : "never");
											
											if (answer == IDialogConstants.YES_ID)
												convertProjects(notTernedFinal);
										}
									}

								});
							}
							else if (convertSetting.equals("always"))
								convertProjects(notTerned);
						}
					}
				}
				catch (CoreException e)
				{
					// A CoreException stops the scan for all remaining projects. It is only
					// logged, and the job still reports OK.
					TernPlugin.getLogger().log(TernPlugin.getResourceString(JOB_ERROR), e);
				}
				
				return Status.OK_STATUS;
			}
		};

		ternConfigJob.schedule();
	}
	
	private void convertProjects(List<IProject> projects)
	{
		for (IProject project : projects)
		{
			// The template is read from BeehivePlugin's bundle, not from this plugin's.
			Bundle bundle = BeehivePlugin.getInstance().getBundle();
			InputStream is = null;
			try 
			{
				is = FileLocator.openStream(bundle, new Path("/templates/.tern-project"), false);
				// Each project gets its own stream. A failure for one project is logged and the
				// loop goes on with the next.
				project.getFile(".tern-project").create(is, true, new NullProgressMonitor());
			} 
			catch (CoreException | IOException e) 
			{
				TernPlugin.getLogger().log(TernPlugin.getResourceString(JOB_ERROR), e);
			}
			finally
			{
				if (is != null)
				{
					// Errors while closing are ignored so they cannot mask the outcome of the
					// create call.
					try { is.close(); } catch (IOException e1) { };
				}
			}
		}
	}
}
