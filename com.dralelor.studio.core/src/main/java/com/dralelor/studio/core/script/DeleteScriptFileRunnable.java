/*
 * Workspace operation that deletes a script file given by a path relative to a scripts folder. If
 * the file does not exist, nothing happens and no error is raised.
 */
package com.dralelor.studio.core.script;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class DeleteScriptFileRunnable implements IWorkspaceRunnable {

    private IFolder scriptsFolder;

    private IPath   scriptFilePath;

    public DeleteScriptFileRunnable( IFolder scriptsFolder, IPath scriptFilePath ) {
        this.scriptsFolder = scriptsFolder;
        this.scriptFilePath = scriptFilePath;
    }

    @Override
    public void run( IProgressMonitor monitor ) throws CoreException {

        // The path may have several segments, such as "util/a.ds", and only yields a handle.
        // Nothing is created or checked until exists is called.
        IFile scriptFile = scriptsFolder.getFile( scriptFilePath );

        if ( scriptFile.exists() ) {
            // With force true, the file is deleted even when the workspace is out of sync with the
            // file system.
            scriptFile.delete( true, monitor );
        }
    }
}
