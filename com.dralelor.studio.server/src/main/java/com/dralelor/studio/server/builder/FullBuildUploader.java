/*
 * Replaces a project's remote copy in one pass. It zips the project's local directory into a temp
 * file, deletes the remote project with doDelete(_project, true), sends the zip through
 * WebDavUtil.doPutAndUnzip, and then deletes the uploaded zip on the server by its bare name.
 * Cancellation is checked only between these steps. A cancel seen just before the upload step
 * therefore leaves the remote project deleted and not replaced.
 */
package com.dralelor.studio.server.builder;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.util.WebDavUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class FullBuildUploader extends WebDAVUploader
{
    /**
     * Constructor
     * 
     * @param _config
     */
    public FullBuildUploader(IServerConfig _config)
    {
        super(_config);
    }

    /**
     * @throws CoreException
     */
    public void upload(IProject _project, IProgressMonitor _monitor) throws CoreException
    {
        // Starts as null; the finally block's catch of Throwable also covers file still being null
        // when zipping fails.
        File file = null;

        try
        {
            if (_monitor.isCanceled()) throw new OperationCanceledException();
            _monitor.subTask("Creating cartridge ZIP file: '" + _project.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$

            file = makeProjectZip(_project);

            if (_monitor.isCanceled()) throw new OperationCanceledException();
            _monitor.subTask("Deleting remote cartridge: '" + _project.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
            doDelete(_project, true);

            if (_monitor.isCanceled()) throw new OperationCanceledException();
            _monitor.subTask("Uploading cartridge ZIP file: '" + _project.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            WebDavUtil.doPutAndUnzip(serverConfig, file);

            doDelete(file.getName());
        }
        catch (Exception e)
        {
            // Cancellation and CoreException pass through unchanged; every other exception is
            // wrapped with ServerPlugin.createException.
            if (e instanceof OperationCanceledException) throw (OperationCanceledException) e;
            if (e instanceof CoreException) throw (CoreException) e;
            throw ServerPlugin.createException("Exception during upload: " + e, e); //$NON-NLS-1$
        }
        finally
        {
            try
            {
                file.delete();
            }
            catch (Throwable t)
            {
            }
        }

    }

    /**
     * Creates a temporary zip file of the project
     * 
     * @throws Exception
     */
    private File makeProjectZip(IProject _project) throws Exception
    {
        ZipOutputStream zos = null;
        FileOutputStream os = null;
        File file = null;
        boolean done = false;

        try
        {

            File root = _project.getLocation().toFile();
            // createTempFile needs a prefix of at least three characters, so shorter project names
            // are padded.
            String prefix = _project.getName().length() < 3 ? _project.getName() + "___" : _project.getName(); //$NON-NLS-1$
            // createTempFile adds its own random part, so a project named "ab" gets the prefix
            // "ab___" and a name like "ab___12345.zip".
            file = File.createTempFile(prefix, ".zip"); //$NON-NLS-1$
            os = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            zos = new ZipOutputStream(bos);

            zipDirectory(zos, root, root);
            // Closing here flushes the zip through the buffered stream into the file before it is
            // returned. The second close in finally then has nothing left to do, and its errors
            // are ignored.
            zos.close();

            done = true;
            return file;
        }
        finally
        {
            try
            {
                zos.close();
            }
            catch (Throwable t)
            {
            }
            // The done flag makes sure a partly written zip is removed only on failure; on success
            // the caller owns the file and deletes it.
            if (!done && file != null) file.delete();
        }

    }

}
