package com.dralelor.studio.common.tools;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Workspace resource helpers.
 */
public class ResourceTools
{
	private ResourceTools()
	{
	}

	/**
	 * The file-system location of a path. A workspace path (as IResource.getFullPath gives) is
	 * turned into the location of that resource, following linked resources; a path within an
	 * existing project that does not exist yet is placed below the project's location. Any other
	 * path has its path variables resolved and is otherwise returned as it is.
	 */
	public static IPath getResolvedPath(IPath path)
	{
		if (path == null)
		{
			return null;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IResource resource = workspace.getRoot().findMember(path);
		if (resource != null && resource.getLocation() != null)
		{
			return resource.getLocation();
		}
		if (path.isAbsolute() && path.segmentCount() > 0)
		{
			IProject project = workspace.getRoot().getProject(path.segment(0));
			if (project.exists() && project.getLocation() != null)
			{
				return project.getLocation().append(path.removeFirstSegments(1));
			}
		}
		return workspace.getPathVariableManager().resolvePath(path);
	}

	/**
	 * Creates the folder together with every missing parent folder. Existing folders are left as
	 * they are.
	 */
	public static void createFolderHierarchy(IFolder folder, IProgressMonitor monitor) throws CoreException
	{
		SubMonitor progress = SubMonitor.convert(monitor, folder.getFullPath().segmentCount());
		try
		{
			IContainer parent = folder.getParent();
			if (parent instanceof IFolder && !parent.exists())
			{
				createFolderHierarchy((IFolder) parent, progress.split(folder.getFullPath().segmentCount() - 1));
			}
			if (!folder.exists())
			{
				folder.create(true, true, progress.split(1));
			}
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}
	}
}
