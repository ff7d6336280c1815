/*
 * Drives the Download Server API and Download Web Service API popup actions end to end against a
 * StandIn server, then checks the files each one leaves. A job listener records each finished
 * job's status by job name. waitFor spins the SWT event loop until that name appears. onShell
 * schedules timer callbacks that find a dialog by its title and act on it. The timers fire even
 * inside a modal dialog's own event loop, so each handler must be registered before the action
 * that opens its dialog runs. The finally block removes the listener, deletes both projects and
 * stops the StandIn.
 */
package com.dralelor.studio.server.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.server.ServerProjectNature;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.tests.StandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Downloading the server API and a web service API from the Beehive stand-in into a server
 * connection project, through the server project popup actions.
 */
@Tag("ui")
class DownloadAPIActionTest
{
	@Test
	void downloadsServerAndWebServiceAPI() throws Exception
	{
		// No fixed port is given; the connection below uses standIn.port, whatever port that turns
		// out to be.
		StandIn standIn = StandIn.start(0);
		// A concurrent map, because done() is called from job threads while the test thread reads
		// the map.
		Map<String, IStatus> results = new ConcurrentHashMap<>();
		IJobChangeListener listener = new JobChangeAdapter()
		{
			@Override
			public void done(IJobChangeEvent event)
			{
				// A later job with the same name overwrites the earlier status.
				results.put(event.getJob().getName(), event.getResult());
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		// Titles of the dialogs the handlers acted on, in the order they were handled.
		List<String> shown = Collections.synchronizedList(new ArrayList<>());
		IProject cartridge = ResourcesPlugin.getWorkspace().getRoot().getProject("wsapi_app");
		IProject server = ResourcesPlugin.getWorkspace().getRoot().getProject("download_server");
		try
		{
			// The expected result maps api/api/script/Hello.ds here to api/script/Hello.ds in the
			// project's API folder.
			write(new File(standIn.folder, "api/api/script/Hello.ds"), "function Hello() {}");
			write(new File(standIn.folder, "wsapi/Hello/hello/HelloService.java"),
				"package hello;\n/** Says hello. */\npublic interface HelloService { String hello(); }\n");

			cartridge.create(null);
			cartridge.open(null);
			cartridge.getFolder("cartridge").create(true, true, null);
			cartridge.getFolder("cartridge/webreferences").create(true, true, null);
			// The web service dialog picks its file from this WSDL under cartridge/webreferences.
			cartridge.getFile("cartridge/webreferences/Hello.wsdl").create(
				new ByteArrayInputStream("<definitions/>".getBytes(StandardCharsets.UTF_8)), true, null);

			IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(server.getName());
			// The reference ties the cartridge, and with it Hello.wsdl, to this server project.
			description.setReferencedProjects(new IProject[] { cartridge });
			description.setNatureIds(new String[] { ServerProjectNature.NATURE_ID });
			server.create(description, null);
			server.open(null);
			IServerConfig config = ConfigMgr.getDefault().createServerConfig();
			config.setHost("localhost");
			config.setPort(standIn.port);
			config.setUserName("tester");
			config.setPassword("secret");
			config.setTargetDir("version1");
			ConfigMgr.getDefault().saveServerConfig(server, config);

			// A plain Action receives the enablement that selectionChanged computes, so it can be
			// asserted before run.
			IAction proxy = new Action() {};
			DownloadServerAPIAction serverAction = new DownloadServerAPIAction();
			serverAction.setIsNew(true);
			serverAction.selectionChanged(proxy, new StructuredSelection(server));
			assertTrue(proxy.isEnabled());
			serverAction.run(proxy);
			// The name must match the job's name exactly; otherwise waitFor times out after two
			// minutes and fails on a null status.
			waitFor(results, "Digital API Download");
			assertEquals("function Hello() {}",
				Files.readString(new File(ServerUtil.getAPIDir(server), "api/script/Hello.ds").toPath()));
			assertTrue(ServerUtil.getAPIPropFile(server).isFile());

			// the dialog picks the cartridge's WSDL file; the success message is closed when shown
			onShell("Download Web Service API", shell -> {
				// Check boxes are cleared first, then OK is pressed; a JFace dialog button's data
				// holds its button id.
				for (Button button : buttons(shell))
				{
					if ((button.getStyle() & SWT.CHECK) != 0)
						button.setSelection(false);
				}
				for (Button button : buttons(shell))
				{
					if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
						button.notifyListeners(SWT.Selection, new Event());
				}
			}, shown);
			onShell("Web Service API Downloaded", Shell::close, shown);
			// The error dialog is also closed and recorded, so a failure shows up in the assertion
			// on shown instead of leaving a modal dialog open.
			onShell("Web Service API Download Error", Shell::close, shown);
			DownloadWebServiceAPIAction wsAction = new DownloadWebServiceAPIAction();
			wsAction.selectionChanged(proxy, new StructuredSelection(server));
			wsAction.run(proxy);
			waitFor(results, "Web Service API Download");
			// waitFor returns once the job ends, but the success message may open later, so this
			// waits up to 30 seconds for two recorded titles.
			long end = System.currentTimeMillis() + 30000;
			while (shown.size() < 2 && System.currentTimeMillis() < end)
			{
				if (!Display.getDefault().readAndDispatch())
					Thread.sleep(50);
			}
			// The selection dialog and the success message must both be handled, in that order,
			// and no error dialog may appear.
			assertEquals("[Download Web Service API, Web Service API Downloaded]", shown.toString());
			// The output goes to a folder named after the WSDL, Hello, in the server project: the
			// API archive, the sources and the generated Javadoc.
			File target = server.getLocation().append("Hello").toFile();
			assertTrue(new File(target, "Hello.api.zip").isFile());
			assertTrue(new File(target, "src/hello/HelloService.java").isFile());
			assertTrue(new File(target, "jdoc/index.html").isFile());
		}
		finally
		{
			Job.getJobManager().removeJobChangeListener(listener);
			if (server.exists())
				server.delete(true, null);
			if (cartridge.exists())
				cartridge.delete(true, null);
			standIn.stop();
		}
	}

	private static void write(File file, String content) throws Exception
	{
		// The StandIn's nested folders may not exist yet.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
	}

	/**
	 * Runs the job of the given name to its end while dispatching events; asserts it ended well.
	 */
	private static void waitFor(Map<String, IStatus> results, String jobName) throws Exception
	{
		Display display = Display.getDefault();
		// Two-minute limit; readAndDispatch keeps job dialogs and the onShell timers running while
		// the test waits.
		long end = System.currentTimeMillis() + 120000;
		while (!results.containsKey(jobName) && System.currentTimeMillis() < end)
		{
			if (!display.readAndDispatch())
				Thread.sleep(50);
		}
		IStatus status = results.get(jobName);
		// A missing status means the wait timed out, and it fails here too, with 'null' in the
		// message.
		assertTrue(status != null && status.isOK(), jobName + ": " + status);
	}

	/**
	 * Polls (also from within the nested event loop of a modal dialog) for a shell with the given
	 * title and handles it once.
	 */
	private static void onShell(String title, java.util.function.Consumer<Shell> handler, List<String> shown)
	{
		Display display = Display.getDefault();
		// Polls every 100 ms on the UI thread; this keeps working while a modal dialog blocks the
		// action's run, because timers also fire in nested event loops.
		display.timerExec(100, new Runnable()
		{
			private int tries = 0;

			@Override
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					if (!shell.isDisposed() && title.equals(shell.getText()))
					{
						shown.add(title);
						handler.accept(shell);
						// return stops the rescheduling, so each handler acts at most once.
						return;
					}
				}
				// 1500 tries at 100 ms gives up after about 150 seconds, so a dialog that never
				// opens leaves no timer running.
				if (++tries < 1500)
					display.timerExec(100, this);
			}
		});
	}

	private static List<Button> buttons(Composite parent)
	{
		List<Button> buttons = new ArrayList<>();
		// Searches depth first through nested composites, so buttons in the dialog's button bar
		// are found as well.
		for (Control child : parent.getChildren())
		{
			if (child instanceof Button)
				buttons.add((Button) child);
			else if (child instanceof Composite)
				buttons.addAll(buttons((Composite) child));
		}
		return buttons;
	}
}
