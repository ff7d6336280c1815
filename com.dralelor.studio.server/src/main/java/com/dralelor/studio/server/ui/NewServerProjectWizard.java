/*
 * Wizard that creates a workspace project holding the connection to a server. `addPages` always
 * adds a connection page and a staging-directory page, and adds a reference page only if some open
 * project has the cartridge nature. On finish, `getServerConfig` builds a config from the
 * connection page, the config is validated against the server, and `createNewProject` creates and
 * opens the project, adds the server nature and saves the config. It then immediately runs the
 * server API download for the new project.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * New Server Project wizard. Allows to create connection to a new instance of
 * Digital Server.
 * 
 */
public class NewServerProjectWizard extends Wizard implements INewWizard {

	private WizardNewServerProjectCreationPage mainPage;

	private WizardNewServerProjectVersionDirPage versionDirPage;

	/**
	 * Stays null when no cartridge project was found, and `createNewProject` checks for that.
	 */
	private WizardNewServerProjectReferencePage referencePage;

	/**
	 * Set only after the workspace operation succeeds. It also serves as a cache, so repeated
	 * calls return the same project.
	 */
	private IProject newProject;

	public NewServerProjectWizard() {
		setWindowTitle("New Digital Server Connection");
	}

	/*
	 * (non-Javadoc) Method declared on IWizard;
	 */
	public void addPages() {
		super.addPages();

		IProject[] projects = ServerPlugin.getWorkspace().getRoot().getProjects();

		mainPage = new WizardNewServerProjectCreationPage("ServerProjNewPage");
		mainPage.setDescription("Create a new connection to a Digital Server.");
		mainPage.setTitle("New Digital Server Connection");
		mainPage.setInitialProjectName("DigitalServer");
		addPage(mainPage);

		versionDirPage = new WizardNewServerProjectVersionDirPage(this, "Code staging directory");
		versionDirPage.setDescription("Select the target upload staging version directory");
		versionDirPage.setTitle("Code staging directory");
		addPage(versionDirPage);

		boolean cartridgeFound = false;
		// check if there are any valid cartridge projects
		for (int i = 0; i < projects.length; i++) {
			try {
				// The scan stops at the first open project with the cartridge nature. A project
				// whose nature check throws is skipped rather than ending the scan.
				if (projects[i].isOpen() && projects[i].hasNature("com.dralelor.studio.core.beehiveNature")) {
					cartridgeFound = true;
					break;
				}
			} catch (CoreException e) {
				// ignore
			}
		}

		if (cartridgeFound) {
			referencePage = new WizardNewServerProjectReferencePage(this, "ServerRefProjPage");
			referencePage.setTitle("Referenced Cartridges and Projects");
			referencePage.setDescription("Select cartridges and projects for server upload.");
			addPage(referencePage);
		}
	}

	public IProject getNewProject() {
		return newProject;
	}

	/*
	 * (non-Javadoc) Method declared on IWorkbenchWizard.
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
	}

	/**
	 * Returns null when a required field is empty or the port is not a number; otherwise returns a
	 * new config that has not yet been checked against the server.
	 */
	public IServerConfig getServerConfig() {
		IServerConfig serverConfig = null;
		String hostName = mainPage.getHostNameFieldValue();
		String userName = mainPage.getUserNameFieldValue();
		String password = mainPage.getPaswordFieldValue();
		String keystoreLocation = mainPage.getKeystoreLocationFieldValue();
		String keystorePass = mainPage.getKeystorePasswordFieldValue();

		// Host, user and password are required; the keystore fields may be empty or null.
		if (hostName == null || hostName.length() <= 0 || userName == null || userName.length() <= 0 || password == null || password.length() <= 0) {
			return serverConfig;
		}

		// A trailing ":port" sets the port, e.g. "myhost:8443" gives host "myhost" and port 8443.
		// A host with no colon is kept unchanged and keeps the default port.
		int index = hostName.lastIndexOf(':');
		int port = -1;
		if (index != -1) {
			try {
				port = Integer.parseInt(hostName.substring(index + 1).trim());
				hostName = hostName.substring(0, index).trim();
			} catch (NumberFormatException e) {
				// Warns, then returns null so `performFinish` keeps the wizard open.
				MessageDialog.openWarning(getShell(), "Incorrect host name", "Incorrect host name specified.\n" + "Host name should be either name or IP address,\n" + "optionally followed by colon and port number.");
				return serverConfig;
			}
		}

		serverConfig = ConfigMgr.getDefault().createServerConfig();
		serverConfig.setHost(hostName);
		// -1 means no port was typed, so the config keeps its own default.
		if (port != -1) {
			serverConfig.setPort(port);
		}
		serverConfig.setUserName(userName);
		serverConfig.setPassword(password);
		serverConfig.setKeystoreLocation(keystoreLocation);
		serverConfig.setKeystorePassword(keystorePass);
		serverConfig.setAutoUpload(false);

		try {
			IProject[] projs = ServerUtil.getDralelorServerProjects();

			// The first server project in the workspace becomes the active server; if the lookup
			// fails, the config is left inactive.
			if (projs == null || projs.length == 0) {
				serverConfig.setActiveServer(true);
			}
		} catch (CoreException e) {
			// ignore
		}

		return serverConfig;
	}

	/**
	 * This is where the real action happens, creating a project and setting up
	 * its properties.
	 */
	public boolean performFinish() {
		// Every check below returns false on failure, which keeps the wizard open for correction.
		String targetVersionDir = versionDirPage == null ? null : versionDirPage.getSelectedVersionDir();

		// the version dir is required !!

		if (targetVersionDir == null || targetVersionDir.trim().isEmpty()) {
			return false;
		}

		IServerConfig serverConfig = getServerConfig();
		if (serverConfig == null) {
			return false;
		}

		if (serverConfig != null && targetVersionDir != null) {
			serverConfig.setTargetDir(targetVersionDir);
		}

		// A null status means the connection is valid; any returned status is shown as an error.
		Status status = ConfigMgr.getDefault().validateConnection(serverConfig);
		if (status != null) {
			ErrorDialog.openError(getShell(), "Validating Server Connection", "The server connection is invalid and did result in errors.", status, IStatus.ERROR);
			return false;
		}

		if (createNewProject(serverConfig) == null) {
			return false;
		}

		// The API download runs right away for the new project, flagged as new through
		// `setIsNew(true)`.
		DownloadServerAPIAction downloadAPIAction = new DownloadServerAPIAction();

		downloadAPIAction.setProject(newProject);
		downloadAPIAction.setIsNew(true);

		downloadAPIAction.run(null);

		ServerUtil.serverCreated(newProject);
		return true;
	}

	/**
	 * Returns null if the workspace operation is cancelled or throws, leaving `newProject` null so
	 * a later finish can try again.
	 */
	public IProject createNewProject(final IServerConfig serverConfig) {
		if (newProject != null)
			return newProject; // shouldn't really happen but it's defined as a
		// property

		// get a project handle
		final IProject newProjectHandle = mainPage.getProjectHandle();

		// get a project descriptor
		final IPath baseLocation = Platform.getLocation();
		IPath projectLocation = mainPage.getLocationPath();
		if (baseLocation.equals(projectLocation)) {
			// A null location makes the workspace place the project in its default folder.
			projectLocation = null; // default workspace location
		}

		final IProjectDescription description = ServerPlugin.getWorkspace().newProjectDescription(newProjectHandle.getName());
		description.setLocation(projectLocation);
		// Links the config to the project handle before the project exists on disk.
		ConfigMgr.getDefault().setProject(serverConfig, newProjectHandle);

		if (referencePage != null) {
			IProject[] refProjects = referencePage.getReferencedProjects();
			if (refProjects.length > 0) {
				description.setReferencedProjects(refProjects);
			}
		}

		// create the new project operation
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			// The order matters: the project must be created and opened before its description can
			// change and before the config can be saved into it.
			protected void execute(IProgressMonitor monitor) throws CoreException {
				createProject(description, newProjectHandle, monitor);
				addServerProjectNature(newProjectHandle);

				ConfigMgr.getDefault().saveServerConfig(newProjectHandle, serverConfig);
			}
		};

		try {
			// Runs on the UI thread (fork false) and lets the user cancel (cancelable true).
			getContainer().run(false, true, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		}
		newProject = newProjectHandle;
		return newProject;
	}

	/**
	 * Create the project in a runnable.
	 * 
	 * @param description
	 * @param projectHandle
	 * @param monitor
	 * @throws CoreException
	 * @throws OperationCanceledException
	 */
	public void createProject(IProjectDescription description, IProject projectHandle, IProgressMonitor monitor) throws CoreException, OperationCanceledException {
		try {
			// 2000 work units, split evenly between create and open. Cancellation is checked
			// between the two steps, so a cancel can leave the project created but closed.
			monitor.beginTask("", 2000);

			projectHandle.create(description, new SubProgressMonitor(monitor, 1000));

			if (monitor.isCanceled())
				throw new OperationCanceledException();

			projectHandle.open(new SubProgressMonitor(monitor, 1000));

		} finally {
			monitor.done();
		}
	}

	public void addServerProjectNature(IProject project) {
		IProjectDescription description;
		try {
			description = project.getDescription();
			String[] natures = description.getNatureIds();
			// Copies the existing nature ids and appends the server nature at the end, without
			// checking whether it is already there.
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = "com.dralelor.studio.server.serverProjectNature";
			description.setNatureIds(newNatures);
			project.setDescription(description, null);
		} catch (CoreException e) {
			// A failure is only printed; the project stays without the server nature.
			e.printStackTrace();
		}
	}

}
