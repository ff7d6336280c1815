/*
 * Adds the upload builder to a project's build spec when the nature is configured and removes it
 * when the nature is deconfigured. Both methods read the description of the project given by
 * setProject, edit its build spec and write it back, so setProject must be called before either of
 * them.
 */
package com.dralelor.studio.server;

import com.dralelor.studio.server.builder.UploadBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature of server connection projects (id com.dralelor.studio.server.serverProjectNature).
 * It puts the upload builder into the project's build spec.
 */
public class ServerProjectNature implements IProjectNature
{
	public static final String NATURE_ID = "com.dralelor.studio.server.serverProjectNature"; //$NON-NLS-1$

	private IProject project;

	public void configure() throws CoreException
	{
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		for (ICommand command : commands)
		{
			// Returning here makes configure repeatable: a spec that already names the builder is
			// left unchanged, so it never holds two entries.
			if (UploadBuilder.BUILDER_ID.equals(command.getBuilderName()))
				return;
		}
		ICommand command = description.newCommand();
		command.setBuilderName(UploadBuilder.BUILDER_ID);
		ICommand[] newCommands = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		// The builder goes after all existing commands, so the builders already in the spec keep
		// their order and run before it.
		newCommands[commands.length] = command;
		description.setBuildSpec(newCommands);
		project.setDescription(description, null);
	}

	public void deconfigure() throws CoreException
	{
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>();
		for (ICommand command : description.getBuildSpec())
		{
			// Every command with the builder's name is dropped, even duplicates, and all other
			// builders keep their relative order.
			if (!UploadBuilder.BUILDER_ID.equals(command.getBuilderName()))
				commands.add(command);
		}
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}
}
