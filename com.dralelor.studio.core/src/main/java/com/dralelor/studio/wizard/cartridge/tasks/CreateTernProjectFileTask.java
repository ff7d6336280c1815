/*
 * Copies the template /templates/.tern-project from the plugin bundle into the root of the
 * cartridge project named by cartridgeName. The task starts disabled. An IOException while opening
 * the template is rethrown as a CoreException with ERROR status. The stream is closed and the
 * monitor is finished in every case.
 */
package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.BeehivePlugin;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class CreateTernProjectFileTask extends AbstractCartridgeWizardTask
{

	public CreateTernProjectFileTask()
	{
		super("Create Tern Project File", false);
	}

	// TODO externalize to message resource
	@Override
	public void execute(String cartridgeName, IProgressMonitor monitor)
		throws CoreException,
		OperationCanceledException
	{
		InputStream src = null;
		try
		{
			Bundle bundle = BeehivePlugin.getInstance().getBundle();
			try
			{
				// The false argument turns off $nl$-style substitution, so the template path is
				// used literally.
				src = FileLocator.openStream(bundle, new Path("/templates/.tern-project"), false);
				IFile tern = getCartridgeProject(cartridgeName).getFile(".tern-project");

				// IFile.create throws a CoreException if the file already exists, so running this
				// task twice on one project fails.
				tern.create(src, true, new NullProgressMonitor());
			}
			catch (IOException e)
			{
				throw new CoreException(new Status(Status.ERROR, "com.dralelor.studio.core", 0,
				                                  "Problems during creation of .tern-project file", e));
			}

		}
		finally
		{
			try
			{
				// src is still null if openStream failed; the resulting exception from close is
				// ignored like any other.
				src.close();
			}
			catch (Exception e)
			{}
			monitor.done();
		}
	}

}
