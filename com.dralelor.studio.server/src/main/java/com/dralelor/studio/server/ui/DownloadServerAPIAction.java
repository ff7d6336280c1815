package com.dralelor.studio.server.ui;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.server.BeehiveServerScopeManager;
import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.util.WebDavUtil;
import com.dralelor.studio.util.AntHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Download Server API Action.
 */
public class DownloadServerAPIAction extends ServerProjectAction
{
	/**
	 * When true, the newer-version check and the "same version" confirmation are both skipped.
	 */
	private boolean isNew = false;

	/**
	 * Sets whether the download file is new. If it is not a new download then a newer API must be available or the user
	 * is prompted before downloading the API server.
	 * 
	 * @param isNew
	 *        <code>true</code> if the download file is new; <code>false</code> otherwise.
	 */
	public void setIsNew(boolean isNew)
	{
		this.isNew = isNew;
	}

	/**
	 * Returns whether the download file is new.
	 * 
	 * @return <code>true</code> if the download file is new; <code>false</code> otherwise.
	 */
	public boolean getIsNew()
	{
		return isNew;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.server.ui.ServerProjectAction#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// Does nothing when no project is set.
		if (project != null)
		{
			downloadMockServer(project);
		}
	}

	/**
	 * Downloads the server API from the Digital Server on a background job.
	 * <p>
	 * Before a download occurs several checks are done to see whether the server API data can be updated from the
	 * Digital Server:
	 * <ul>
	 * <li>Is there a valid connection to the server?</li>
	 * <li>Is the server API the latest version available?</li>
	 * </ul>
	 * <p>
	 * If the above checks fail the user is notified accordingly.
	 * 
	 * @param project
	 *        The Digital Server project
	 */
	private void downloadMockServer(IProject project)
	{
		final IServerConfig serverConfig;

		// make sure we have a connection configuration
		try
		{
			serverConfig = ConfigMgr.getDefault().getServerConfig(project);
		}
		catch (CoreException e1)
		{
			ErrorDialog.openError(Display.getDefault().getActiveShell(), "Remote Server Configuration",
				"The server configuration could not be loaded. ", e1.getStatus(),
				IStatus.ERROR);

			return;
		}

		// After the error, a fresh configuration dialog is queued with asyncExec, so it opens once
		// this handler has returned.
		if (serverConfig == null)
		{
			ErrorDialog.openError(Display.getDefault().getActiveShell(), "Server Connection Invalid",
				"The server configuration is not invalid.",
				new Status(IStatus.ERROR, "com.dralelor.studio.server",
					"Could not load server configuration"), IStatus.ERROR);

			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					ConfigMgr.showUpdateServerConfigurationDialog(ConfigMgr.getDefault().createServerConfig(), project,
						Display.getDefault(), "DownloadServerAPI");
				}
			});

			return;
		}

		final IServerConfig finalServerConfig = serverConfig;
		// A one-element array lets the syncExec runnable hand back its result. It stays null when
		// the password was already valid or the prompt threw.
		final Boolean[] update = new Boolean[1];

		// Verify there is a password before using the credentials to download the Digital API
		if (!ConfigMgr.isPasswordValid(serverConfig))
		{
			// syncExec blocks until the prompt finishes, so update[0] is final before it is
			// checked below.
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					try
					{
						boolean passwordOK = ConfigMgr.getDefault().updatePasswordIfNecessary(finalServerConfig,
							ConfigMgr.getDefault().getProject(finalServerConfig), Display.getDefault(), "download api");

						update[0] = new Boolean(passwordOK);
					}
					catch (CoreException e)
					{
					}
				}
			});
		}

		// Only an explicit false stops here. A null value carries on to the connection check.
		if (update[0] != null && !update[0])
		{
			// the user didn't enter password
			return;
		}

		// check the connection
		Status error = ConfigMgr.getDefault().validateConnection(serverConfig);

		if (error != null)
		{
			ErrorDialog.openError(Display.getDefault().getActiveShell(), "Server Connection Invalid",
				"The server connection is invalid and did result in errors.", error, IStatus.ERROR);

			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					ConfigMgr.showUpdateServerConfigurationDialog(finalServerConfig, project, Display.getDefault(),
						"DownloadServerAPI");
				}
			});

			return;
		}

		// The properties are copied into a final variable so the background job can capture them.
		final Properties mockProps;
		Properties remoteServerProperties = null;

		// try to get the properties from the server
		try
		{
			remoteServerProperties = ServerUtil.downloadMockProperties(serverConfig);
		}
		catch (CoreException e)
		{
			ErrorDialog.openError(Display.getDefault().getActiveShell(), "Digital Server Properties",
				"The Digital Server properties couldn't be loaded. Please verify your connection settings.",
				e.getStatus(), IStatus.ERROR);

			return;
		}

		mockProps = remoteServerProperties;

		// check if there is a newer version available
		boolean newerAvailable = false;
		boolean doNotAskUserAgainForDownload = false;

		if (getIsNew())
		{
			doNotAskUserAgainForDownload = true;
		}
		else
		{
			newerAvailable = ServerUtil.isNewerAPIAvailable(project, serverConfig, mockProps);
		}

		// Confirmation is asked only for a non-new download whose server version is not newer.
		// Declining aborts before any files are touched.
		if (!doNotAskUserAgainForDownload && !newerAvailable)
		{
			// now ask the user if he really wants to overwrite the api
			if (!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Confirm Digital API Download",
				"The version of the API that you have is the same as the version on the server. "
					+ "Do you really want to download the server API?"))
			{
				return;
			}
		}

		boolean validStudioVersion = false;

		Properties studioProperties = ServerUtil.getServerVersionProperties();
		String serverApiVersion = studioProperties.getProperty("server.api.version",
			"#missing studio version number#");
		// server.api.version is a comma-separated list of accepted prefixes. For example,
		// "16.1,16.2" accepts server version "16.2.3" through startsWith. A missing property
		// leaves the placeholder as the single prefix.
		String[] serverApiVersions = serverApiVersion.split(",");
		String serverVersion = mockProps.getProperty("dralelor-mock.version",
			"#missing server version number#");
		String studioVersion = mockProps.getProperty("server.studio.version");
		String uxStudioVersion = studioProperties.getProperty("studio.version");

		// do validation of supported versions
		// we look at the plugin version first and only if those are missing we allow the download
		// of the server API
		if (uxStudioVersion == null || studioVersion == null)
		{
			for (int i = 0; i < serverApiVersions.length; i++)
			{
				if (serverVersion.startsWith(serverApiVersions[i]))
				{
					validStudioVersion = true;
					break;
				}
			}

			if (validStudioVersion)
			{
				// quick check to warn the user when downloading the api, maybe that will lead him to
				// deploy the correct version if offered by the provider
				if (uxStudioVersion != null && studioVersion == null)
				{
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Validate Digital API Version",
						"Altough version " + uxStudioVersion + " of UX Studio can connect "
						+ "to your server version " + serverVersion
						+ ", Salesforce Commerce Cloud cannot guarentee that "
						+ "all UX Studio features will operate properly. Please use a version of Studio UX "
						+ "that is appropriate for your server.");
				}
			}
		}
		else
		{
			// we use the plugin version to check against a possible higher server side version number
			validStudioVersion = ServerUtil.isSupportedStudioVersion(uxStudioVersion, studioVersion);

			if (!validStudioVersion)
			{
				// The shown version drops the last dot-separated segment, so "4.2.1.qualifier"
				// appears as "4.2.1".
				ErrorDialog.openError(
					Display.getDefault().getActiveShell(),
					"Validate Server API Version",
					"The Digital Server does not support this version of UX Studio. Please update your UX Studio to match the server API version.",
					new Status(IStatus.ERROR, ServerPlugin.getDefault().getBundle().getSymbolicName(), 0,
						"The server requires at least version '" + studioVersion + "' of UX Studio. "
							+ "You are using version '"
							+ uxStudioVersion.substring(0, uxStudioVersion.lastIndexOf(".")) + "' of UX Studio.", null));
				return;
			}
		}

		// do main validation to be compliant with prior versions
		if (!validStudioVersion)
		{
			// invalid server version
			ErrorDialog.openError(
				Display.getDefault().getActiveShell(),
				"Validate Server API Version",
				"The Digital Server API is a different version than the version supported by this UX Studio. Please update your UX Studio to match the server API version.",
				new Status(IStatus.ERROR, ServerPlugin.getDefault().getBundle().getSymbolicName(), 0,
					"The UX Studio you are using supports only versions '" + serverApiVersion
						+ "' of the server API. The server you are connecting provides version '" + serverVersion
						+ "'. ", null));
			return;
		}

		// Resolved on the calling thread and declared final so the job can capture them.
		final File apiDir = ServerUtil.getAPIDir(project);
		final File apiDirOld = ServerUtil.getOldAPIDir(project);
		final File propFile = ServerUtil.getAPIPropFile(project);

		// Runs in the background in this order: replace the API files, save the properties, reload
		// cartridges, then enable auto upload. Any CoreException returns its status and skips the
		// remaining steps, so auto upload is enabled only after everything before it succeeded.
		Job downloadJob = new Job("Digital API Download")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					monitor.subTask("Downloading and unpacking Digital API file ...");
					downloadMockServer(apiDir, apiDirOld, serverConfig, mockProps, monitor);

					monitor.subTask("Saving remote properties ...");
					ServerUtil.saveMockProperties(mockProps, propFile);

					monitor.subTask("Initializing cartridges ...");
					BeehiveServer.getInstance().initialize();
					CartridgeManager.getInstance().resetLoading();
					CartridgeManager.getInstance().loadCartridges(monitor);

					// if the api download was successful we enable auto upload
					serverConfig.setAutoUpload(true);
					ConfigMgr.getDefault().saveServerConfig(project, serverConfig);

					ServerUtil.serverUpdated(project);
					CartridgeManager.getInstance().reloadRegisteredCartridges(new NullProgressMonitor());
					BeehiveServerScopeManager.getInstance().fireBeehiveScopeChanged();
				}
				catch (CoreException e)
				{
					return e.getStatus();
				}

				return Status.OK_STATUS;
			}
		};

		downloadJob.schedule();
	}

	/**
	 * Deletes the Digital API files from the Digital Server API directory.
	 * 
	 * @param apiDir
	 *        The Digital Server API directory whose files are to be deleted.
	 * @param oldApiDir
	 *        The Digital Server API backup directory whose files are to be deleted.
	 * @param monitor
	 *        Progress monitor to use while deleting the files.
	 * @throws CoreException
	 *         If an error occurs while deleting the files.
	 */
	private void deleteApiDir(File apiDir, File oldApiDir, IProgressMonitor monitor) throws CoreException
	{
		try
		{
			URL scriptUrl = FileLocator.toFileURL(ServerPlugin.getDefault().getBundle()
				.getEntry("/data/delete-api-dir.xml"));

			File buildFile = new File(scriptUrl.getPath());

			AntHelper antHelper = new AntHelper(buildFile);

			// properties passed to ant
			Properties userProperties = new Properties();

			// directories to delete
			userProperties.setProperty("oldServerApiDirectory", oldApiDir.getAbsolutePath());
			userProperties.setProperty("serverApiDirectory", apiDir.getAbsolutePath());

			antHelper.setUserProperties(userProperties);

			// add tool arguments
			antHelper.setToolArguments("-v");

			ILaunch launch = antHelper.execute(monitor);

			// A launch still running when execute returns is terminated.
			if (!launch.isTerminated())
			{
				launch.terminate();
			}
		}
		catch (IOException e)
		{
			throw ServerPlugin.createException(
				"Error while downloading Digital API." + e, e);
		}
	}

	/**
	 * Unzips the Digital API zip file to the Digital Server API directory.
	 * 
	 * @param apiDir
	 *        The Digital Server API directory to contain the unzipped API files.
	 * @param archiveFile
	 *        The Digital API zip file to unzip.
	 * @param monitor
	 *        Progress monitor to use while unzipping the file.
	 * @throws CoreException
	 *         If an error occurs while unzipping the file.
	 */
	private void unzipApiArtifact(File apiDir, File archiveFile, IProgressMonitor monitor) throws CoreException
	{
		try
		{
			URL scriptUrl = FileLocator.toFileURL(ServerPlugin.getDefault().getBundle()
				.getEntry("/data/unzip-api-file.xml"));

			File buildFile = new File(scriptUrl.getPath());

			AntHelper antHelper = new AntHelper(buildFile);

			// properties passed to ant
			Properties userProperties = new Properties();

			// set path to archived server directory
			userProperties.setProperty("tempArchive", archiveFile.getAbsolutePath());

			// set target directory for extracted webdav directory
			userProperties.setProperty("serverApiDirectory", apiDir.getAbsolutePath());

			antHelper.setUserProperties(userProperties);

			// add tool arguments
			antHelper.setToolArguments("-v");

			ILaunch launch = antHelper.execute(monitor);

			// A launch still running when execute returns is terminated.
			if (!launch.isTerminated())
			{
				launch.terminate();
			}
		}
		catch (IOException e)
		{
			throw ServerPlugin.createException(
				"Error while downloading Digital API." + e, e);
		}
	}

	/**
	 * Downloads the Digital API zip file from the Digital Server and copies the files to the Digital Server API
	 * directory.
	 * 
	 * @param apiDir
	 *        The Digital Server API directory to contain the downloaded API files.
	 * @param oldApiDir
	 *        The Digital Server old API backup directory, deleted before the download.
	 * @param serverConfig
	 *        The Digital Server connection configuration used to download the API archive.
	 * @param mockProps
	 *        The Digital Server Mock Properties to use when downloading the API files.
	 * @param monitor
	 *        Progress monitor to use while downloading the Digital API zip file.
	 * @throws CoreException
	 *         If an error occurs while downloading the Digital API zip file.
	 */
	private void downloadMockServer(File apiDir, File oldApiDir, IServerConfig serverConfig, Properties mockProps,
		IProgressMonitor monitor) throws CoreException
	{
		File temp = null;

		try
		{
			// delete directories
			deleteApiDir(apiDir, oldApiDir, monitor);

			temp = WebDavUtil.downloadApiArtifact(serverConfig,
				mockProps.getProperty("dralelor-mock.archive"));
			unzipApiArtifact(apiDir, temp, monitor);
		}
		finally
		{
			// The temporary archive is removed whether unzipping succeeded or threw. It is null
			// when the download itself threw.
			if (temp != null)
			{
				temp.delete();
			}
		}
	}
}
