package com.dralelor.studio.server.builder;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.util.MD5Helper;
import com.dralelor.studio.serversupport.builder.RemoteResourceInfo;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * Syncs a whole project against the remote listing loaded in initWithProject. Each resource is
 * uploaded only when it differs, and every visited path is removed from fileMap.
 */
class FullUploadVisitor extends WebDAVUploader implements IResourceVisitor
{
	private IProgressMonitor monitor = null;
	private HashMap          fileMap = null;
	private String           projectName = null;
	private MD5Helper 		 md5Helper = null;

	public FullUploadVisitor(IProgressMonitor _monitor, IServerConfig _config)
	{
		super(_config);
		monitor = _monitor;
		md5Helper = new MD5Helper();
	}

	public void initWithProject(IProject _project) throws CoreException
	{
		projectName = _project.getName();
		// Keys are project-relative path strings, the same form visit uses for lookups.
		fileMap = getFileTree(_project, true);
	}

	/**
	 * Only meaningful after the visit, when fileMap holds just the remote paths that have no local
	 * counterpart.
	 */
	protected void deleteRemoteOrphans() throws CoreException
	{
		// delete dirs
		Set    s = fileMap.keySet();
		String [] paths = (String[])s.toArray(new String[s.size()]);
		
		// sort longest to shortest paths
		Arrays.sort(paths, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((String) o2).length() - ((String) o1).length();
            }
        });

		for(int i = 0; i < paths.length; i++)
		{
			// Entries set to null were covered by an earlier folder delete.
			if(paths[i] == null)
				continue;
			
			RemoteResourceInfo rri = (RemoteResourceInfo)fileMap.get(paths[i]);
			if(rri.isCollection())
			{
				monitor.subTask("Deleting remote folder .../" + projectName + "/" + paths[i]); //$NON-NLS-1$ //$NON-NLS-2$
				doDelete(projectName + "/" + paths[i]); //$NON-NLS-1$
				
				// clear from the array if this dir is a subDir of the current dir
				for(int j = 0; j < paths.length; j++)
				{
					// Everything under a deleted folder went with it, so those entries are dropped
					// to avoid a second delete.
					if(i != j && paths[j] != null && paths[j].startsWith(paths[i] + "/"))
						paths[j] = null;
				}
				paths[i] = null;
			}
		}
		// What remains are files outside every deleted folder.
		for(int i = 0; i < paths.length; i++)
		{
			if(paths[i] == null)
				continue;
			monitor.subTask("Deleting remote file .../" + projectName + "/" + paths[i]); //$NON-NLS-1$ //$NON-NLS-2$
			doDelete(projectName + "/" + paths[i]); //$NON-NLS-1$   
		}
	}
	public boolean visit(IResource _resource) throws CoreException
	{
		if (monitor.isCanceled())
		{
			throw new OperationCanceledException();
		}
		
		if(isExcludedDirectory(_resource))
			return false;
		
		boolean uploaded = false;
		
		try {
			RemoteResourceInfo rri = (RemoteResourceInfo)fileMap.get(_resource.getProjectRelativePath().toString());

			if (_resource instanceof IFile)
			{
				if(!((IFile)_resource).getLocation().toFile().exists()) {
					String fileName = _resource.getProject().getName() + "/" + _resource.getProjectRelativePath().toString(); 
					String msg = "Could not find file '" + fileName + "'.";
					// Thrown when the workspace knows a file whose location no longer exists on
					// disk.
					throw new ResourceNotFoundException(new Status(IStatus.ERROR, ServerPlugin.getDefault().getBundle().getSymbolicName(), 0, msg, null));
				}
				
				if(rri != null && rri.isCollection())
				{
					// it existed remotely as a dir but we are going to put it as a file
					// so delete the dir first
					doDelete(_resource);
				}
				
				// A remote folder with this name was just deleted, so the file is put as new.
				if(rri == null || rri.isCollection())
				{
					doPut((IFile)_resource);
					uploaded = true;
				}
				else // file exists remotely so lets check to see if we need to upload the file.
				{
					// A size difference or a missing remote MD5 means an upload without hashing.
					// Only files of equal size pay for reading their contents.
					if ((((IFile)_resource).getLocation().toFile().length() == rri.getLength()) && (rri.getMd5()!= null))
					{
						// file exists so lets check the md5 and if different then upload
						try {
							 // getContents(true) reads the file even when the workspace is out of
							 // sync with the file system.
							 String localMd5 = md5Helper.md5(((IFile)_resource).getContents(true));
							 if (!rri.getMd5().equals(localMd5))
							 {
								 doPut((IFile)_resource);
								 uploaded = true;
							 }
						}catch(CoreException ce) {
							// log it and pass it on so the file is not taken as in sync
							System.out.println("Exception: "+ce);
							throw ce;
						}
						
					}
					else
					{
						doPut((IFile)_resource);
						uploaded = true;
					}
				}
			}
			else if(_resource instanceof IContainer)
			{
				if(rri != null && !rri.isCollection())
				{
					// it existed remotely as a file but we are going to create a dir
					// so delete the file first
					doDelete(_resource);
				}
				
				// A remote folder that already exists needs no MKCOL.
				if(rri == null || rri.isCollection() == false)
				{
					doMkcol((IContainer)_resource);
					uploaded = true;
				}
			}

			// Removed whether or not anything was uploaded, because a local counterpart exists.
			fileMap.remove(_resource.getProjectRelativePath().toString());
		} finally {
			// Runs even when an exception propagates, so a failed resource is still reported as
			// not uploaded.
			String type = (_resource instanceof IFile) ? "file" : "folder";
			String fileName = "/" + _resource.getProjectRelativePath().toString();
			if (uploaded)
			{
				monitor.subTask("Uploading " + type + " /" + _resource.getProject().getName() + fileName); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				monitor.subTask(type + " '/" + _resource.getProject().getName() + fileName + "' not uploaded: local version and remote version are identical"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

			
		return true;
	}
}
