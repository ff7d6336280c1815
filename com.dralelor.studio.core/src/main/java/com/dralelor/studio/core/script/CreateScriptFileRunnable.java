/*
 * Workspace operation that creates a new script file under a scripts folder. The file is filled
 * from the dwscript template when that context type is registered and is left empty otherwise. run
 * first creates any missing folders along the relative path, then creates the file. getCreatedFile
 * returns that file after run has finished and null before.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.text.GenerationTools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.templates.TemplateContextType;

public class CreateScriptFileRunnable implements IWorkspaceRunnable {

    private IFolder scriptsFolder;

    private IPath   scriptFilePath;

    private IFile   createdFile;

    public CreateScriptFileRunnable( IFolder scriptsFolder, IPath scriptFilePath ) {
        this.scriptsFolder = scriptsFolder;
        this.scriptFilePath = scriptFilePath;
    }

    @Override
    public void run( IProgressMonitor monitor ) throws CoreException {
        InputStream content = null;
        try {
            // Stays empty when no dwscript context type is registered, so the file is still
            // created, just without content.
            String scriptContent = "";

            GenerationTools generationTools = GenerationTools.getInstance();

            TemplateContextType contextType = generationTools.getContextTypeRegistry().getContextType( DWScriptContextType.CONTEXT_TYPE_ID );
            if ( contextType != null ) {
                scriptContent = generationTools.evaluateTemplate( contextType, "com.dralelor.studio.dwscript.new", null );

            }

            content = new ByteArrayInputStream( scriptContent.getBytes() );

            // Every segment except the last names a folder. For "util/helpers/a.ds" (3 segments),
            // segments 0 and 1 make util and util/helpers, and segment 2 becomes the file name.
            int lastSegment = scriptFilePath.segmentCount() - 1;

            for ( int currentSegment = 0; currentSegment < lastSegment; currentSegment++ ) {
                IFolder currentFolder = scriptsFolder.getFolder( this.scriptFilePath.segment( currentSegment ) );
                if ( !currentFolder.exists() ) {
                    currentFolder.create( true, true, null );
                }
                // Moves the field down one level, so the next segment and the final getFile are
                // resolved inside the folder just handled.
                scriptsFolder = scriptsFolder.getFolder( this.scriptFilePath.segment( currentSegment ) );
            }

            createdFile = scriptsFolder.getFile( scriptFilePath.lastSegment() );
            // IFile.create throws a CoreException when a resource already exists at this location,
            // so the runnable does not overwrite an existing script.
            createdFile.create( content, true, monitor );

        }
        finally {
            // When an exception occurs before content is assigned, close fails on null. That
            // failure is swallowed here along with any close error, so the exception from the try
            // block still propagates.
            try {
                content.close();
            }
            catch ( Exception ignore ) {
                // ignore exception
            }
        }
    }

    public IFile getCreatedFile() {
        return createdFile;
    }
}
