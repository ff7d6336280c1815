package com.dralelor.studio.core.common.resource;

import com.dralelor.studio.BeehivePlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Class which helps to resolve real paths into Files and Resources. Here you also choose, if the 
 * path relates to the project or to the filesystem. If it remains on the filesystem it may be outside
 * the project or on another drive or on a volume. 
 */
public class PathResolver
{
    /**
     * Created on the first getInstance call and kept for the lifetime of the class. The class
     * holds no state.
     */
    private static PathResolver instance = null;
    
    /**
     * Private constructor -> no general usable constructor here
     */
    private PathResolver()
    {
        
    }
    
    public static PathResolver getInstance() 
    {
        if (instance == null)
        {
            instance = new PathResolver();
        }
        return instance;
    }
    
    /**
     * Returns a resource for an IPath.
     * 
     * Rules are: 
     * - First Segment of the path must represent a project name we use the default workspace for that. 
     * - If path has only a segment -> return project
     * - The project segment is removed from the path and the remaining path
     *   is looked up as file or folder inside the project.
     * - If we find a IResource for that inside the given project we have it.
     * 
     * If the resource can't be found or the path is outside the methods return null
     * 
     * @param path 
     * @return the resource or null if it doesn't exist
     * @throws CoreException
     * 
     * @remarks Resources only exists inside the workspace and its projects. For supporting
     * direct filesystem resource handling use getFile instead.
     * 
     */
    public IResource getResource(IPath path) throws CoreException
    {
        // An empty path, or one with a device such as a drive letter, can never name a workspace
        // resource.
        if (path == null 
                || path.segmentCount() <= 0 
                || path.getDevice() != null  
                )
        {
            //could not be in a project if path has a device defined
            return null;
        }
        
        //grab the first segment and check if its a project
        String projectName = path.segment(0);
        IWorkspaceRoot wRoot = BeehivePlugin.getWorkspace().getRoot();
        // getProject returns a handle even for a name that does not exist. isOpen is false for
        // such a project, so missing and closed projects both give null.
        IProject project = wRoot.getProject(projectName);
        if (project == null || !project.isOpen())
        {
            //no open project for the first segment
            return null;
        }
        
        //if path is only the project segment then return the project
        if (1 >= path.segmentCount())
        {
            return project;
        }
        
        // "Proj/src/a.txt" is looked up as "src/a.txt" inside project "Proj".
        IPath projectPath = path.removeFirstSegments(1);
        //found the project -> search now
        IFile file = project.getFile(projectPath);    
        // getFile returns a handle whether or not the file exists, so existence is checked. A file
        // wins over a folder with the same path.
        if (file.exists()) 
        {
            return file;
        }
        
        IFolder folder = project.getFolder(projectPath);
        if (folder.exists())
        {
            return folder;
        }
        
        return null;
    }
    
    /**
     * The file for a path 
     * 
     * @param path
     * @return the file which is given by the path or null
     */
    public File getFile(IPath path)
    {
        if (path != null)
        {
            // No existence check. The path is only converted.
            return path.toFile();
        }
        return null;
    }
}
