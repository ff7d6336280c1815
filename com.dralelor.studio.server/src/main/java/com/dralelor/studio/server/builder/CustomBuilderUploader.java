/*
 * Publishes locally built cartridges to the server in the inherited serverConfig. upload first
 * handles whole projects: each is zipped from its directory under dest, deleted remotely, put and
 * unzipped, then its ZIP name is deleted. It then groups deltas by project, deletes removed paths
 * and re-uploads the project's local directory file by file. The monitor is polled between steps,
 * and cancellation surfaces as OperationCanceledException.
 */
package com.dralelor.studio.server.builder;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.util.WebDavUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Uploads whole cartridges as ZIP files and single resource deltas to the server via WebDAV.
 */
@SuppressWarnings("javadoc")
public class CustomBuilderUploader extends WebDAVUploader {

    private final IProgressMonitor monitor;
    
    public CustomBuilderUploader(IServerConfig config, IProgressMonitor monitor) {
        super(config);
        this.monitor = monitor;
    }

    /**
     * Projects are handled before deltas. OperationCanceledException and CoreException pass
     * through unchanged; any other exception is wrapped in a CoreException whose message includes
     * its toString.
     */
    public void upload(File dest, List<IProject> projectsToUpload, List<IResourceDelta> deltas) throws CoreException {
        try {
            this.handleProjects(dest, projectsToUpload);
            this.handleDeltas(dest, deltas);
        } catch (Exception e) {
            if (e instanceof OperationCanceledException) {
                throw (OperationCanceledException) e;
            } else if (e instanceof CoreException) {
                throw (CoreException) e; 
            } else {
                throw ServerPlugin.createException("Exception during upload: " + e, e);
            }
        }
    }

    /**
     * Per project the order is zip, delete remote, put and unzip, delete the ZIP by name, then one
     * unit of monitor work; a cancel seen after the delete ends the loop before the put.
     */
    private void handleProjects(File dest, List<IProject> projects) throws Exception {
        for (IProject project : projects) {
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            
            monitor.subTask("Creating cartridge ZIP file: '" + project.getName() + "'");
            
            File cartridgeFile = makeProjectZip(project, dest);
            
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            
            monitor.subTask("Deleting remote cartridge: '" + project.getName() + "'");
            doDelete(project, true);

            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            
            monitor.subTask("Uploading cartridge ZIP file: '" + project.getName() + "'");
            WebDavUtil.doPutAndUnzip(serverConfig, cartridgeFile);
            doDelete(cartridgeFile.getName());
            
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            monitor.worked(1);
        }
    }

    /**
     * Deltas only pick projects and supply removal paths: added or changed resources are not sent
     * one by one, since the whole dest/<project> directory is uploaded afterwards.
     */
    private void handleDeltas(File dest, List<IResourceDelta> deltas) throws Exception {

        Map<String, List<IResourceDelta>> map = this.mapDeltas(deltas);
        for (String projectName : map.keySet()) {
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            // A project with deltas must already exist remotely; otherwise a CoreException asks
            // for a clean build.
            if (!exists(projectName))
            {
                throw ServerPlugin.createException("The Cartridge '" + projectName + "' is not on the remote Digital Server. Please do a clean build.", null);
			}
			
			List<IResourceDelta> deltaList = map.get(projectName);
            for (IResourceDelta delta : deltaList)
            {
                if (delta.getKind() == IResourceDelta.REMOVED)
                {
                    // The full workspace path, starting with the project name, is passed on, e.g.
                    // "/cartA/static/a.css".
                    String path = delta.getFullPath().toString();
                    monitor.subTask("Deleting remote resource '" + path + "'");
                    doDelete(path);
                }
            }

            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            File root = new File(dest, projectName);
            // A missing local directory skips the upload, leaving only the deletions above.
            if (root != null && root.exists()) {
                this.uploadDirectory(root, root);
            }
        }
    }
    
    /**
     * Walks the local tree depth-first with root fixed and file descending. A folder is created
     * via doMkcol before its contents are visited, so parents exist before children are put;
     * remote paths are root's name followed by the child's path relative to root.
     */
    private void uploadDirectory(File root, File file) throws Exception {
        
        if (monitor.isCanceled()) {
    		throw new OperationCanceledException();
        }
        
        File children[] = file.listFiles();

        for (File child : children) {
            String relativePath = getProjectRelativePath(child, root);
            if (child.isDirectory()) {
                monitor.subTask("Processing remote folder '" + root.getName() +"/" + relativePath + "'");
                doMkcol(root.getName(), relativePath);
                uploadDirectory(root, child);
            } else {
                // Delete the existing remote file, then upload it again
                String tmp = root.getName() + "/" + relativePath;
                doDelete(tmp);
                monitor.subTask("Processing remote file '" + root.getName() + "/" + relativePath + "'");
                doPut(child, root.getName(), relativePath);
            }
        }
    }
    /**
     * Map changed deltas to projects.
     * 
     * @param deltas The deltas to map.
     * @return a map of deltas.
     */
    private Map<String, List<IResourceDelta>> mapDeltas(List<IResourceDelta> deltas) throws Exception {

        Map<String, List<IResourceDelta>> map = new HashMap<String, List<IResourceDelta>>();
        for (IResourceDelta delta : deltas) {
            // The first path segment is the project name, so "/cartA/static/a.css" is filed under
            // "cartA"; HashMap keeps no order, so projects are processed in no fixed order.
            String key = delta.getFullPath().segment(0);
            List<IResourceDelta> list = map.get(key);
            if(list == null) {
                list = new ArrayList<IResourceDelta>();
                map.put(key, list);
            }
            list.add(delta);
        }
        
        return map;
    }
    
    /**
     * Writes dest/<project>.zip from the contents of dest/<project> through the inherited
     * zipDirectory and returns that file for the put.
     */
    protected File makeProjectZip(IProject project, File dest) throws Exception
    {
        ZipOutputStream zos = null;
        try
        {
            String name = project.getName() + ".zip";
            File zipFile = new File(dest, name);
            File root = new File(dest, project.getName());
            // write out the zip file next to the project directory
            zos = new ZipOutputStream(
                    new BufferedOutputStream(
                            new FileOutputStream(zipFile)));
            zipDirectory(zos, root, root);
            // Closing inside the try lets a failure while flushing the last entries propagate
            // instead of returning an incomplete file.
            zos.close();
            return zipFile;
        }
        finally
        {
            try
            {
                // Close errors here are ignored, so they never replace an exception already
                // thrown; on success the stream was already closed above.
                zos.close();
            }
            catch (Throwable ignored)
            {
            }
        }
    }
}
