/*
 * Turns one workspace resource delta into remote operations through the inherited upload methods;
 * the delta traversal calls visit once per node. Added files go to doPut and added folders to
 * doMkcol. Removed resources go to doDelete, and changed files go to doPut again. The shared
 * monitor is checked at each node, and cancelling ends the whole traversal by throwing
 * OperationCanceledException. The boolean result controls whether the traversal descends into
 * children.
 */
package com.dralelor.studio.server.builder;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;

class DeltaUploadVisitor extends WebDAVUploader implements IResourceDeltaVisitor
{
	private IProgressMonitor monitor = null;

	public DeltaUploadVisitor(IProgressMonitor _monitor, IServerConfig _config)
	{
		super(_config);
		monitor = _monitor;
	}

	public boolean visit(IResourceDelta _delta) throws CoreException
	{
		// Checked before any work, so a cancel takes effect at the very next node.
		if (monitor.isCanceled())
		{
			throw new OperationCanceledException();
		}
		if(ServerPlugin.getDefault().isDebugging("builder"))
		{
			ServerPlugin.getLogger().log(IStatus.INFO, "DeltaUploadVisitor: visit");
		}
		
		IResource resource = _delta.getResource();
		if(isExcludedDirectory(resource))
		{
			if(ServerPlugin.getDefault().isDebugging("builder"))
			{
				ServerPlugin.getLogger().log(IStatus.INFO, "DeltaUploadVisitor: excluded resource: " + (resource == null ? "null resource" : resource.getFullPath()));
			}
			
			// Returning false also skips every descendant, so nothing under an excluded directory
			// is uploaded.
			return false; // dont continue visiting
		}
		
		if(ServerPlugin.getDefault().isDebugging("builder"))
		{
			String kind;
			
			// This switch only builds a label for the debug log; the real dispatch follows below.
			switch(_delta.getKind())
			{
				case IResourceDelta.ADDED:   kind = "ADDED";   break;
				case IResourceDelta.REMOVED: kind = "REMOVED"; break;
				case IResourceDelta.CHANGED: kind = "CHANGED"; break;
				default:                     kind = "Other, " + _delta.getKind();
			}
			
			ServerPlugin.getLogger().log(IStatus.INFO, "delta build: " + resource + "(" + kind + ") @ " + System.currentTimeMillis());
		}
		
		boolean visitRecursive = true;
		
		// A changed folder needs no call of its own but keeps visitRecursive true, so its changed
		// children are still visited. Delta kinds other than the three listed do nothing and also
		// return true.
		switch(_delta.getKind())
		{
			case IResourceDelta.ADDED:
				if (_delta.getResource() instanceof IFile)
				{
					monitor.subTask("Uploading new file /" + resource.getProject().getName() + "/" + resource.getProjectRelativePath().toString()); //$NON-NLS-1$ //$NON-NLS-2$
					doPut((IFile)_delta.getResource());
				}
				else
				{
					monitor.subTask("Uploading new folder /" + resource.getProject().getName() + "/" + resource.getProjectRelativePath().toString()); //$NON-NLS-1$ //$NON-NLS-2$
					// Any added resource that is not a file is treated as a container, such as a
					// folder or project.
					doMkcol((IContainer)_delta.getResource());
				}
				break;

			case IResourceDelta.REMOVED:
				monitor.subTask("Deleting " + (_delta.getResource() instanceof IFile ? "file" : "folder") + " /" + resource.getProject().getName() + "/" + resource.getProjectRelativePath().toString()); //$NON-NLS-1$ //$NON-NLS-2$
				doDelete(_delta.getResource());
				// One doDelete on the removed resource stands for its whole subtree, so the
				// removed children are not visited one by one.
				visitRecursive = false;
				break;

			case IResourceDelta.CHANGED:
				if (_delta.getResource() instanceof IFile)
				{
					monitor.subTask("Uploading changed file /" + resource.getProject().getName() + "/" + resource.getProjectRelativePath().toString()); //$NON-NLS-1$ //$NON-NLS-2$
					doPut((IFile)_delta.getResource());
				}
				break;
		}

		return visitRecursive;
	}
}
