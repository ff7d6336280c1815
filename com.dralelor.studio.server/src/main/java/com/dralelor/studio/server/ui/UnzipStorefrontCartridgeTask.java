/*
 * Unpacks one folder of the storefront archive from the server project's API directory into a
 * cartridge project, then rewrites cartridge references in the unpacked files and refreshes the
 * project. execute is the wizard entry point and delegates to unzipCart. unzipCart picks the
 * archive folder from the prefix suffix, unzips it, calls replaceReferences to run a bundled Ant
 * script with the derived base prefix, and finally refreshes the workspace. Any failure reaches
 * the caller as a CoreException, and the monitor is closed on every path.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.server.IBeehiveServerProject;
import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.util.AntHelper;
import com.dralelor.studio.wizard.cartridge.tasks.AbstractCartridgeWizardTask;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunch;

public class UnzipStorefrontCartridgeTask extends AbstractCartridgeWizardTask {

    // Fields
    IBeehiveServerProject iBeehiveServerProject;

    public UnzipStorefrontCartridgeTask(String name, IBeehiveServerProject iBeehiveServerProject) {
        super(name, false);
        this.iBeehiveServerProject = iBeehiveServerProject;
    }

    /** @see com.dralelor.studio.wizard.cartridge.tasks.AbstractCartridgeWizardTask#execute(java.lang.String, org.eclipse.core.runtime.IProgressMonitor) */

    public void execute(String projectPrefix, IProgressMonitor monitorOrig) throws CoreException, OperationCanceledException {
        // Any exception from unzipCart, cancellation included, is rethrown as a CoreException with
        // an ERROR status that keeps the cause; the finally block then closes the monitor.
        try {
            unzipCart(projectPrefix, monitorOrig);
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.dralelor.studio.server", "An error occurred creating cartridge.", e));
        } finally {
            monitorOrig.done();
        }
    }

    /**
     * The steps run in a fixed order: references can only be replaced after the files are
     * unpacked, and the refresh comes last so the workspace picks up everything both steps wrote
     * to disk.
     */
    private void unzipCart(String projectPrefix, IProgressMonitor monitorOrig) throws Exception {

        // Setup
        monitorOrig.beginTask("Unzipping...", 500);

        // Get the cartridge support project descriptor.
        CartridgeManager cartridgeMgr = CartridgeManager.getInstance();
        CartridgeDescriptor cartDesc = cartridgeMgr.getCartridgeDescriptor(projectPrefix);

        // Get the destination of the cartridge.
        IProject cartridgeProject = cartDesc.getProject();
        // Passed as a plain path string to both the unzip step and the Ant script.
        String projectLocation = cartridgeProject.getLocation().toString();

        // Get the project_storefront.zip file.
        File apiDir = ServerUtil.getAPIDir(this.iBeehiveServerProject.getProject());
        File storefrontArchiveFile = new File(apiDir, "project_storefront.zip");

        // Determine which part of the archive to unzip based on the suffix.
        UnZipUtil unzipper = null;
        // The checks run in order and only the first matching suffix counts; for example the
        // prefix acme_controllers unpacks the app_storefront_controllers folder into the project.
        if (projectPrefix.endsWith("_core")) {
            unzipper = new UnZipUtil(storefrontArchiveFile.getPath(), projectLocation, "app_storefront_core");
        } else if (projectPrefix.endsWith("_controllers")) {
            unzipper = new UnZipUtil(storefrontArchiveFile.getPath(), projectLocation, "app_storefront_controllers");
        } else if (projectPrefix.endsWith("_pipelines")) {
            unzipper = new UnZipUtil(storefrontArchiveFile.getPath(), projectLocation, "app_storefront_pipelines");
        }

        // Unzip the project_storefront zip.
        unzipper.unzip(monitorOrig);

        // Replace cartridge references with the new cartridge prefix.
        replaceReferences(projectLocation, projectPrefix, monitorOrig);

        // Refresh the project
        cartridgeProject.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitorOrig, 700, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
    }

    /**
     * Runs the bundled replace-references Ant script against the cartridge directory, passing the
     * base prefix that remains once the cartridge type suffix is removed.
     */
    private void replaceReferences(String cartridgeDir, String cartridgeName, IProgressMonitor monitorOrig) throws CoreException {

        try {

            String cartridgePrefix = null;

            // For example acme_core gives the base prefix acme, which the Ant script receives as
            // cartridge.prefix.
            if (cartridgeName.endsWith("_core")) {
                cartridgePrefix = cartridgeName.replace("_core", "");
            } else if (cartridgeName.endsWith("_controllers")) {
                cartridgePrefix = cartridgeName.replace("_controllers", "");
            } else if (cartridgeName.endsWith("_pipelines")) {
                cartridgePrefix = cartridgeName.replace("_pipelines", "");
            }

            // Retrieve the configuration ant file.
            URL buildFileURL = FileLocator.toFileURL(ServerPlugin.getDefault().getBundle().getEntry("/data/replace-references.xml"));
            File buildFile = new File(buildFileURL.getPath());

            AntHelper antHelper = new AntHelper(buildFile);

            // add properties to ant
            Properties props = new Properties();
            props.setProperty("cartridge.dir", cartridgeDir);
            props.setProperty("cartridge.prefix", cartridgePrefix);
            antHelper.setUserProperties(props);
            // If the launch is still running when execute returns, it is terminated so no Ant
            // process stays behind.
            ILaunch launch = antHelper.execute(monitorOrig);
            if (!launch.isTerminated()) {
                launch.terminate();
            }

        } catch (IOException e) {
            // IOException, as thrown by FileLocator.toFileURL, is wrapped with this message. A
            // CoreException propagates unchanged as declared.
            throw ServerPlugin.createException("Error while updating cartridge references." + e, e);
        }

    }

}
