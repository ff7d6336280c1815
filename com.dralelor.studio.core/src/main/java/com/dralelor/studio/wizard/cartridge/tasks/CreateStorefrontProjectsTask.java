/*
 * Creates or opens three workspace projects whose names come from the property provider keys
 * coreID, controllersID and pipelinesID, in that order, and then stores the parent directory of
 * the last one as a preference. For each missing project, createTheProject builds it at
 * cartridgeDirectory/name. It reuses an existing .project file when that file has the required
 * natures and a matching name; otherwise it writes a fresh description. The progress budget covers
 * create-or-skip and open for each project, so each of the three steps reports the same amount of
 * work whether or not anything was done.
 */
package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.wizard.cartridge.Messages;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * 
 * The task opens or creates the projects for the site cartridge.
 * 
 * It also sets the preference option com.dralelor.studio.options.cartridge.source.directory to the parent directory
 * of the pipelines project
 ******************************************************************************************************/

public class CreateStorefrontProjectsTask extends AbstractCartridgeWizardTask
{
	/**
	 * When true, new projects also get the Java nature, the pipelets resource builder and the Java
	 * builder, and an existing .project without the Java nature is replaced or rejected.
	 */
	private boolean javaProject = false;

	public CreateStorefrontProjectsTask(boolean isEnabled)
	{
		// Delegates with javaProject false, so this constructor yields plain, non-Java projects.
		this(isEnabled, false);
	}

	public CreateStorefrontProjectsTask(boolean isEnabled, boolean javaProject)
	{
		super(Messages.getMessageHandler().getString("CreateStorefrontProjectsTask.task.name"), isEnabled);
		this.javaProject = javaProject;
	}

	/**	
	 * The task executes itself using the project ids supplied by the property provider
	 **********************************************************************************/
	public void execute(String cartridgeName, IProgressMonitor monitor) throws CoreException, OperationCanceledException
	{
		try
		{
			// 3000 = three projects times (500 for create or skip + 500 for open).
			monitor.beginTask(Messages.getMessageHandler().getString("CreateStorefrontProjectsTask.monitor.task.name"),
			                  3000);
			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			String coreId = getPropertyProvider().getProperty("coreID");
			String controllersId = getPropertyProvider().getProperty("controllersID");
			String pipelinesId = getPropertyProvider().getProperty("pipelinesID");

			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(coreId);

			if (!project.exists())
			{
				createTheProject(coreId, workspace, project, monitor);
			}
			else
			{
				// Credits the 500 units that createTheProject would have consumed, so the total
				// still reaches 3000.
				monitor.worked(500);
			}

			// IProject.create leaves a project closed, so opening must follow creation; an already
			// existing project may also be closed.
			openTheProject(project, monitor);

			project = ResourcesPlugin.getWorkspace().getRoot().getProject(controllersId);

			if (!project.exists())
			{
				createTheProject(controllersId, workspace, project, monitor);
			}
			else
			{
				monitor.worked(500);
			}
			openTheProject(project, monitor);

			project = ResourcesPlugin.getWorkspace().getRoot().getProject(pipelinesId);

			if (!project.exists())
			{
				createTheProject(pipelinesId, workspace, project, monitor);
			}
			else
			{
				monitor.worked(500);
			}

			openTheProject(project, monitor);

			// set the preference for cartridge source to the parent directory of the last project (the pipelines project)
			
			try 
			{
				// Here project is the pipelines project, so a location of /ws/carts/app_pipelines
				// stores /ws/carts. Any failure, such as a location with no separator making
				// substring throw, is swallowed and leaves the preference unchanged.
				String cartridgeSrcDirPath = project.getLocation().toOSString();
	            BeehiveOptions.setValue("com.dralelor.studio.options.cartridge.source.directory", cartridgeSrcDirPath.substring(0, cartridgeSrcDirPath.lastIndexOf(File.separator)));			
			} 
			catch (Throwable e) {}
 
		}
		finally
		{
			// Runs even when a create or open throws, so the monitor is always finished.
			monitor.done();
		}
	}

	private void openTheProject(IProject project, IProgressMonitor monitor) throws CoreException
	{
		// An already open project still consumes its 500 units to keep the budget balanced.
		if (!project.isOpen())
		{
			monitor.subTask(Messages.getMessageHandler().getString("CreateStorefrontProjectsTask.monitor.subtask.openProject"));
			project.open(new SubProgressMonitor(monitor, 500));
		}
		else
			monitor.worked(500);
	}

	private void createTheProject(String projectName, IWorkspace workspace, IProject project, IProgressMonitor monitor)
	                                                                                                                  throws CoreException,
	                                                                                                                  OperationCanceledException
	{
		// Joins with "/", so a cartridgeDirectory of C:/carts and the name app_core give
		// C:/carts/app_core; the check below looks at the file system, not the workspace.
		IPath pathProject = new Path(getPropertyProvider().getProperty("cartridgeDirectory") + "/" + projectName);
		boolean isProjectFileFound = pathProject.append(".project").toFile().exists();

		IProjectDescription description = null;
		if (isProjectFileFound)
		{
			monitor.subTask(Messages.getMessageHandler().getString("CreateStorefrontProjectsTask.monitor.subtask.readingDescriptor"));
			try
			{
				description = workspace.loadProjectDescription(pathProject.append(".project"));
			}
			catch (CoreException e)
			{
				// An unparsable .project yields null, which leads to the read error below rather
				// than to the file being overwritten.
				description = null;
			}
			if (description != null)
			{
				// an existing description lacking the required natures or name is replaced, if writable
				if ((javaProject && !description.hasNature("org.eclipse.jdt.core.javanature"))
				    || !description.hasNature("com.dralelor.studio.core.beehiveNature")
				    || !projectName.equals(description.getName()))
				{
					// A writable file is replaced by a fresh description. A read-only one cannot
					// be, so the task stops. The Java nature is required here only when
					// javaProject is true.
					if (pathProject.append(".project").toFile().canWrite())
						isProjectFileFound = false;
					else
						throw new BeehiveCoreException(Messages.getMessageHandler().format("CreateStorefrontProjectsTask.error.invalidExistingProjectDescription",
						                                                                                  pathProject.append(".project")
						                                                                                             .toOSString(),
						                                                                                  projectName));
				}
			}
			else
			{
				// Reached only when a .project file exists but could not be loaded.
				throw new BeehiveCoreException(Messages.getMessageHandler().format("CreateStorefrontProjectsTask.error.readExistingProjectDescription",
				                                                                                  projectName,
				                                                                                  pathProject.append(".project")
				                                                                                             .toOSString()));
			}
		}

		monitor.subTask(Messages.getMessageHandler().getString("CreateStorefrontProjectsTask.monitor.subtask.creatingProjects"));

		// When a valid existing .project was found, the loaded description is passed to create
		// unchanged.
		if (!isProjectFileFound)
		{
			// project came from getProject(projectName), so its name equals projectName.
			description = workspace.newProjectDescription(project.getName());
			description.setLocation(pathProject);

			BeehiveProject.addNature(description, "com.dralelor.studio.core.beehiveNature"); //$NON-NLS-1$

			if (javaProject)
				BeehiveProject.addNature(description, "org.eclipse.jdt.core.javanature"); //$NON-NLS-1$
			// For Java projects, the builders end up in the order pipelets resource builder,
			// beehive element builder, Java builder.
			if (javaProject)
				BeehiveProject.addBuilder(description, "com.dralelor.studio.core.pipeletsResourceBuilder"); //$NON-NLS-1$
			BeehiveProject.addBuilder(description, "com.dralelor.studio.core.beehiveElementBuilder"); //$NON-NLS-1$
			if (javaProject)
				BeehiveProject.addBuilder(description, "org.eclipse.jdt.core.javabuilder");//$NON-NLS-1$
		}

		// Uses either the fresh description or the loaded one, charging 500 units of progress.
		project.create(description, new SubProgressMonitor(monitor, 500));
	}
}
