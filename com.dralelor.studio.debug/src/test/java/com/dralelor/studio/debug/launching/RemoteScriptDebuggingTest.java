/*
 * Drives one debugging session end to end against a StandIn server. setUp starts the server,
 * writes the controller into its cartridge folder, saves a server configuration pointing at it,
 * and makes the same cartridge in the workspace through the wizard. It then waits up to ten
 * seconds (100 polls of 100 ms) for TestRunner.jobsDone(), and goes on even if jobs still run. The
 * test sets a breakpoint, launches, sends a request from another thread and waits on a queue that
 * a debug event listener fills, then checks the halted thread, resumes and terminates. project,
 * config and standIn are the static state the three methods share.
 */
package com.dralelor.studio.debug.launching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.core.controller.Controller;
import com.dralelor.studio.debug.breakpoints.ScriptBreakpoint;
import com.dralelor.studio.debug.model.BeehiveDebugModel;
import com.dralelor.studio.debug.model.script.ScriptDebugTarget;
import com.dralelor.studio.debug.model.script.ScriptStackFrame;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.tests.StandIn;
import com.dralelor.studio.tests.TestRunner;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Debugging a controller on the Beehive stand-in through the registered script debugger launch
 * type: a line breakpoint set as the ruler action sets it on a controller of a wizard-made
 * cartridge halts the storefront request there, the thread shows its stack frames and variables,
 * resume ends the request and terminate ends the session.
 */
class RemoteScriptDebuggingTest
{
	/**
	 * Used both as the site attribute of the launch and as the first segment of the request path,
	 * so launch and request name the same site.
	 */
	private static final String SITE = "Sites-Demo-Site"; //$NON-NLS-1$
	/**
	 * One name serves as the workspace project, the folder under the server's cartridge directory
	 * and the text typed into the wizard, so the workspace file and the server file share one
	 * relative path.
	 */
	private static final String CARTRIDGE = "app_scriptdebug"; //$NON-NLS-1$
	private static final String SCRIPT = "var name = 'World';\n" //$NON-NLS-1$
		+ "function greet() {\n" //$NON-NLS-1$
		+ "    var text = 'Hello';\n" //$NON-NLS-1$
		+ "    return text + ' ' + name;\n" //$NON-NLS-1$
		+ "}\n"; //$NON-NLS-1$

	private static StandIn standIn;
	private static IProject project;
	private static IServerConfig config;

	/**
	 * Filled by the listener on the thread the debug plugin dispatches events on and drained by
	 * the test thread; the blocking queue lets the test wait with a timeout.
	 */
	private final LinkedBlockingQueue<DebugEvent> suspends = new LinkedBlockingQueue<DebugEvent>();

	@BeforeAll
	static void setUp() throws Exception
	{
		// The same StandIn.PORT goes into the server config below, so the launch connects to this
		// instance.
		standIn = StandIn.start(StandIn.PORT);
		// Both debug UI switches are set to never, so neither the launch nor the suspend asks to
		// change perspective, a prompt that would wait for a user.
		IEclipsePreferences debugUI = InstanceScope.INSTANCE.getNode("org.eclipse.debug.ui"); //$NON-NLS-1$
		debugUI.put("org.eclipse.debug.ui.switch_to_perspective", MessageDialogWithToggle.NEVER); //$NON-NLS-1$
		debugUI.put("org.eclipse.debug.ui.switch_perspective_on_suspend", MessageDialogWithToggle.NEVER); //$NON-NLS-1$
		// Resolves to <cartridges>/app_scriptdebug/cartridge/controllers/Hello.js, the server-side
		// twin of the file the test creates in the project.
		File remote = new File(standIn.cartridges(), CARTRIDGE + "/cartridge/controllers/Hello.js"); //$NON-NLS-1$
		// Creates the whole missing folder chain; Files.write below fails if the parent does not
		// exist.
		remote.getParentFile().mkdirs();
		Files.write(remote.toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));

		// Option values are passed as text; 60 is given as the connection timeout.
		BeehiveOptions.setValue(BeehiveOptions.SERVER_CONNECTION_TIMEOUT, "60"); //$NON-NLS-1$
		BeehiveOptions.setValue(BeehiveOptions.SERVER_PASSWORD_EXPIRY, BeehiveOptions.SERVER_PASSWORD_EXPIRY_4_HOURS);
		// The launch later refers to this config only by its ID, so it must be saved before the
		// launch.
		config = ConfigMgr.getDefault().createServerConfig();
		config.setHost("localhost"); //$NON-NLS-1$
		config.setPort(StandIn.PORT);
		config.setUserName("tester"); //$NON-NLS-1$
		config.setPassword("secret"); //$NON-NLS-1$
		// Only the last path segment of the server's cartridge directory is passed as the target
		// directory.
		config.setTargetDir(standIn.cartridges().getName());
		ConfigMgr.getDefault().saveServerConfig(null, config);

		// the cartridge as the New Cartridge wizard makes it
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(CARTRIDGE);
		// Builds and drives the wizard on the display thread, where SWT requires widgets to be
		// touched; syncExec blocks setUp until the wizard has finished.
		Display.getDefault().syncExec(() -> {
			// Sets the wizard's cartridge source directory option to the workspace root's file
			// system location before the wizard is built.
			BeehiveOptions.setValue("com.dralelor.studio.options.cartridge.source.directory", //$NON-NLS-1$
				ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
			CartridgeProjectCreationWizard wizard = new CartridgeProjectCreationWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// Without this, open() would not return until the dialog closed, and the name could
			// never be typed.
			dialog.setBlockOnOpen(false);
			dialog.open();
			try
			{
				List<Text> texts = new ArrayList<Text>();
				// Takes the visible text fields in widget tree order and treats the first as the
				// cartridge name field, so a page layout that puts another field first breaks
				// setUp.
				collectTexts(dialog.getShell(), texts);
				texts.get(0).setText(CARTRIDGE);
				// Drains every pending event until none is left, so the page's listeners run
				// before finishing.
				while (dialog.getShell().getDisplay().readAndDispatch())
				{
					// let the page validate the name
				}
				// Calls the wizard's finish directly instead of pressing the button; a false
				// result fails setUp.
				assertTrue(wizard.performFinish());
			}
			finally
			{
				// Closes the dialog even when the assertion fails, so no open shell is left
				// behind.
				dialog.close();
			}
		});
		// the new project is loaded as a cartridge by a job, before a user opens its files
		for (int i = 0; i < 100 && !TestRunner.jobsDone(); i++)
			Thread.sleep(100);
	}

	/**
	 * Walks the widget tree depth first and appends visible Text controls in child order; a hidden
	 * Text is neither added nor searched, and only Composites are descended into.
	 */
	private static void collectTexts(Composite composite, List<Text> texts)
	{
		for (Control child : composite.getChildren())
			if (child instanceof Text && child.isVisible())
				texts.add((Text) child);
			else if (child instanceof Composite)
				collectTexts((Composite) child, texts);
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		// Removes every breakpoint of the com.dralelor.studio.debug model and deletes their
		// markers (true), so none is left on a file of the project deleted below.
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpoints(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.dralelor.studio.debug"), true); //$NON-NLS-1$
		// the Debug view shows the halted line in an editor: it is closed before its file goes
		for (int i = 0; i < 100 && !TestRunner.jobsDone(); i++)
			Thread.sleep(100);
		// Runs after up to ten seconds of waiting for jobs; closeAllEditors(false) discards
		// unsaved changes instead of prompting.
		Display.getDefault().syncExec(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().closeAllEditors(false));
		// Forced delete, which also removes resources out of sync with the file system.
		project.delete(true, null);
		// Stopped last, after nothing more refers to the server.
		standIn.stop();
	}

	@Test
	void controllerHaltsAtLineBreakpointAndResumes() throws Exception
	{
		// create needs cartridge/controllers to exist already, which the wizard-made project must
		// supply; the file gets the same bytes as the server copy.
		IFile file = project.getFile("cartridge/controllers/Hello.js"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream(SCRIPT.getBytes(StandardCharsets.UTF_8)), true, null);
		// what the ruler action does for line 3 of a controller
		Controller controller = (Controller) BeehiveResourceManager.getInstance().getBeehiveElement(file);
		ScriptBreakpoint breakpoint = BeehiveDebugModel.createScriptBreakpoint(controller, 3);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(breakpoint);

		// Keeps only suspend events whose source is a thread; other events, including suspends
		// whose source is the target, are dropped.
		IDebugEventSetListener listener = events -> {
			for (DebugEvent event : events)
				if (event.getKind() == DebugEvent.SUSPEND && event.getSource() instanceof IThread)
					suspends.add(event);
		};
		// Registered before the launch so no suspend can happen before anyone listens.
		DebugPlugin.getDefault().addDebugEventListener(listener);
		// Declared outside try so finally can terminate a launch left running by a failed
		// assertion.
		ILaunch launch = null;
		try
		{
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationType type = manager.getLaunchConfigurationType("com.dralelor.studio.debug.remoteScriptDebugger"); //$NON-NLS-1$
			// A new working copy with no container, so it is not stored as a file; the name only
			// labels the launch.
			ILaunchConfigurationWorkingCopy wc = type.newInstance(null, "script debug " + SITE); //$NON-NLS-1$
			wc.setAttribute(IMultiSiteLaunchConfigurationConstants.ATTR_SERVER_CONFIGURATION, config.getID());
			wc.setAttribute(IMultiSiteLaunchConfigurationConstants.ATTR_SITE_ID, SITE);
			// Launches straight from the working copy, in debug mode, with no progress monitor.
			launch = wc.launch(ILaunchManager.DEBUG_MODE, null);
			// The cast fails if the launch type made another kind of target; a launch with no
			// target yields null and fails the next check.
			ScriptDebugTarget target = (ScriptDebugTarget) launch.getDebugTarget();
			assertNotNull(target, "no debug target"); //$NON-NLS-1$
			// the launch counts the breakpoint as installed on its marker; the auto-build reports that
			// change to the target, which installs the breakpoint again: a user asks for the page later
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);

			// The request runs on the common pool because it blocks while the script is halted;
			// the test thread must stay free to wait for the suspend and resume. Checked
			// exceptions are wrapped, since a Supplier cannot throw them, and resurface from get.
			CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
				try
				{
					return standIn.request(SITE + "/default/Hello-Start"); //$NON-NLS-1$
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
			});

			// Waits at most 30 seconds; poll returns null on timeout, which the next assertion
			// reports.
			DebugEvent event = suspends.poll(30, TimeUnit.SECONDS);
			assertNotNull(event, "no suspend"); //$NON-NLS-1$
			IThread thread = (IThread) event.getSource();
			assertTrue(thread.isSuspended());
			ScriptStackFrame frame = (ScriptStackFrame) thread.getTopStackFrame();
			assertEquals(3, frame.getLineNumber());
			assertEquals("greet", frame.getScriptFunctionName()); //$NON-NLS-1$
			assertEquals(2, thread.getStackFrames().length);
			// The first variable of the halted frame is expected to be the top-level name, whose
			// value string is World.
			IVariable name = frame.getVariables()[0];
			assertEquals("name", name.getName()); //$NON-NLS-1$
			assertEquals("World", name.getValue().getValueString()); //$NON-NLS-1$

			// Resuming lets the script finish, which completes the pending request.
			thread.resume();
			// get waits at most 30 seconds and throws TimeoutException otherwise; the response
			// names the script by its path within the cartridge.
			assertEquals("Script cartridge/controllers/Hello.js ended", request.get(30, TimeUnit.SECONDS)); //$NON-NLS-1$

			// The launch must count as terminated at once, since the next check reads it right
			// away.
			target.terminate();
			assertTrue(launch.isTerminated());
		}
		finally
		{
			// The listener is removed even after a failure so it cannot feed a later test; the
			// launch is terminated here only if still running.
			DebugPlugin.getDefault().removeDebugEventListener(listener);
			if (launch != null && !launch.isTerminated())
				launch.terminate();
		}
	}
}
