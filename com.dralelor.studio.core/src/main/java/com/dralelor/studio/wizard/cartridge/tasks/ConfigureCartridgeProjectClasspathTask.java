/*
 * Sets up the Java build path of an existing cartridge project from its cartridge descriptor: the
 * output folder, an optional source folder, the default JRE library and one library entry for each
 * classpath path in the descriptor. execute first checks that the project is accessible and has
 * the Java nature, and throws BeehiveCoreException if either check fails. On import it leaves a
 * project that already has a .classpath file untouched. The binary-import flag inherited from
 * AbstractCartridgeWizardTask decides whether the source folder goes on the path, and a single
 * setRawClasspath call replaces the project's whole raw classpath.
 */
package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.wizard.cartridge.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.PreferenceConstants;

/**
 * This class represents a performer task to configure the class path for the
 * given cartridge project.
 */
public class ConfigureCartridgeProjectClasspathTask extends AbstractCartridgeWizardTask
{

	/**
	 * Constructor
	 * 
	 * @param isImport
	 *            - indicates if the task is run for cartridge import.
	 */

	public ConfigureCartridgeProjectClasspathTask(boolean isImport)
	{
		// The task name comes from the message bundle, and getTaskName falls back to the
		// unknown-task message if the lookup yields null.
		super(Messages.getMessageHandler().getString("ConfigureCartridgeProjectClasspathTask.name"),
				isImport);
	}

	/**
	 * Suppresses the warnings from the raw List that collects the classpath entries below.
	 */
	@SuppressWarnings("unchecked")
	public void execute(String cartridgeName, IProgressMonitor pm)
			throws CoreException, OperationCanceledException
	{
		try
		{
			// Of the 1000 ticks, 400 go to setting the output location, 100 to building the entry
			// list and 400 to setting the raw classpath.
			pm.beginTask(Messages.getMessageHandler().getString(
					"ConfigureCartridgeProjectClasspathTask.monitor.task.name"), 1000);
			IProject cartridgeProject = getCartridgeProject(cartridgeName);
			// The descriptor supplies the output folder, the source folder and the extra library
			// paths used below.
			CartridgeDescriptor cartridgeDescriptor = CartridgeManager.getInstance()
					.getCartridgeDescriptor(cartridgeName);

			if (!cartridgeProject.isAccessible())
			{
				throw new BeehiveCoreException(Messages.getMessageHandler().format(
						"ConfigureCartridgeProjectClasspathTask.error.access",
						cartridgeProject.getName()));
			}// close not accessible

			if (!cartridgeProject.hasNature(JavaCore.NATURE_ID))
			{
				throw new BeehiveCoreException(Messages.getMessageHandler().format(
						"ConfigureCartridgeProjectClasspathTask.error.noJavaProject",
						cartridgeProject.getName()));
			}

			// On import, an existing .classpath is kept as it is; a non-import run always goes on
			// to write a fresh build path.
			if (isImport())
			{
				if (cartridgeProject
						.getFile(".classpath")
						.exists())
				{
					// Returning here still runs pm.done in the finally block.
					return;
				}
			}

			IJavaProject javaProject = JavaCore.create(cartridgeProject);

			// getFullPath gives a workspace path that starts with the project name, which is the
			// form setOutputLocation takes.
			IPath classFiles = cartridgeDescriptor.getFolder(
					cartridgeDescriptor.getJavaOutputDirectory()).getFullPath();
			pm.subTask(Messages.getMessageHandler().getString(
					"ConfigureCartridgeProjectClasspathTask.monitor.subTask.outputLocation"));
			javaProject.setOutputLocation(classFiles, new SubProgressMonitor(pm, 400,
					SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

			List classPathEntries = new ArrayList();

			IPath sourceFolderPath = cartridgeDescriptor.getFolder(
					cartridgeDescriptor.getJavaSourceDirectory()).getFullPath();

			pm.subTask(Messages.getMessageHandler().getString(
					"ConfigureCartridgeProjectClasspathTask.monitor.subTask.mergingClasspath"));
			// For a binary cartridge import no source entry is added, so only the JRE and library
			// entries end up on the path.
			if (!importCartridgesAsBinaryCartridge())
				classPathEntries.add(JavaCore.newSourceEntry(sourceFolderPath));

			// getDefaultJRELibrary returns an array whose entries all go after the optional source
			// entry, and the list order becomes the build path order.
			classPathEntries.addAll(Arrays.asList(PreferenceConstants.getDefaultJRELibrary()));

			// add all classpath entries defined for the cartridge
			IPath[] cartridgeClasspathEntries = cartridgeDescriptor.getClasspathEntries();
			// Each descriptor path becomes a library entry with no source attachment and exported
			// set to true, so projects that depend on this one also see these libraries.
			for (int i = 0; i < cartridgeClasspathEntries.length; i++)
			{
				// create entries which are required by the cartridge classpath
				classPathEntries.add(JavaCore.newLibraryEntry(cartridgeClasspathEntries[i],
						null, null, true));
			}
			pm.worked(100);
			pm.subTask(Messages.getMessageHandler().getString(
					"ConfigureCartridgeProjectClasspathTask.monitor.subTask.applyingClasspath"));

			// Copies the raw list into the typed array that setRawClasspath needs; every element
			// added above is an IClasspathEntry, so no slot is left null.
			IClasspathEntry entries[] = new IClasspathEntry[classPathEntries.size()];
			for (int i = 0; i < entries.length; i++)
			{
				if (classPathEntries.get(i) instanceof IClasspathEntry)
					entries[i] = (IClasspathEntry) classPathEntries.get(i);
			}
			javaProject.setRawClasspath(entries, new SubProgressMonitor(pm, 400,
					SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
		}
		finally
		{
			// Runs on every exit, including the early import return and any thrown exception.
			pm.done();
		}
	}// close method
}// close class
