/*
 * Static helpers for the upload builder: deciding whether a folder is excluded by name, flattening
 * a resource delta into the deltas to process, and locating a project's customBuild directory.
 * Excluded names come from a comma-separated option that isExcludedDirectory re-reads on every
 * call.
 */
package com.dralelor.studio.server.builder;

import com.dralelor.studio.core.BeehiveOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;

@SuppressWarnings("javadoc")
public class BuilderUtil {
    
    /**
     * Rebuilt on each isExcludedDirectory call, so a changed option takes effect on the next
     * check.
     */
    private static String[] excludedDirectoryNames;
    
    private static void initExcludedDirs()
    {
        String sResources = BeehiveOptions.getString("com.dralelor.studio.options.excluded.upload.dirs");
        // Splits on a comma plus any following spaces: "bin, target" gives "bin" and "target", but
        // "bin ,target" keeps "bin " with its trailing space, which never matches a folder named
        // bin.
        excludedDirectoryNames = (sResources == null) ? new String[0] : sResources.split(",\\ *");
    }

    public final static String CUSTOM_BUILD = "customBuild";
    
    public static boolean isExcludedDirectory(IResource resource)
    {
        // Only folders can be excluded; files and projects give false, and names are compared
        // exactly and case-sensitively.
        if (resource instanceof IFolder)
        {
        	initExcludedDirs();
            String folderName = resource.getName();  
            int size = excludedDirectoryNames.length;
            
            for (int i = 0; i < size; i++) {
                if (excludedDirectoryNames[i].equals(folderName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Recursively replaces added or changed folders by their changed descendants: a CHANGED folder
     * src holding an ADDED file a.txt yields just the a.txt delta. A folder without sub-deltas is
     * kept as itself, removed children are kept whatever their type, excluded folders are dropped,
     * other kinds are dropped, and a null delta gives an empty list.
     */
    public static List<IResourceDelta> extractAffectedChildren(IResourceDelta delta) {
        
        List<IResourceDelta> list = new ArrayList<IResourceDelta>();
        if (delta == null) {
            return list;
        }
        IResourceDelta[] affectedResource = delta.getAffectedChildren();
        for (int i = 0; i < affectedResource.length; i++) {
            IResourceDelta child = affectedResource[i];
            int type = child.getKind();
            if(type == IResourceDelta.ADDED || type == IResourceDelta.CHANGED) {
                IResource resource = child.getResource();
                if(resource instanceof IFolder && !isExcludedDirectory(resource)) {
                    IResourceDelta[] subDeltas = child.getAffectedChildren();
                    if (subDeltas != null && subDeltas.length > 0) {
                        list.addAll(extractAffectedChildren(child));
                    } else {
                        list.add(child);
                    }
                } else if (resource instanceof IFile) {
                    list.add(child);
                }
            } else if(type == IResourceDelta.REMOVED) {
                list.add(child);
            }
        }
        
        return list;
    }
    
    /**
     * The result lies under the project's file-system location, not its workspace path.
     */
    public static File getCustomBuildDir(IProject project) {
        File root = project.getLocation().toFile();
        return new File(root, CUSTOM_BUILD);
    }
}
