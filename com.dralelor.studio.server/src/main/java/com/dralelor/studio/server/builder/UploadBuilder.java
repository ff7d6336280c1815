/*
 * Uploads the projects that a server project references to that server, as an Eclipse incremental
 * project builder. build runs its checks in this order: referenced projects, active server and
 * auto-upload, password and connection, API version, then the staging directory. It stops quietly
 * at the first check that fails, and otherwise picks a full or an incremental pass. Each pass
 * either uploads every project through upload visitors, or, when the server config names a custom
 * builder, does the work in a scratch directory: it writes the files there, writes a manifest,
 * runs a launch configuration over them and uploads what the run produced. The progress monitor,
 * server config, custom build directory and clean flag are instance fields that build sets before
 * any pass reads them.
 */
package com.dralelor.studio.server.builder;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.ui.BuildResultsDialog;
import com.dralelor.studio.server.ui.ChangeUploadVersionDirectoryAction;
import com.dralelor.studio.server.ui.DownloadServerAPIAction;
import com.dralelor.studio.server.ui.ServerDecorator;
import com.dralelor.studio.server.util.DeletingFileVisitor;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * A builder that handles uploading project files to a server
 * 
 */
@SuppressWarnings("unchecked")
public class UploadBuilder extends IncrementalProjectBuilder {
	
	/**
	 * Launch attribute that holds the external tool's command-line arguments;
	 * runCustomLaunchConfiguration replaces the placeholder below inside this value.
	 */
	private static final String ORG_ECLIPSE_UI_EXTERNALTOOLS_ATTR_TOOL_ARGUMENTS =
		"org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS";
	/**
	 * Placeholder that is swapped for the absolute custom build directory path when it appears in
	 * the tool arguments.
	 */
	private static final String ENV_VAR_DW_BUILD_DIR = "${env_var:DW_BUILD_DIR}";
	/**
	 * Launch configuration type ids that getRunConfigurations uses to list the configurations a
	 * user can pick from.
	 */
	public static final String ORG_ECLIPSE_ANT_ANT_LAUNCH_CONFIGURATION_TYPE = "org.eclipse.ant.AntLaunchConfigurationType"; //$NON-NLS-1$
	public static final String ORG_ECLIPSE_UI_EXTERNALTOOLS_PROGRAM_LAUNCH_CONFIGURATION_TYPE
	    =
		"org.eclipse.ui.externaltools.ProgramLaunchConfigurationType"; //$NON-NLS-1$
	/**
	 * Environment variable that is set to the absolute custom build directory for the launched
	 * custom builder.
	 */
	private static final String DW_BUILD_DIR = "DW_BUILD_DIR";
	/**
	 * Name given to the working copy that is made from the chosen launch configuration before it
	 * is launched.
	 */
	private static final String CUSTOM_BUILDER = "CustomBuilder";
	/**
	 * Launch attribute that is set to null on the working copy, so the launch is not told to
	 * refresh any workspace scope afterwards.
	 */
	private static final String ORG_ECLIPSE_DEBUG_CORE_ATTR_REFRESH_SCOPE =
		"org.eclipse.debug.core.ATTR_REFRESH_SCOPE"; //$NON-NLS-1$
	/**
	 * Launch attribute that holds the environment variable map of the working copy.
	 */
	private static final String ORG_ECLIPSE_DEBUG_CORE_ENVIRONMENT_VARIABLES =
		"org.eclipse.debug.core.environmentVariables"; //$NON-NLS-1$

	/**
	 * Builder id that is handed to connection validation and to the password prompt.
	 */
	public static final String BUILDER_ID =
		"com.dralelor.studio.server.uploadBuilder"; //$NON-NLS-1$

	/**
	 * Persistent project property that is set when the connection check fails and cleared once a
	 * check passes; while it is set, the next build is forced to be full.
	 */
	private final QualifiedName buildErrorQn = new QualifiedName(
			"com.dralelor.studio.server", "build_error");

	/**
	 * Server config that is loaded again at the start of each build; the verify methods and both
	 * passes read it.
	 */
	private IServerConfig serverConfig;

	/**
	 * Monitor that is created fresh for each build; it collects the subtask messages that
	 * reportBuildResults later shows.
	 */
	private UploadBuilderMonitor ubMonitor;

	/**
	 * Answer from verifyAPIVersion; the UI-thread runnable writes it and the build thread reads it
	 * after syncExec returns.
	 */
	private boolean doDownload = true;

	/**
	 * Scratch directory for a custom builder run; initBuildDir sets it only when the config names
	 * a custom builder.
	 */
	private File customBuildDir;

	/**
	 * Set by clean and cleared in the finally block of build; while it is true, handleFullUpload
	 * uses FullBuildUploader instead of the visitor.
	 */
	private boolean cleanBuildRequested = false;

	@Override
	protected void startupOnInitialize() {
		super.startupOnInitialize();
	}

	/**
	 * Only records the request; the build that follows runs with the flag set, so its full uploads
	 * go through FullBuildUploader.
	 */
	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		super.clean(monitor);
		this.cleanBuildRequested = true;
		doDebug("builder", "UploadBuilder: clean called");
	}

	/**
	 * Returns the referenced projects, because the platform keeps resource deltas for the returned
	 * projects, and getDelta on those projects relies on that in later builds. The same array is
	 * returned on every early exit as well.
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
			throws CoreException {

		IProject[] projects = null;
		try {
			doDebug("builder", "UploadBuilder: build called");
			// A new monitor for each build means the subtask list that is reported at the end
			// holds only this build's messages.
			ubMonitor = new UploadBuilderMonitor(monitor);

			projects = getReferencedProjects();
			// With nothing referenced there is nothing to upload; the finally block below still
			// resets the clean flag and ends the monitor.
			if (projects == null || projects.length == 0) {
				doDebug("builder",
						"UploadBuilder: server '" + getProject().getName()
								+ "' has no Cartridges to upload.");
				return projects;
			}

			// Four units cover the four verification steps and one unit covers each project; for
			// example, three cartridges give 7 units.
			ubMonitor.beginTask("Building Cartridges", 4 + projects.length);

			// retrieve the server configuration info needed for this build
			serverConfig = ConfigMgr.getDefault()
					.getServerConfig(getProject());
			
			// Must run after serverConfig is loaded, because initBuildDir only creates the scratch
			// directory when that config names a custom builder.
			initBuildDir(getProject());

			// verify active and auto-upload (exit if not)
			ubMonitor.subTask("Verifying server");
			// An inactive server, or one that still has auto-upload off after the prompt, ends the
			// build without an error.
			if (!verifyActiveAndAutoUpload()) {
				return projects;
			}
			ubMonitor.worked(1);
			
			// save the persistent property that tracks whether this build was
			// caused by a prior error.
			// this property is used later to determine if a workspace change
			// should
			// cause a full or incremental build.
			// for example, if a connection error occurs, a full build is
			// required
			// when the error clears.
			String buildErrorBeforeBuild = this.getProject()
					.getPersistentProperty(buildErrorQn);

			// verify that the server connection is valid...if not and an auto-build is attempted,
			// then exit
			ubMonitor.subTask("Verifying server connection");
			// False when the password is still empty after the prompt.
			if (!verifyPassword())
				return projects;

			// Marks the project, so the next build takes the full path once the connection works
			// again.
			if (!ServerUtil.validateConnection(serverConfig, getProject(),
					BUILDER_ID)) {
				getProject().setPersistentProperty(buildErrorQn,
						"invalid connection");
				return projects;
			}
			ubMonitor.worked(1);
			// Cleared only after validation passes; the value read above is already stored in
			// buildErrorBeforeBuild, so this build is still full if the last one failed.
			this.getProject().setPersistentProperty(buildErrorQn, null);

			// verify API version
			ubMonitor.subTask("Verifying API version");
			if (!verifyAPIVersion()) {
				return projects;
			}
			ubMonitor.worked(1);

			ubMonitor.subTask("Verifying upload directory");
			if (!verifyStagingDir()) {
				return projects;
			}
			ubMonitor.worked(1);

			// Stores the API version again after the check, because verifyAPIVersion may have just
			// downloaded a newer API.
			serverConfig.setAPIVersion(ConfigMgr.getDefault().getAPIVersion(
					serverConfig));

			// determine if a full or incremental build is required
			try {
				// For example, an auto build after a failed connection goes full because the
				// property was set; a plain auto build uploads only when doBuild reports a
				// relevant change.
				if (kind == IncrementalProjectBuilder.FULL_BUILD
						|| buildErrorBeforeBuild != null) {
					fullBuild(ubMonitor, serverConfig);
				} else {
					if (doBuild(projects))
						incrementalBuild(ubMonitor, serverConfig);
					else {
						doDebug(
								"builder",
								"UploadBuilder: server '"
										+ getProject().getName()
										+ "' did not detect any changes.");
						return projects;
					}
				}
			} catch (OperationCanceledException oce) {
				ubMonitor.subTask("Upload operation was canceled by user");
			} finally {
				ubMonitor.subTask("");
				ubMonitor.subTask("Build complete");
			}

			// the monitor now has a list of all the changes that occurred
			// during the build.
			// just report the results, which may be different depending on the
			// build.
			reportBuildResults(ubMonitor,
					(kind == IncrementalProjectBuilder.FULL_BUILD));

		} catch (final CoreException ce) {

			// Any CoreException from the checks or the passes ends up here; syncExec holds the
			// build thread until the dialog is closed.
			Display display = Display.getDefault();
			display.syncExec(new Runnable() {

				public void run() {

					// syncExec holds the build thread until the dialog is dismissed.
					IStatus status = new Status(IStatus.ERROR,
							"com.dralelor.studio.server", ce.getMessage(), ce);

					ErrorDialog.openError(display.getActiveShell(),
							"Digital Server Build Error",
							"A build error occurred: ", status, IStatus.ERROR);
				}
			});

		} finally {
			// Runs on every exit path, so a clean request affects only the single build that
			// follows it.
			this.cleanBuildRequested = false;
			ubMonitor.done();
		}

		return projects;
	}

	/**
	 * Determines whether we should do a build or not. Look at the delta and if
	 * the important stuff has changed (new cartridges added or deleted, or the
	 * .project changed) then return true.
	 * 
	 */
	private boolean doBuild(IProject[] iProjects) {

		// Stops at the first referenced project that was added or removed, or that has affected
		// children according to BuilderUtil. The check of the server project's .project below runs
		// even after that break.
		boolean doBuild = false;
		if (iProjects != null) {

			for (IProject project : iProjects) {
				IResourceDelta delta = null;
				delta = getDelta(project);
				if (delta != null) {
					int kind = delta.getKind();
					if (kind == IResourceDelta.ADDED
							|| kind == IResourceDelta.REMOVED) {
						doBuild = true;
						break;
					}
				}
				// A project whose own delta is CHANGED counts only if BuilderUtil finds affected
				// children under it.
				List<IResourceDelta> changed = BuilderUtil
						.extractAffectedChildren(delta);
				if (changed.size() > 0) {
					doBuild = true;
					break;
				}
			}
		}
		// Project references are stored in .project, so a change there, such as a newly added
		// cartridge reference, triggers a build even when no file in a cartridge changed.
		IResourceDelta delta = null;
		delta = getDelta(getProject());
		if (delta != null) {
			IResourceDelta dotProjectDelta = delta
					.findMember(new Path(".project"));
			if (dotProjectDelta != null
					&& dotProjectDelta.getKind() == IResourceDelta.CHANGED) {
				doBuild = true;
			}
		}
		return doBuild;
	}

	private IProject[] getReferencedProjects() {

		// Stays null when the lookup fails; build treats null the same as no referenced projects
		// and exits early.
		IProject[] referencedProjects = null;

		try {
			referencedProjects = getProject().getReferencedProjects();
		} catch (final CoreException ce) {
			Display display = Display.getDefault();
			display.syncExec(new Runnable() {

				public void run() {
					IStatus status = new Status(
							IStatus.ERROR,
							"com.dralelor.studio.server",
							"Could not access the referenced Cartridges for '"
									+ getProject().getName() + "'", ce);

					ErrorDialog.openError(
							display.getActiveShell(),
							"Referenced Projects Error",
							"Could not access the referenced Cartridges for '"
									+ getProject().getName() + "': ", status,
							IStatus.ERROR);
				}
			});

			// Logged at INFO after the dialog has been dismissed, because syncExec blocks until
			// then.
			ServerPlugin.getLogger().log(
					Status.INFO,
					"UploadBuilder: server '" + getProject().getName()
							+ "' encountered an error locating "
							+ "referenced projects.", ce);
		}

		return referencedProjects;
	}

	/**
	 * Checks if the upload staging directory is valid. If not, give the user a
	 * dialog to change it.
	 * 
	 * @return true if the staging directory is valid
	 */
	private boolean verifyStagingDir() {

		// A null status means the directory is valid; any other status holds the reason it is not.
		final Status status = ConfigMgr.getDefault()
				.validateUploadStagingDirectory(serverConfig);

		if (status != null) {
			Display display = Display.getDefault();
			display.syncExec(new Runnable() {

				public void run() {

					ErrorDialog.openError(
							display.getActiveShell(),
							"Invalid Upload Staging Directory",
							"The target staging directory '"
									+ serverConfig.getTargetDir()
									+ "' does not exist.  "
									+ "Please select a new staging directory. ",
							status, IStatus.ERROR);

					// Runs on the UI thread inside the same syncExec, so the user has picked a new
					// directory, or cancelled, before the check below runs again.
					ChangeUploadVersionDirectoryAction action = new ChangeUploadVersionDirectoryAction();
					action.setProject(getProject());
					action.run(null);
				}
			});

			// The directory is checked again after the user's choice; false is returned only when
			// it is still invalid.
			if (ConfigMgr.getDefault().validateUploadStagingDirectory(
					serverConfig) != null) {
				ServerPlugin.getLogger().log(Status.INFO,
						"Upload staging directory invalid. Build not possible.");
				return false;
			}
		}
		return true;
	}

	private boolean verifyAPIVersion() throws CoreException {

		// Reset on each call because the field outlives a build; without the reset, an earlier
		// refusal would block every later build.
		doDownload = true;
		if (ServerUtil.isNewerAPIAvailable(getProject(), serverConfig)) {

			Display display = Display.getDefault();
			display.syncExec(new Runnable() {

				public void run() {

					// Accepting starts the download action at once; the method then returns true
					// whether or not that download completed.
					doDownload = MessageDialog
							.openQuestion(
									display.getActiveShell(),
									"New Commerce Cloud Digital API Available",
									"UX Studio has detected that there is a new version of the Commerce Cloud Digital API "
											+ "available. You cannot upload changes to your server until you download the new version "
											+ "of "
											+ "the API.\n\n"
											+ "Do you want to download the new API now?");
					if (doDownload) {
						// run this on the UI thread
						DownloadServerAPIAction action = new DownloadServerAPIAction();
						action.setProject(getProject());
						action.run(null);
					}
				}
			});
		}

		// Reached only after the user declined a newer API, because doDownload is otherwise still
		// true.
		if (!doDownload) {
			Display display = Display.getDefault();
			display.syncExec(new Runnable() {

				public void run() {
					MessageDialog
							.openInformation(
									display.getActiveShell(),
									"New Commerce Cloud Digital API Available",
									"You must download the new Commerce Cloud Digital API before you can upload changes.");
				}
			});
		}

		return doDownload;
	}

	/**
	 * Verifies the password by checking through the ConfigMgr. If the password
	 * is not valid, then the user is given a dialog to enter it again, if they
	 * refuse, then the build should be stopped.
	 * 
	 * @return true if the build should continue, false if the build should be
	 *         stopped
	 */
	private boolean verifyPassword() {

		// The prompt runs on the UI thread; a CoreException from it is swallowed, and the outcome
		// is judged by the password that is stored afterwards.
		if (!ConfigMgr.isPasswordValid(serverConfig)) {
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					try {
						ConfigMgr.getDefault()
								.updatePasswordIfNecessary(serverConfig,
										getProject(),
										Display.getDefault(), BUILDER_ID);
					} catch (CoreException ce) {

					}
				}
			});
		}

		// Returns false for a null or empty password, which build treats as a reason to stop
		// without an error.
		String password = serverConfig.getPassword();
		if (password == null || password.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Verifies whether the server is active and auto-upload is enabled, and if
	 * the server is active, but auto-upload is not enabled, asks the user if
	 * they wish to enable auto-upload.
	 * 
	 * @return true if the build should go further, false if not. For example, if
	 *         the server is not active, no more build is needed.
	 */
	private boolean verifyActiveAndAutoUpload() {

		// A null config skips the prompt and falls through to return false.
		if (serverConfig != null) {
			doDebug("builder",
					"UploadBuilder: autoUpload: "
							+ serverConfig.isAutoUpload());
			doDebug("builder",
					"UploadBuilder: active server: "
							+ serverConfig.isActiveServer());

			boolean autoUpload = serverConfig.isAutoUpload();

			// if it's the active server but auto-upload is not enabled, ask if it should be
			if (serverConfig.isActiveServer() && !autoUpload) {

				Display display = Display.getDefault();
				display.syncExec(new Runnable() {
					public void run() {
						try {
							// Accepting saves the config with auto-upload on and refreshes the
							// decorators of the server project, so the check below then passes
							// within the same build.
							boolean result = MessageDialog
									.openQuestion(
											display.getActiveShell(),
											"Change Auto-Upload",
											"Your active Server does not have auto-upload enabled. Do you want to enable "
													+ "auto-upload so that changes can be uploaded to your active Server?");

							if (result) {
								try {
									serverConfig.setAutoUpload(true);
									ConfigMgr.getDefault().saveServerConfig(
											getProject(), serverConfig);

									ServerDecorator
											.updateListeners(new IProject[] { getProject() });
								} catch (CoreException ce) {
									BeehivePlugin.getLogger().log(
											"Error setting auto-upload value",
											ce);
								}
							}
						} catch (Throwable t) {
							BeehivePlugin.getLogger().log(
									"Error setting auto-upload value", t);
						}
					}
				});
			}
		}

		// if it's the active server and autoUpload is enabled, proceed
		if (serverConfig != null && serverConfig.isAutoUpload()
				&& serverConfig.isActiveServer()) {

			return true;
		}
		return false;
	}

	/**
	 * Does work for a full build
	 */
	protected void fullBuild(IProgressMonitor monitor, IServerConfig theserverConfig)
			throws CoreException {
		doDebug("builder", "UploadBuilder: fullBuild called");

		
		// Creating the client first means a bad configuration fails before anything is uploaded;
		// the wrapped CoreException reaches the error dialog in build.
		try {
			// We make an attempt to create the http client
			ConfigMgr.getDefault().getHttpClient(theserverConfig);
		} catch (Exception e) {
			throw ServerPlugin.createException("Error during full build", e);
		}

		// One unit of work is counted for each project, even a skipped one, so the total matches
		// the count passed to beginTask.
		IProject[] referencedProjects = getProject().getReferencedProjects();

		// upload each referenced project, or hand them all to the custom builder
		if (!isCustomBuilder(theserverConfig)) {
			for (int i = 0; i < referencedProjects.length; i++) {
				if (doProcessProject(referencedProjects[i])) {
					handleFullUpload(referencedProjects[i], ubMonitor,
							theserverConfig);
				}
				ubMonitor.worked(1);
			}
		} else {
			handleFullCustomBuild(referencedProjects, theserverConfig);
		}

		// Runs after every full pass and passes every project in the workspace, not only the
		// referenced ones, so OrphanDeleteProcessor can compare remote cartridges against all
		// local ones.
		new OrphanDeleteProcessor(ubMonitor, theserverConfig)
				.syncProjects(ResourcesPlugin.getWorkspace().getRoot()
						.getProjects());

	}

	private void initBuildDir(IProject iProject) throws CoreException {
		// Leaves customBuildDir unchanged unless a custom builder is configured.
		if (this.serverConfig == null || !isCustomBuilder(this.serverConfig)) {
			return;
		}
		customBuildDir = BuilderUtil.getCustomBuildDir(iProject);
		if (customBuildDir!= null) {
			if (!customBuildDir.exists()) {
				customBuildDir.mkdirs();
			} else {
				// An existing directory is deleted and made again, so files from an earlier run
				// cannot reach the custom builder or its upload.
				removeCustomBuildDir();
				customBuildDir.mkdirs();
			}
		}
		
	}

	private void removeCustomBuildDir() throws CoreException {
		if (customBuildDir != null && customBuildDir.exists()) {
			// DeletingFileVisitor walks the tree under the directory; an IOException becomes a
			// CoreException, which stops the build through its error dialog.
			java.nio.file.Path buildPath = Paths.get(customBuildDir.toURI());
			DeletingFileVisitor visitor = new DeletingFileVisitor();
			try {
				Files.walkFileTree(buildPath, visitor);
			} catch (IOException e) {
				throw ServerPlugin.createException("Could not initialize custom build directory: " + e.getMessage(), e);
			}
		}
	}

	private boolean doProcessProject(IProject iProject) throws CoreException {
		// Skips projects that are missing or closed, and any project that is itself a server
		// project.
		if (iProject.exists() && iProject.isAccessible()
				&& !iProject.hasNature("com.dralelor.studio.server.serverProjectNature")) {
			return true;
		}
		return false;
	}

	private void handleFullCustomBuild(IProject[] referencedProjects,
			IServerConfig theserverConfig) throws CoreException {
		try {			
			// Each processable project is written in full into the build directory and listed as a
			// full project in the manifest.
			List<IProject> fullProjects = new ArrayList<IProject>();
			for (int i = 0; i < referencedProjects.length; i++) {
				if (doProcessProject(referencedProjects[i])) {
					// write out the full project
					CustomBuilderFullVisitor cbFullVisitor = new CustomBuilderFullVisitor(ubMonitor, customBuildDir);
					referencedProjects[i].accept(cbFullVisitor);
					fullProjects.add(referencedProjects[i]);
				}
				ubMonitor.worked(1);
			}
			if (fullProjects.size() > 0) {
				// An empty delta list means the manifest names only full projects.
				Status status = callCustomBuilder(new ArrayList<IResourceDelta>(), fullProjects, theserverConfig);			
				if (status.isOK()) {
					// Uploads only when the custom builder returned an OK status; otherwise only a
					// message is added to the results.
					CustomBuilderUploader fuploader = new CustomBuilderUploader(theserverConfig, ubMonitor);
					fuploader.upload(customBuildDir, fullProjects, new ArrayList<IResourceDelta>());			
				} else {
					ubMonitor.subTask("");
					ubMonitor.subTask("Custom Builder terminated with error.");			
				}
			}
		} finally {
			// The scratch directory is deleted on every exit from this pass, including after a
			// failed custom builder run.
			removeCustomBuildDir();
		}
	}


	/**
	 * Logs at INFO only when the plugin's debug option for the key is on, for example "builder".
	 */
	public static void doDebug(String key, String msg) {
		if (ServerPlugin.getDefault().isDebugging(key)) {
			ServerPlugin.getLogger().log(Status.INFO, msg);
		}
	}

	/**
	 * Does work for an incremental build
	 */
	protected void incrementalBuild(IProgressMonitor monitor, IServerConfig theserverConfig)
			throws CoreException {
		doDebug("builder", "UploadBuilder: incremental build called");
		// Delta of the server project itself; it is used only for the .project check at the end.
		IResourceDelta rootDelta = getDelta(this.getProject());
		
		IProject[] referencedProjects = this.getProject()
				.getReferencedProjects();

		// A configured custom builder replaces the per-project uploads entirely.
		if (isCustomBuilder(theserverConfig)) {
			handleIncrementalCustomBuild(referencedProjects, theserverConfig);
		} else {
			handleIncrementalBuild(referencedProjects, theserverConfig);
		}

		// after all the normal upload operations for an incremental build, if
		// the .project file has changed, then we need
		// to ask the server for a list of all files. If any orphaned files
		// exist (exist on the server but NOT locally)
		// then ask the user whether to delete or keep them
		IResourceDelta dotProject = rootDelta.findMember(new Path(".project"));
		// Only a CHANGED .project triggers the orphan comparison in an incremental pass; a full
		// pass always runs it.
		if (dotProject != null && dotProject.getKind() == IResourceDelta.CHANGED) {
			ubMonitor.subTask("");
			ubMonitor.subTask("Comparing workspace and remote cartridges");
			new OrphanDeleteProcessor(ubMonitor, theserverConfig)
					.syncProjects(ResourcesPlugin.getWorkspace().getRoot()
							.getProjects());
		}
	}

	private void handleIncrementalBuild(IProject[] referencedProjects, IServerConfig theserverConfig) throws CoreException {
		for (int i = 0; i < referencedProjects.length; i++) {
			if (doProcessProject(referencedProjects[i])) {
				// A null delta means the platform has no history for this project, so the whole
				// project is uploaded.
				IResourceDelta delta = getDelta(referencedProjects[i]);
				// If the delta is null, it says that there is no
				// delta and then we do a full upload
				if (delta == null) {
					doDebug("builder", "UploadBuilder: incremental delta null");
					handleFullUpload(referencedProjects[i], ubMonitor,
							theserverConfig);
				}
				// Else, if the delta is not null, we use the delta visitor
				// which does checks what is added, changed or deleted
				else {
					doDebug("builder",
							"UploadBuilder: incremental delta NOT null");
					try {
						DeltaUploadVisitor deltaUploadVisitor = new DeltaUploadVisitor(
								ubMonitor, theserverConfig);
						// ResourceNotFoundException from the delta visitor falls back to a full
						// upload of the same project.
						delta.accept(deltaUploadVisitor);
					} catch (ResourceNotFoundException rnfe) {
						// Do a full upload
						handleFullUpload(referencedProjects[i], ubMonitor,
								theserverConfig);
					}
				}
			}

			// Counted for every project, including skipped ones, to match beginTask.
			ubMonitor.worked(1);
		}
	}

	private void handleIncrementalCustomBuild(IProject[] referencedProjects,
			IServerConfig theserverConfig) throws CoreException {
		try {			
			// Collects the affected children, which become operation and file entries in the
			// manifest; full projects become full entries.
			List<IResourceDelta> changedDeltas = new ArrayList<IResourceDelta>();
			List<IProject> fullProjects = new ArrayList<IProject>();
			for (int i = 0; i < referencedProjects.length; i++) {
				if (doProcessProject(referencedProjects[i])) {
					IResourceDelta delta = getDelta(referencedProjects[i]);
					doDebug("builder", "UploadBuilder: incremental delta "
							+ (delta == null ? "null" : "NOT null"));
					// A project without a delta is written whole and listed by name, just like in
					// the full custom pass.
					if (delta == null) {
						// write out the full project
						CustomBuilderFullVisitor cbFullVisitor = new CustomBuilderFullVisitor(ubMonitor, customBuildDir);
						referencedProjects[i].accept(cbFullVisitor);
						fullProjects.add(referencedProjects[i]);
					} else {
						changedDeltas.addAll(BuilderUtil
								.extractAffectedChildren(delta));
						// Else, if the delta is not null, we use the visitor
						// which does checks what is added, changed or deleted
						CustomBuilderDeltaVisitor cbDeltaVisitor = new CustomBuilderDeltaVisitor(
								ubMonitor, customBuildDir);
						// The delta visitor copies the changed resources into the build directory.
						delta.accept(cbDeltaVisitor);
					}
				}

				ubMonitor.worked(1);
			}
			// Nothing collected means the custom builder is not launched and nothing is uploaded.
			if (changedDeltas.size() <= 0 && fullProjects.size() <= 0) {
				ubMonitor.subTask("No changes detected.");
				ubMonitor.subTask("No files uploaded.");
			} else {
				// Runs the builder over the collected changes, and uploads the build directory
				// only when its status is OK.
				Status status = callCustomBuilder(changedDeltas, fullProjects,
						theserverConfig);
				if (status.isOK()) {
					CustomBuilderUploader fuploader = new CustomBuilderUploader(
							theserverConfig, ubMonitor);
					fuploader.upload(customBuildDir, fullProjects, changedDeltas);
				} else {
					ubMonitor.subTask("");
					ubMonitor
							.subTask("Custom Builder terminated with error.");
				}
			}
		} finally {
			// Deletes the scratch directory however the pass ends.
			removeCustomBuildDir();
		}
	}

	private String getKind(IResourceDelta delta) {
		// Maps the delta kind to the operation name written to the manifest; any other kind yields
		// an empty string.
		String kindString = "";
		switch (delta.getKind()) {
		case IResourceDelta.ADDED:
			kindString = "added";
			break;
		case IResourceDelta.REMOVED:
			kindString = "removed";
			break;
		case IResourceDelta.CHANGED:
			kindString = "changed";
			break;
		}
		return kindString;
	}

	private boolean isCustomBuilder(IServerConfig configuration) {
		// A custom builder counts as configured when its name is non-null and non-empty.
		String customBuilder = configuration.getCustomBuilder();
		return customBuilder != null && !customBuilder.isEmpty();
	}

	/**
	 * Returns all Ant Script run configurations except the API helper
	 * scripts, followed by all external program run configurations.
	 */
	public static List<ILaunchConfiguration> getRunConfigurations() throws CoreException {

    	// Ant configurations come first, then external program configurations.
    	List<ILaunchConfiguration> configs = new ArrayList<ILaunchConfiguration>();

        final ILaunchManager launchManager= DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType antType= launchManager.getLaunchConfigurationType( ORG_ECLIPSE_ANT_ANT_LAUNCH_CONFIGURATION_TYPE );
        ILaunchConfiguration[] existingAntLaunchConfigs= launchManager.getLaunchConfigurations(antType);
        for (ILaunchConfiguration configuration : existingAntLaunchConfigs) {
			String confname = configuration.getName();
			// Excluded by name prefix, so a configuration whose name only starts with one of these
			// names is dropped as well.
			if ((!confname.startsWith("delete-api.xml")) &&
				(!confname.startsWith("unzip-api-file.xml")) &&
				(!confname.startsWith("javadoc-ws-api.xml"))) {
				configs.add(configuration);
			}			
		}

        ILaunchConfigurationType externalToolType= launchManager.getLaunchConfigurationType(ORG_ECLIPSE_UI_EXTERNALTOOLS_PROGRAM_LAUNCH_CONFIGURATION_TYPE);
        ILaunchConfiguration[] existingEtConfigs= launchManager.getLaunchConfigurations(externalToolType);
        // External program configurations are added without any filter.
        for (ILaunchConfiguration eclipseRunConfig : existingEtConfigs) {
        	configs.add(eclipseRunConfig);
		}

        return configs;
        
	}

	@SuppressWarnings("rawtypes")
	private Status callCustomBuilder(List<IResourceDelta> changedDeltas, List<IProject> fullProjects, IServerConfig theserverConfig) throws CoreException {
		ubMonitor.subTask("Calling custom builder '"
				+ theserverConfig.getCustomBuilder() + "'");
		// The manifest lives inside the build directory it describes.
		File manifestFile = new File(customBuildDir, "manifest.json");
		FileWriter fw = null;
		try {
			JsonObject metadata = new JsonObject();
			metadata.addProperty("version", "1.0.0");
			metadata.addProperty("buildDir", customBuildDir.getAbsolutePath());
			JsonArray resources = new JsonArray();
			for (IResourceDelta iResourceDelta : changedDeltas) {				
				String fileRelPath = iResourceDelta.getResource()
						.getProjectRelativePath().toOSString();
				JsonObject deltaOp = new JsonObject();
				deltaOp.addProperty("operation", getKind(iResourceDelta));
				JsonObject fileResource = new JsonObject();
				fileResource.addProperty("file", fileRelPath);
				resources.add(deltaOp);
				resources.add(fileResource);
			}
			for (IProject iProject : fullProjects) {
				JsonObject fullPrj = new JsonObject();
				fullPrj.addProperty("full", iProject.getName());
				resources.add(fullPrj);
			}
			metadata.add("resources", resources);
	
			String jsonString = metadata.toString();
	
			// The manifest is written in one piece from the serialized Gson object; any failure
			// becomes a CoreException.
			fw = new FileWriter(manifestFile);
			fw.write(jsonString);		
		} catch(Exception e) {
			throw ServerPlugin.createException("Error while writing custom build file manifest", e);
		} finally {
			try {
				fw.flush();
			} catch (Throwable ignore) {
			}
			try {
				fw.close();
			} catch (Throwable ignore) {
			}			
		}

		// Runs only after the writer has been flushed and closed, so the launched program sees the
		// complete manifest.
		return runCustomLaunchConfiguration(theserverConfig);
	}

	private Status runCustomLaunchConfiguration(IServerConfig theServerConfig) {
		ILaunchManager launchManager = null;
		CustomBuilderLaunchListener cbll = null;
	    Status errorStatus = null;
		try {
			String customBuilderType = theServerConfig.getCustomBuilderType();
			// With no stored type, or no configuration of that type whose name equals the custom
			// builder name, nothing is launched and the OK status is returned.
			if (customBuilderType != null) {
				final ILaunchManager lm = DebugPlugin.getDefault().getLaunchManager();
				ILaunchConfigurationType externalToolType = lm
						.getLaunchConfigurationType(customBuilderType);
				ILaunchConfiguration[] existingEtConfigs = lm
						.getLaunchConfigurations(externalToolType);
				ILaunchConfiguration customBuildLaunchConfig = null;
				for (ILaunchConfiguration ctlc : existingEtConfigs) {
					if (ctlc.getName().equals(theServerConfig.getCustomBuilder())) {
						customBuildLaunchConfig = ctlc;
						break;
					}
				}
				if (customBuildLaunchConfig != null) {
					launchManager = DebugPlugin.getDefault().getLaunchManager();
					// The listener captures the error output of the launched process; it is
					// removed in the finally block.
					cbll = new CustomBuilderLaunchListener();
					launchManager.addLaunchListener(cbll);
					ILaunchConfigurationWorkingCopy wc = null;
					// Changes are made on a copy, so the user's saved configuration is not
					// altered.
					wc = customBuildLaunchConfig.copy(CUSTOM_BUILDER);
					wc.setAttribute(ORG_ECLIPSE_DEBUG_CORE_ATTR_REFRESH_SCOPE,
							(String) null);
					// Adds DW_BUILD_DIR, set to the absolute build directory, to the environment
					// map read from the working copy; an empty map is first stored back as the
					// attribute.
					Object envVars = wc.getAttribute(
							ORG_ECLIPSE_DEBUG_CORE_ENVIRONMENT_VARIABLES,
							new HashMap<String, String>());
					if (envVars == null) {
						envVars = new HashMap<String, String>();
					}
					if (envVars instanceof Map) {
						if (((Map) envVars).size() == 0) {
							wc.setAttribute(
									ORG_ECLIPSE_DEBUG_CORE_ENVIRONMENT_VARIABLES,
									(Map) envVars);
						}
						((Map) envVars).put(DW_BUILD_DIR,
								customBuildDir.getAbsolutePath());
					}
					Object toolArgs = wc
							.getAttribute(
									ORG_ECLIPSE_UI_EXTERNALTOOLS_ATTR_TOOL_ARGUMENTS,
									"");
					// Only the first occurrence is replaced. For example, with the arguments -d
					// ${env_var:DW_BUILD_DIR} -v and the directory /tmp/my build, the result is -d
					// "/tmp/my build" -v.
					if (toolArgs instanceof String) {
						String toolArgString = (String) toolArgs;
						if (toolArgString
								.contains(ENV_VAR_DW_BUILD_DIR)) {
							int indexOfEVP = toolArgString
									.indexOf(ENV_VAR_DW_BUILD_DIR);
							String toolArgString1 = toolArgString.substring(0,
									indexOfEVP);
							String evpval = customBuildDir.getAbsolutePath();
							if (evpval.contains(" ")) {
								evpval = "\"" + evpval + "\"";
							}
							String toolArgString2 = toolArgString
									.substring(indexOfEVP
											+ ENV_VAR_DW_BUILD_DIR.length());
							toolArgString = toolArgString1
									+ evpval
									+ toolArgString2;
							wc.setAttribute(
									ORG_ECLIPSE_UI_EXTERNALTOOLS_ATTR_TOOL_ARGUMENTS,
									toolArgString);
						}
					}
					// The timeout is in seconds and is passed on to monitorLaunch.
					int timeout = theServerConfig
							.getCustomBuilderTimeout();
					ILaunch alc = wc.launch("run", new NullProgressMonitor());
					int exitValue = monitorLaunch(alc, timeout, theServerConfig.getCustomBuilder());
					// A non-zero exit value is thrown, caught below and turned into an error
					// status.
					if (exitValue != 0) {
						throw new RuntimeException(
								"The external program '"
										+ customBuildLaunchConfig.getName()
										+ "' terminated with an error exit value of '"
										+ exitValue + "'.");
					}
					// Any non-blank error output also counts as a failure, even when the exit
					// value is zero.
					String str = cbll.getErrorStreamContents();
					if (str.trim().length() > 0) {
						throw new RuntimeException(
								"The external program '"
										+ customBuildLaunchConfig.getName()
										+ "' reported errors: "	+ str);
					}
				}
			}
		} catch (Throwable t) {
			// Every failure, including a timeout from monitorLaunch, shows one dialog and returns
			// an ERROR status, so the callers skip the upload.
			String message = t.getMessage();
			final Display display = Display.getDefault();
			final Status status = new Status(IStatus.ERROR, ServerPlugin
					.getDefault().getBundle().getSymbolicName(), message);
			display.syncExec(new Runnable() {

				public void run() {

					ErrorDialog.openError(display.getActiveShell(),
							"Custom Build Error",
							"An error occurred while running the Custom Builder.",
							status, IStatus.ERROR);
				}
			});
			errorStatus = status;
		} finally {
			try {
				launchManager.removeLaunchListener(cbll);
			} catch (Throwable t) {
			}
		}
		// OK is returned only when nothing was thrown, including the case where no matching
		// configuration was found.
		if (errorStatus != null) {
			return errorStatus;
		}
		return new Status(IStatus.OK, ServerPlugin.getDefault()
				.getBundle().getSymbolicName(), "");
	}

	private int monitorLaunch( ILaunch theLaunch, int timeout_seconds, String builderName ) throws DebugException
	{
		// Waits for the processes one after another, and returns the exit value of the last
		// process that was waited on.
		IProcess[] processes = theLaunch.getProcesses();
		int exitValue = 0;
		// For example, a 30 second timeout gives 30000 ms. The time is measured from one start for
		// all processes together, not separately for each process.
		final long timeout_seconds_in_millis = new Long(timeout_seconds * 1000L);
		long elapsed_time_millis = 0;
		final long started_at = System.currentTimeMillis();
		boolean terminated = false;
		for (IProcess iProcess : processes) {
			while (!iProcess.isTerminated()) {
				try {
					// Polls every 200 ms; an interrupt stops the wait for the current process.
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					break;
				}
				elapsed_time_millis = System.currentTimeMillis() - started_at;
				if (elapsed_time_millis >= timeout_seconds_in_millis) {
					// At the timeout the process is terminated, the remaining processes are not
					// waited on, and the exception below is thrown.
					iProcess.terminate();
					terminated = true;
					break;			
				}
			}
			if (terminated) {
				break;
			} else {
				exitValue = iProcess.getExitValue();
			}
		}
		if (terminated) {			
			throw new RuntimeException("The Custom Builder external program '"+builderName+"' exceeded the timeout value of " + timeout_seconds +" seconds." );
		}
		return exitValue;
	}

	public void handleFullUpload(final IProject project,
			final IProgressMonitor monitor, final IServerConfig serverConfig)
			throws CoreException {

		// The clean flag that was set by clean selects FullBuildUploader for this build.
		if(this.cleanBuildRequested) {
			new FullBuildUploader(serverConfig).upload(project, monitor);
		} else {
			final FullUploadVisitor visitor = new FullUploadVisitor(monitor,
					serverConfig);

			// The visitor is first given the project, then walks it, then deletes remote files it
			// did not visit.
			visitor.initWithProject(project);
			try {
				project.accept(visitor);
				visitor.deleteRemoteOrphans();
			} catch (final ResourceNotFoundException rnfe) {

				Display display = Display.getDefault();
				// asyncExec lets the build go on to the next project without waiting for the user
				// to close the dialog.
				display.asyncExec(new Runnable() {

					public void run() {
						IStatus status = new Status(
								IStatus.ERROR,
								ServerPlugin.getDefault().getBundle()
										.getSymbolicName(),
								1,
								"One or more of your Cartridges are not synchronized with the file system. "
										+ "Please refresh all of your Cartridges.",
								rnfe);

						ErrorDialog.openError(display.getActiveShell(),
								"Resource Not Found",
								"Could not upload files to the server.",
								status, IStatus.ERROR);
					}
				});
			}
		}
	}

	/**
	 * Reports build results at the end of the build based on users preferences
	 */
	public void reportBuildResults(UploadBuilderMonitor monitor,
			final boolean fullBuild) {

		if (monitor == null) {
			return;
		}

		final List<String> subTaskList = monitor.getSubTaskList();

		// An empty list gets default messages, so the dialog always has something to show.
		if (subTaskList == null || subTaskList.isEmpty()) {
			subTaskList.add("No changes detected.");
			subTaskList.add("No files uploaded.");
		}

		// if the user has messages set to never show, then just return
		final String showMessagesOption = BeehiveOptions.getString("com.dralelor.studio.options.show.buid.messages");
		// A null option shows the dialog; "always" shows it; "full" shows it only after a
		// FULL_BUILD kind; any other value returns. For example, "full" with an incremental build
		// shows nothing.
		if (showMessagesOption != null && !showMessagesOption.equals("always")
				&& !(showMessagesOption.equals("full") && fullBuild)) {
			return;
		}

		final Display display = Display.getDefault();

		// The dialog opens asynchronously, so the build thread does not wait for it.
		display.asyncExec(new Runnable() {

			public void run() {
				BuildResultsDialog dialog = new BuildResultsDialog(
						BeehivePlugin.getActiveWorkbenchShell(), subTaskList,
						showMessagesOption);

				// After OK, the chosen option is written only when it differs from the option that
				// was read above.
				if (dialog.open() == Window.OK) {
					String result = dialog.getShowResultsOption();

					// rewrite prefs ONLY if changed
					if (showMessagesOption == null || !showMessagesOption.equals(result)) {
						BeehiveOptions.setValue(
								"com.dralelor.studio.options.show.buid.messages", result);
					}

				}
			}
		});
	}
}
