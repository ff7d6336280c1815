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
import org.eclipse.jdt.core.JavaCore;

/**
 * This class represents a performer task to ensure that the project descriptor
 * is well formed and contains all the required natures and builders. This task
 * will guarantee that the configured cartridge project descriptor contains the
 * right content.
 * 
 */
public class CreateCartridgeProjectTask extends AbstractCartridgeWizardTask
{
	/**
	 * Decides whether a newly built descriptor gets the Java nature and builders; the one-argument
	 * constructor passes false.
	 */
	private boolean javaProject = false;

	/**
	 * Constructor
	 * 
	 * @param isImport
	 *            Flag indicates if the task is running for import
	 */
	public CreateCartridgeProjectTask(boolean isImport)
	{
		this(isImport, false);
	}

	/**
	 * Constructor
	 * 
	 * @param isImport
	 *            Flag indicates if the task is running for import
	 * @param javaProject
	 *            whether the project is intended to have a java distribution.
	 */

	public CreateCartridgeProjectTask(boolean isImport, boolean javaProject)
	{
		super(Messages.getMessageHandler().getString("CreateCartridgeProjectTask.task.name"),
				isImport);
		this.javaProject = javaProject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.wizard.cartridge.tasks.
	 * ICartridgeWizardTask#execute(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */

	public void execute(String cartridgeName, IProgressMonitor pm) throws CoreException,
			OperationCanceledException
	{
		try
		{
			pm.beginTask(Messages.getMessageHandler().getString(
					"CreateCartridgeProjectTask.monitor.task.name"), 1500);

			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(cartridgeName);

			// An existing workspace project is neither re-created nor checked; only its open state
			// is handled below.
			if (!project.exists())
			{
				// Location is cartridgeDirectory plus the name, e.g. dir and app_x give dir/app_x.
				IPath projectLocation = new Path(getPropertyProvider().getProperty(
						"cartridgeDirectory")
						+ '/' + cartridgeName);

				boolean projectFileExists = projectLocation.append(".project").toFile().exists();

				IProjectDescription desc = null;
				if (projectFileExists)
				{
					pm.subTask(Messages.getMessageHandler().getString(
							"CreateCartridgeProjectTask.monitor.subtask.readingDescriptor"));

					try
					{
						// A load failure becomes null so that one error message covers it.
						desc = workspace.loadProjectDescription(projectLocation.append(".project"));
					}
					catch (CoreException ce)
					{
						desc = null;
					}

					if (desc == null)
					{
						throw new BeehiveCoreException(Messages.getMessageHandler().format(
								"CreateCartridgeProjectTask.error.readExistingProjectDescription",
								cartridgeName, projectLocation.append(".project").toOSString()));
					}

					// ensure that the descriptor contains all the required
					// natures for the beehive project
					if (!desc.hasNature(JavaCore.NATURE_ID)
							|| !desc.hasNature("com.dralelor.studio.core.beehiveNature")
							|| !cartridgeName.equals(desc.getName()))
					{
						// raise an exception in case we won't be able to write
						// a fixed project description
						if (!projectLocation.append(".project").toFile().canWrite())
						{
							// An existing .project that lacks a nature or names another project
							// can only be replaced if it is writable; otherwise this error names
							// both the file and the cartridge.
							throw new BeehiveCoreException(Messages.getMessageHandler().format(
									"CreateCartridgeProjectTask.error.invalidExistingProjectDescription",
									projectLocation.append(".project").toOSString(), cartridgeName));
						}
						// Sends the flow into the new-project branch, whose fresh descriptor
						// replaces the file's content.
						projectFileExists = false;
					}
				}

				pm.subTask(Messages.getMessageHandler().getString(
						"CreateCartridgeProjectTask.monitor.subtask.creatingProject"));
				// new project
				if (!projectFileExists)
				{
					// The Beehive nature is always added; the Java nature and extra builders only
					// for Java projects.
					desc = workspace.newProjectDescription(project.getName());
					desc.setLocation(projectLocation);

					BeehiveProject.addNature(desc, "com.dralelor.studio.core.beehiveNature");

					if (this.javaProject)
					{
						BeehiveProject.addNature(desc, JavaCore.NATURE_ID);
						
					}

					// WST's validation builder reports the problems of saved templates; added first,
					// it runs after the builders added below
					BeehiveProject.addBuilder(desc, "org.eclipse.wst.validation.validationbuilder"); //$NON-NLS-1$

					if (this.javaProject)
					{
						BeehiveProject.addBuilder(desc, "com.dralelor.studio.core.pipeletsResourceBuilder");
					}

					// Builder order for Java projects: pipelets resources, Beehive elements, then
					// the Java builder.
					BeehiveProject.addBuilder(desc, "com.dralelor.studio.core.beehiveElementBuilder");

					if (this.javaProject)
					{
						BeehiveProject.addBuilder(desc, JavaCore.BUILDER_ID);
					}
				}
				// When the existing file was valid, its loaded descriptor is used unchanged,
				// keeping its own natures and builders.
				project.create(desc, new SubProgressMonitor(pm, 500));
			}
			else
			{
				pm.worked(500);
			}

			// Work split is 500 for creating and 500 for opening, 1000 of the 1500 declared;
			// done() closes the rest.
			if (!project.isOpen())
			{
				pm.subTask(Messages.getMessageHandler().getString(
						"CreateCartridgeProjectTask.monitor.subtask.openProject"));
				project.open(new SubProgressMonitor(pm, 500));
			}
			else
			{
				pm.worked(500);
			}

			// store root path
			try
			{
				// Stores the project's parent folder as the default cartridge directory, e.g.
				// dir/app_x stores dir. Any failure here is swallowed so the project stays
				// created.
				String projectLocation = project.getLocation().toOSString();
				BeehiveOptions
						.setValue("com.dralelor.studio.options.cartridge.source.directory", projectLocation.substring(
								0, projectLocation.lastIndexOf(File.separator)));
			}
			catch (Throwable t)
			{
			}

		}
		finally
		{
			pm.done();
		}
	}// close run
}// close class
