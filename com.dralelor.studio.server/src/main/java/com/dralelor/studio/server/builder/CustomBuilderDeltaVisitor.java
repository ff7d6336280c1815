/*
 * Incremental-build visitor that mirrors added and changed workspace resources into a local root
 * directory through the inherited doCopy and doMkdir. It checks the monitor on every node, prunes
 * excluded folders and stops descending at removed resources; visit's return value tells the delta
 * traversal whether to enter the children.
 */
package com.dralelor.studio.server.builder;

import com.dralelor.studio.server.ServerPlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

@SuppressWarnings("javadoc")
public class CustomBuilderDeltaVisitor extends CustomBuilderVisitorHelper implements IResourceDeltaVisitor {

    private final IProgressMonitor monitor;
    
    public CustomBuilderDeltaVisitor(IProgressMonitor monitor, File root) {
        super(root);
        this.monitor = monitor;
    }

    @Override
    public boolean visit(IResourceDelta delta) throws CoreException {

        // Throwing OperationCanceledException aborts the whole delta traversal, not just this
        // node.
        if (monitor.isCanceled()) {
    		throw new OperationCanceledException();
        }
        UploadBuilder.doDebug("builder", "CustomBuilderDeltaVisitor: visit");

        boolean continueVisit = true;
        IResource resource = delta.getResource();
        
        if (BuilderUtil.isExcludedDirectory(resource))
        {
            UploadBuilder.doDebug("builder", "CustomBuilderDeltaVisitor: excluded resource: " + ((resource == null) ? "null resource" : resource.getFullPath()));
            // Returning false skips the folder and everything under it.
            return false;
        }
        
        // The kind label is built only when builder debugging is on; unlisted kinds print as
        // "Other, " followed by the kind number.
        if (ServerPlugin.getDefault().isDebugging("builder"))
        {
            String kind = "Other";

            switch(delta.getKind())
            {
                case IResourceDelta.CHANGED: kind = "CHANGED"; break;
                case IResourceDelta.ADDED: kind = "ADDED"; break;
                case IResourceDelta.REMOVED: kind = "REMOVED"; break;
                default: kind += ", " + delta.getKind(); break;
            }

            UploadBuilder.doDebug("builder", "CustomBuilderDeltaVisitor: delta build: " + resource + "(" + kind + ") @ " + System.currentTimeMillis());
        }
        
        switch (delta.getKind()) {

        // An added folder is created before its children are visited, so copies into it find the
        // directory in place.
        case IResourceDelta.ADDED:
            if (delta.getResource() instanceof IFile)
                doCopy((IFile)delta.getResource());
            else if (delta.getResource() instanceof IFolder)
                doMkdir((IFolder)delta.getResource());
            break;
        case IResourceDelta.REMOVED:

            // CustomBuilder is just appending new resources so in 
            // case of RESOURCE REMOVAL we should do nothing here, 
            // and execute a full clean build instead
            //
            continueVisit = false;
            break;
            
        // Changed folders need no action; their changed children are visited next because
        // continueVisit stays true.
        case IResourceDelta.CHANGED:
            if (delta.getResource() instanceof IFile)
                doCopy((IFile)delta.getResource());
            break;
        }
        return continueVisit;
    }

}
