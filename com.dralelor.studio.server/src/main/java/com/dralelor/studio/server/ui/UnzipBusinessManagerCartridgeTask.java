package com.dralelor.studio.server.ui;

import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.server.IBeehiveServerProject;
import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.util.AntHelper;
import com.dralelor.studio.wizard.cartridge.tasks.AbstractCartridgeWizardTask;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunch;

/**
 * Wizard task that extracts bm_extension.zip from the server project's API directory into the
 * cartridge project. It does this by running the configure-business-manager.xml Ant script bundled
 * with the plugin.
 */
public class UnzipBusinessManagerCartridgeTask extends AbstractCartridgeWizardTask {

    // Fields
    IBeehiveServerProject iBeehiveServerProject;

    public UnzipBusinessManagerCartridgeTask(IBeehiveServerProject iBeehiveServerProject) {
        super("Unzip Business Manager", false);
        this.iBeehiveServerProject = iBeehiveServerProject;
    }

    /** @see com.dralelor.studio.wizard.cartridge.tasks.AbstractCartridgeWizardTask#execute(java.lang.String, org.eclipse.core.runtime.IProgressMonitor) */

    public void execute(String projectPrefix, IProgressMonitor monitorOrig) throws CoreException, OperationCanceledException {

        // Setup
        monitorOrig.beginTask("Unzipping...", 500);

        // Get the cartridge support project descriptor.
        CartridgeManager cartridgeMgr = CartridgeManager.getInstance();
        // projectPrefix is the lookup key for the cartridge descriptor, and the descriptor's
        // project is where the archive is extracted.
        CartridgeDescriptor cartDesc = cartridgeMgr.getCartridgeDescriptor(projectPrefix);

        try {

            // Get the bmArchive file
            File apiDir = ServerUtil.getAPIDir(this.iBeehiveServerProject.getProject());
            File bmArchiveFile = new File(apiDir, "bm_extension.zip");
            // The Ant script ships inside the plugin bundle. FileLocator.toFileURL turns the bundle
            // entry URL into a local file URL so its path can be opened as a File.
            URL buildFileURL = FileLocator.toFileURL(ServerPlugin.getDefault().getBundle().getEntry("/data/configure-business-manager.xml"));
            File buildFile = new File(buildFileURL.getPath());

            // Get the destination of the cartridge.
            IProject cartridgeProject = cartDesc.getProject();
            IPath projectLocation = cartridgeProject.getLocation();

            AntHelper antHelper = new AntHelper(buildFile);

            // add properties to ant
            Properties props = new Properties();
            // bmArchive and bmDirectory must match the property names read by
            // configure-business-manager.xml.
            props.setProperty("bmArchive", bmArchiveFile.getAbsolutePath());
            props.setProperty("bmDirectory", projectLocation.toString());
            antHelper.setUserProperties(props);
            // Runs Ant in verbose mode.
            antHelper.setToolArguments("-v");
            ILaunch launch = antHelper.execute(monitorOrig);
            // Stops the launch if it is still running after execute returns, so it does not
            // outlive the task.
            if (!launch.isTerminated()) {
                launch.terminate();
            }

            // refresh the project
            cartridgeProject.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitorOrig, 700, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
        } catch (OperationCanceledException e) {
            throw e;
        } catch (Exception e) {

            // The failure reaches the wizard, which reports it instead of going on.
            throw ServerPlugin.createException("Error while unzipping Business Manager Extension Cartridge:" + e, e);
        } finally {
            // Runs on every path, including the failure path.
            monitorOrig.done();
        }

    }

}
