/*
 * Full-build visitor that recreates a project's folder tree under a local root and copies every
 * file into it through the inherited doMkdir and doCopy. Projects and folders return true so their
 * members are visited; files and other resources end the descent.
 */
package com.dralelor.studio.server.builder;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

@SuppressWarnings("javadoc")
public class CustomBuilderFullVisitor extends CustomBuilderVisitorHelper implements IResourceVisitor {
    
    private IProgressMonitor monitor = null; 
    
    public CustomBuilderFullVisitor(IProgressMonitor monitor, File root) {
        super(root);
        this.monitor = monitor;
    }
    
    @Override
    public boolean visit(IResource resource) throws CoreException {
        
        // Cancellation throws and aborts the whole traversal.
        if (monitor.isCanceled()) {
    		throw new OperationCanceledException();
        }
        // A project is never excluded here, because isExcludedDirectory only matches folders.
        if (BuilderUtil.isExcludedDirectory(resource)) {
            return false;
        }
        if (resource instanceof IProject) {
            doMkdir((IProject)resource);
            return true;
        } else if(resource instanceof IFolder) {
            doMkdir((IFolder)resource);
            return true;
        } else if (resource instanceof IFile) {
            doCopy((IFile)resource);
            return false;
        } else {
            return false;
        }
    }
}
