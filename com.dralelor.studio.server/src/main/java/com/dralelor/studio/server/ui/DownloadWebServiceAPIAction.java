/*
 * Lets the user fetch a web service API archive for a server project, unpack it and build its
 * JavaDoc, then reports the outcome. `run` calls `downloadWebServiceAPI`, which asks for a WSDL
 * and a target folder in a dialog, prepares `<folder>/<wsdl base name>` and downloads the zip on
 * the calling thread. A background `Job` then runs an Ant script that unpacks the zip and
 * generates JavaDoc. A job listener checks the job status and `jdoc/index.html`, then shows the
 * result on the display thread and can open the JavaDoc in a browser.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.ui.WSAPIDialog;
import com.dralelor.studio.serversupport.util.WebDavUtil;
import com.dralelor.studio.util.AntHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.Stack;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

public class DownloadWebServiceAPIAction extends ServerProjectAction {

	/**
	 * Nothing happens without a selected project; any exception from the download steps ends up as
	 * an error dialog showing its message.
	 */
	@Override
	public void run(IAction action) {
		if (project != null) {
			try {
				downloadWebServiceAPI(project);
			} catch (Exception e) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error Downloading Digital API", e.getMessage());

			}
		}
	}

	private void downloadWebServiceAPI(final IProject project) throws Exception {
		// A null config from `validate` ends the action quietly, before any dialog is shown.
		IServerConfig config = validate();
		if (config == null)
			return;

		final WSAPIDialog dialog = new WSAPIDialog(BeehivePlugin.getActiveWorkbenchShell(), project);

		if (dialog.open() != IDialogConstants.OK_ID) {
			return;
		}

		final IPath wsdlFileLoc = dialog.getWsdlFileLocation();
		final File apiFileLoc = dialog.getAPIFileLocation();
		// Captured as a final value so the job listener can read it after this method has
		// returned.
		final Boolean doOpen = new Boolean(dialog.isOpenInBrowser());

		final String wsdlName = wsdlFileLoc.lastSegment();
		// `lastIndexOf` keeps everything before the last dot, e.g. "orders.wsdl" gives "orders"
		// and a target of `<apiFileLoc>/orders`. A name with no dot makes `substring(0, -1)`
		// throw, which `run` reports as an error.
		final String baseName = wsdlName.substring(0, wsdlName.lastIndexOf("."));
		final File targetDir = new File(apiFileLoc, baseName);
		String apiFileName = getAPIFileName(wsdlFileLoc);
		final File targetZipFile = new File(targetDir, apiFileName);
		final File srcDir = new File(targetDir, "src");
		final File targetJdocFile = new File(targetDir, "jdoc");
		// Remembered so a failed download removes the target directory only when this call created
		// it.
		boolean exists = targetDir.exists();

		if (exists) {
			initTargetDir(targetDir, targetZipFile, srcDir, targetJdocFile);
		} else {
			targetDir.mkdirs();
		}

		try {
			// The zip download runs on the calling thread, before any job exists. Its exception is
			// rethrown after cleanup, so the job is never scheduled.
			WebDavUtil.getWSDLAPIZip(config, wsdlFileLoc, targetZipFile);

		} catch (Exception e) {
			if (!exists) {
				try	{
					deleteDir(targetDir);
				} catch(Throwable t) {
				}				
			}

			throw e;
		}

		Job job = new Job("Web Service API Download") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.subTask("Downloading and unpacking Web Service API...");
					runJavaDoc(wsdlFileLoc, apiFileLoc, targetZipFile, monitor);

				} catch (CoreException e) {
					// The error status becomes the job result, which the listener below treats as
					// a failure.
					return e.getStatus();
				}

				return Status.OK_STATUS;
			}		
		};

		job.addJobChangeListener(new IJobChangeListener() {

			@Override
			public void done(IJobChangeEvent event) {
				try {
					IStatus result = event.getResult();
					// Success needs both an OK job result and a generated `jdoc/index.html`. Ant
					// can finish with an OK status and still produce no JavaDoc.
					boolean jdocIndexExists = new File(targetJdocFile, "index.html").exists();

					if (result != null && result.isOK() && jdocIndexExists) {
						// `done` runs on the job's thread, so dialogs and the browser must be
						// created through `syncExec` on the display thread.
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {
								try {
									MessageDialog.openInformation(
											BeehivePlugin.getActiveWorkbenchShell(),
											"Web Service API Downloaded",
											"The Web Service API has been downloaded to '"
											+ targetDir.getAbsolutePath() + "'");

									if (doOpen) {
										File jdocDir = new File(targetDir, "jdoc");
										File indexFile = new File(jdocDir, "index.html");

										IWebBrowser browser = PlatformUI.getWorkbench()
												.getBrowserSupport().createBrowser("Web Service API");
										browser.openURL(indexFile.toURI().toURL());
									}
								} catch(Throwable t) {
									// ignore
								}
							}
						});						
					} else {						
						// Reached when the result is null, not OK, or the index file is missing.
						// The message assumes the zip itself arrived, since the download finished
						// before the job started.
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {
								try {
									MessageDialog.openError(
											BeehivePlugin.getActiveWorkbenchShell(),
											"Web Service API Download Error",
											"The Web Service API has been downloaded to '"
											+ targetDir.getAbsolutePath() + "', "
											+ "but an error occurred while generating JavaDoc for the API.");
								} catch(Throwable t) {
									// ignore
								}
							}
						});
					}
				} catch(Throwable t) {
					// ignore
				}
			}

			@Override
			public void aboutToRun(IJobChangeEvent event) {
			}

			@Override
			public void awake(IJobChangeEvent event) {
			}

			@Override
			public void running(IJobChangeEvent event) {
			}

			@Override
			public void scheduled(IJobChangeEvent event) {
			}

			@Override
			public void sleeping(IJobChangeEvent event) {
			}
		});

		// The method returns at once; all further feedback comes from the listener.
		job.schedule();

	}

	/**
	 * Removes only the old zip and the `src` and `jdoc` folders, so other files in an existing
	 * target directory are kept.
	 */
	private void initTargetDir(File target, File zipFile, File srcDir, File jdocDir) {
		if (zipFile.exists()) {
			zipFile.delete();
		}
		if (srcDir.exists()) {
			deleteDir(srcDir);
		}
		if (jdocDir.exists()) {
			deleteDir(jdocDir);		
		}
	}	

	/**
	 * Deletes a tree depth-first without recursion. A directory stays on the stack while its
	 * children are pushed above it, and is deleted once a later pass finds it empty.
	 */
	private void deleteDir(File dir) {
		Stack<File> deleteStack = new Stack<File>();
		deleteStack.push(dir);

		while (!deleteStack.isEmpty()) {
			if (deleteStack.lastElement().isDirectory()) {
				File[] list = deleteStack.lastElement().listFiles();
				if (list.length > 0) {
					for (File file : list) {
						deleteStack.push(file);
					}
				} else if (!deleteStack.pop().delete()) {
					// The first file or directory that cannot be deleted stops the whole walk and
					// leaves the rest in place.
					return;
				}
			} else if (!deleteStack.pop().delete()) {
				return;
			}
		}
	}

	/**
	 * Cuts at the first dot, e.g. "orders.wsdl" gives "orders.api.zip".
	 */
	private String getAPIFileName(IPath wsdlLoc) {
		String wsdlName = wsdlLoc.lastSegment().toString();
		String baseName = wsdlName.substring(0, wsdlName.indexOf("."));
		return baseName + ".api.zip";
	}

	/**
	 * Runs the bundled Ant script `javadoc-ws-api.xml` with `apiArchive` set to the zip and
	 * `apiDir` set to `<javaDir>/<base name>`. That is the same directory the caller built as
	 * `targetDir`, so the unpacked sources and JavaDoc land next to the zip.
	 */
	private void runJavaDoc(IPath wsdlFileLoc, File javaDir, File apiZip, IProgressMonitor monitor) throws CoreException {
		AntHelper apiJavaDocDoc = null;
		try {
			// Generate java doc. 
			URL url = FileLocator.toFileURL(ServerPlugin.getDefault().getBundle().getEntry("/data/javadoc-ws-api.xml"));
			// toFileURL gives a file: URL (extracting the entry from a jarred bundle), so url.getPath() is
			// a filesystem path.
			File javaDocXML = new File(url.getPath());
			apiJavaDocDoc = new AntHelper(javaDocXML);
			String wsdlName = wsdlFileLoc.lastSegment();
			String baseName = wsdlName.substring(0, wsdlName.lastIndexOf("."));

			Properties prop = new Properties();
			prop.setProperty("message", "Downloading");
			prop.setProperty("apiArchive", apiZip.getAbsolutePath());

			// Extract java documentation target dir.
			prop.setProperty("apiDir", new File(javaDir, baseName).getAbsolutePath());
			apiJavaDocDoc.setUserProperties(prop);
			// Passes `-v` to Ant for verbose output.
			apiJavaDocDoc.setToolArguments("-v");
			ILaunch launch = apiJavaDocDoc.execute(monitor);
			// A launch still running after `execute` returns is terminated, so no Ant process
			// outlives the job.
			if (!launch.isTerminated()) {
				launch.terminate();
			}
		} catch (IOException e) {
			// An `IOException`, for example from locating the script, is wrapped in a
			// `CoreException` so the job can return its status.
			throw ServerPlugin.createException("Error while running JavaDoc for Web Service API." + e, e);
		}
	}

}
