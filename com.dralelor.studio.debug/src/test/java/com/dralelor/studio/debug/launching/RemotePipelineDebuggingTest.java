/*
 * Starts a local StandIn server, writes one three-node pipeline into both the server's cartridges
 * and a workspace project, and saves a server configuration that every launch then uses. Each test
 * adds its breakpoints to the breakpoint manager before calling launch(), because the debug target
 * installs the manager's breakpoints while it initializes. A storefront request then runs on a
 * background thread and blocks while the pipeline is halted, and the test thread waits for thread
 * SUSPEND events that the listener puts into the suspends queue. After each test all breakpoints
 * of the model are deleted, so no test sees another's breakpoints.
 */
package com.dralelor.studio.debug.launching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.beehive.core.pipeline.persist.secure.PipelineExporter_2_0;
import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding;
import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;
import com.dralelor.studio.debug.breakpoints.PipelineExceptionBreakpoint;
import com.dralelor.studio.debug.breakpoints.PipelineStartBreakpoint;
import com.dralelor.studio.debug.model.BeehiveDebugModel;
import com.dralelor.studio.debug.model.BeehiveDebugTarget;
import com.dralelor.studio.debug.model.BeehiveStackFrame;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.tests.StandIn;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.vpm.editor.PipelineEditor;
import com.dralelor.studio.vpm.editor.PipelineEditorContextMenuProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugEditorPresentation;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Debugging a pipeline on the Beehive stand-in through the registered launch type: the launch
 * installs a pipeline start breakpoint, a storefront request halts at the start node, the Debug
 * model shows thread, frame and variables, a watch expression is evaluated, stepping moves on,
 * resume ends the request and terminate ends the session. A node breakpoint toggled from the
 * pipeline editor's popup menu halts at its node, which the editor then marks.
 */
class RemotePipelineDebuggingTest
{
	/**
	 * Used as the launch's site attribute, in the launch name and as the first path segment of
	 * every request.
	 */
	private static final String SITE = "Sites-Demo-Site";

	/**
	 * Set once in setUp and shared by all tests; tearDown deletes the project and stops the
	 * server.
	 */
	private static StandIn standIn;
	private static IProject project;
	private static IServerConfig config;

	/**
	 * An instance field, so with JUnit's default per-method instance each test starts with an
	 * empty queue; the listener fills it from the thread that sends debug events while the test
	 * thread polls it.
	 */
	private final LinkedBlockingQueue<DebugEvent> suspends = new LinkedBlockingQueue<DebugEvent>();

	@BeforeAll
	static void setUp() throws Exception
	{
		// The server listens on StandIn.PORT, the same port written into the configuration below.
		standIn = StandIn.start(StandIn.PORT);
		// no perspective switch prompts on launch and suspend
		IEclipsePreferences debugUI = InstanceScope.INSTANCE.getNode("org.eclipse.debug.ui"); //$NON-NLS-1$
		debugUI.put("org.eclipse.debug.ui.switch_to_perspective", MessageDialogWithToggle.NEVER); //$NON-NLS-1$
		debugUI.put("org.eclipse.debug.ui.switch_perspective_on_suspend", MessageDialogWithToggle.NEVER); //$NON-NLS-1$
		// Same relative path as in the workspace project, so the server runs the pipeline whose
		// node ids n1 to n3 the workspace also has.
		writePipeline(new File(standIn.cartridges(), "app_debug/cartridge/pipelines/Demo.xml"));

		// Options are set before the configuration is created and saved, and so before any launch
		// connects.
		BeehiveOptions.setValue(BeehiveOptions.SERVER_CONNECTION_TIMEOUT, "60"); //$NON-NLS-1$
		BeehiveOptions.setValue(BeehiveOptions.SERVER_PASSWORD_EXPIRY, BeehiveOptions.SERVER_PASSWORD_EXPIRY_4_HOURS);
		config = ConfigMgr.getDefault().createServerConfig();
		config.setHost("localhost");
		config.setPort(StandIn.PORT);
		config.setUserName("tester");
		config.setPassword("secret");
		// Only the directory's name is stored, not its full path.
		config.setTargetDir(standIn.cartridges().getName());
		// Once saved, launch() can refer to this configuration by its ID.
		ConfigMgr.getDefault().saveServerConfig(null, config);

		// the cartridge of the pipeline in the workspace, where the debugger finds the halted nodes
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("app_debug");
		project.create(null);
		project.open(null);
		// The description can only be read after the project is open, so create and open come
		// first.
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { "org.eclipse.jdt.core.javanature", "com.dralelor.studio.core.beehiveNature" }); //$NON-NLS-1$ //$NON-NLS-2$
		project.setDescription(description, null);
		writePipeline(project.getLocation().append("cartridge/pipelines/Demo.xml").toFile()); //$NON-NLS-1$
		// The file was written with java.io behind the workspace's back; without this refresh the
		// workspace would not know Demo.xml and the editor could not open it.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	@AfterEach
	void removeBreakpoints() throws Exception
	{
		// Passing true deletes the markers as well, so a breakpoint restored from a marker cannot
		// reappear in the next test.
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpoints(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.dralelor.studio.debug"), true); //$NON-NLS-1$
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		// Forced deletion, so files written outside the workspace do not block it.
		project.delete(true, null);
		standIn.stop();
	}

	/**
	 * Demo-Start: start node n1, a pipelet binding the constant "Hello" to Greeting (n2), end node
	 * n3 named done.
	 */
	private static void writePipeline(File file) throws Exception
	{
		file.getParentFile().mkdirs();
		DPipeline pipeline = new DPipeline();
		pipeline.setName("Demo"); //$NON-NLS-1$
		pipeline.setId("Pipeline1"); //$NON-NLS-1$
		DStartNode start = new DStartNode();
		start.setId("n1"); //$NON-NLS-1$
		start.setName("Start"); //$NON-NLS-1$
		DPipeletNode assign = new DPipeletNode();
		assign.setId("n2"); //$NON-NLS-1$
		assign.setPipeletName("Assign"); //$NON-NLS-1$
		DDictionaryKeyBinding binding = new DDictionaryKeyBinding();
		binding.setKey("Greeting"); //$NON-NLS-1$
		// The quoted alias is what makes Greeting read "Hello" in the dictionary at n3, as the
		// first test checks.
		binding.setAlias("\"Hello\""); //$NON-NLS-1$
		assign.addToKeyBindings(binding);
		DEndNode end = new DEndNode();
		end.setId("n3"); //$NON-NLS-1$
		end.setName("done"); //$NON-NLS-1$
		// Rows 1, 3 and 5 stack the nodes top to bottom in the order they run.
		place(start, 1);
		place(assign, 3);
		place(end, 5);
		pipeline.addToNodes(start);
		pipeline.addToNodes(assign);
		pipeline.addToNodes(end);
		// These two transitions define where each stepOver goes: n1 to n2, then n2 to n3.
		pipeline.addToTransitions(transition("n1", "n2")); //$NON-NLS-1$ //$NON-NLS-2$
		pipeline.addToTransitions(transition("n2", "n3")); //$NON-NLS-1$ //$NON-NLS-2$
		PipelineExporter_2_0.writePipelineFile(new PipelineExporter_2_0(file, pipeline, null, null).convertToNewFormat(), file);
	}

	/** the node's cell in the editor's grid, in the first column */
	private static void place(DNode node, int row)
	{
		// X is the column and Y the row of the node's center.
		DPoint center = new DPoint();
		center.setX(1);
		center.setY(row);
		DNodeDisplay display = new DNodeDisplay();
		display.setCenter(center);
		node.setDisplay(display);
	}

	private static DTransition transition(String from, String to)
	{
		DTransition transition = new DTransition();
		transition.setFromId(from);
		transition.setToId(to);
		return transition;
	}

	/**
	 * Only suspends whose source is a thread are queued, so each queue entry stands for one halt
	 * that nextSuspend can consume.
	 */
	private final IDebugEventSetListener listener = events -> {
		for (DebugEvent event : events)
			if (event.getKind() == DebugEvent.SUSPEND && event.getSource() instanceof IThread)
				suspends.add(event);
	};

	private static ILaunch launch() throws Exception
	{
		// The working copy is launched without being saved; the returned launch carries the debug
		// target the tests cast to BeehiveDebugTarget.
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType("com.dralelor.studio.debug.remoteDralelorApplication"); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy wc = type.newInstance(null, "debug " + SITE); //$NON-NLS-1$
		wc.setAttribute(IMultiSiteLaunchConfigurationConstants.ATTR_SERVER_CONFIGURATION, config.getID());
		wc.setAttribute(IMultiSiteLaunchConfigurationConstants.ATTR_SITE_ID, SITE);
		return wc.launch(ILaunchManager.DEBUG_MODE, null);
	}

	private static CompletableFuture<String> request()
	{
		// Runs on the common pool because the request does not return while the pipeline is
		// halted, and the test thread must stay free to step and resume.
		return CompletableFuture.supplyAsync(() -> {
			try
			{
				// The query parameter q=1 shows up as the dictionary variable q with value "1" at
				// the start node.
				return standIn.request(SITE + "/default/Demo-Start?q=1"); //$NON-NLS-1$
			}
			catch (Exception e)
			{
				// The checked exception is wrapped, so the future completes exceptionally and a
				// later get throws.
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Shows the frame's source as the Debug view does on selecting it, through the launch's source
	 * locator and the registered model presentation; answers the node the editor then has selected.
	 */
	private static BeehiveElement displaySource(BeehiveStackFrame frame, PipelineEditor editor)
	{
		// A one-element array lets the UI-thread lambda hand its result back to the calling
		// thread.
		BeehiveElement[] selected = new BeehiveElement[1];
		// syncExec blocks the test thread until the editor work on the UI thread has finished.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			IDebugModelPresentation presentation = DebugUITools.newDebugModelPresentation(frame.getModelIdentifier());
			Object element = frame.getLaunch().getSourceLocator().getSourceElement(frame);
			IEditorInput input = presentation.getEditorInput(element);
			try
			{
				// Opening the input again brings the already open editor forward; adding the
				// annotations is what moves the selection to the frame's node.
				IEditorPart part = IDE.openEditor(editor.getSite().getPage(), input, presentation.getEditorId(input, element));
				((IDebugEditorPresentation) presentation).addAnnotations(part, frame);
			}
			catch (PartInitException e)
			{
				throw new IllegalStateException(e);
			}
			// The selection is read from the editor passed in, after the annotations are added; an
			// empty selection would make this index fail and the test with it.
			selected[0] = editor.getSelectedBeehiveElements()[0];
			// newDebugModelPresentation creates a new presentation on each call, so each one is
			// disposed here after use.
			presentation.dispose();
		});
		return selected[0];
	}

	/** the popup menu of the editor's drawing, below its control */
	private static Menu contextMenu(Control control)
	{
		// Depth-first search for the control whose menu belongs to the editor's context menu
		// provider, identified through the MenuManager stored on the menu; controls that are not
		// composites have no children to search.
		if (control.getMenu() != null && control.getMenu().getData(MenuManager.MANAGER_KEY) instanceof PipelineEditorContextMenuProvider)
			return control.getMenu();
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0])
			if (contextMenu(child) != null)
				return contextMenu(child);
		return null;
	}

	private BeehiveStackFrame nextSuspend(IThread thread) throws Exception
	{
		// Waits up to 30 seconds for the oldest queued halt; an event left over from an earlier
		// step would be taken first.
		DebugEvent event = suspends.poll(30, TimeUnit.SECONDS);
		assertNotNull(event, "no suspend"); //$NON-NLS-1$
		assertTrue(thread.isSuspended());
		// Assumes the top frame is the pipeline's own frame.
		return (BeehiveStackFrame) thread.getTopStackFrame();
	}

	@Test
	void pipelineHaltsAtStartStepsAndResumes() throws Exception
	{
		// a start breakpoint, as the breakpoint manager restores it from its marker
		IMarker marker = project.createMarker("com.dralelor.studio.debug.pipelineStartBreakpointMarker"); //$NON-NLS-1$
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put(IBreakpoint.ID, "com.dralelor.studio.debug"); //$NON-NLS-1$
		attributes.put(IBreakpoint.ENABLED, Boolean.TRUE);
		marker.setAttributes(attributes);
		// The breakpoint is bound to the existing marker and not built from a resource, as when
		// the manager restores breakpoints.
		PipelineStartBreakpoint breakpoint = new PipelineStartBreakpoint();
		breakpoint.setMarker(marker);
		DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(breakpoint);

		DebugPlugin.getDefault().addDebugEventListener(listener);
		ILaunch launch = null;
		try
		{
			launch = launch();
			BeehiveDebugTarget target = (BeehiveDebugTarget) launch.getDebugTarget();
			assertNotNull(target, "no debug target"); //$NON-NLS-1$
			// Checked right after launch returns, so the breakpoint had to be installed while the
			// target was created.
			assertTrue(breakpoint.isInstalled());

			// Sent only after launch, when the start breakpoint is already installed, so the
			// request halts at n1.
			CompletableFuture<String> request = request();

			// The target has a single thread, the one it creates in initialize.
			IThread thread = target.getThreads()[0];
			BeehiveStackFrame frame = nextSuspend(thread);
			assertEquals("Demo", frame.getPipelineName()); //$NON-NLS-1$
			assertEquals("n1", frame.getNodeId()); //$NON-NLS-1$
			// Assumes q is the first variable of the start node's dictionary.
			IVariable q = frame.getVariables()[0];
			assertEquals("q", q.getName()); //$NON-NLS-1$
			assertEquals("1", q.getValue().getValueString()); //$NON-NLS-1$

			// the watch expression delegate registered for the model
			IWatchExpressionDelegate delegate = DebugPlugin.getDefault().getExpressionManager().newWatchExpressionDelegate(frame.getModelIdentifier());
			IWatchExpressionResult[] result = new IWatchExpressionResult[1];
			// result[0] is read straight after this call, which relies on the delegate calling
			// back before it returns; a later answer would leave result[0] null here.
			delegate.evaluateExpression("q", frame, r -> result[0] = r); //$NON-NLS-1$
			IValue value = result[0].getValue();
			assertEquals("1", value.getValueString()); //$NON-NLS-1$

			thread.stepOver();
			frame = nextSuspend(thread);
			assertEquals("n2", frame.getNodeId()); //$NON-NLS-1$

			thread.stepOver();
			frame = nextSuspend(thread);
			assertEquals("n3", frame.getNodeId()); //$NON-NLS-1$
			boolean greeting = false;
			// Any variable may hold the binding, so all of them are ORed together and not read by
			// index.
			for (IVariable variable : frame.getVariables())
				greeting |= variable.getName().equals("Greeting") && variable.getValue().getValueString().equals("Hello"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(greeting, "pipelet binding not in the dictionary"); //$NON-NLS-1$

			thread.resume();
			// The request only completes once the pipeline runs on to the end node after resume.
			assertEquals("Pipeline Demo-Start ended at end node done", request.get(30, TimeUnit.SECONDS)); //$NON-NLS-1$
			assertFalse(thread.isSuspended());

			// terminate disconnects the target, which cleans up and fires its terminate event; the
			// launch then counts as terminated because its only debug target is.
			target.terminate();
			assertTrue(launch.isTerminated());
			assertTrue(thread.isTerminated());
		}
		finally
		{
			DebugPlugin.getDefault().removeDebugEventListener(listener);
			// Ends the session when an assertion failed before terminate, so the next test does
			// not inherit a live connection.
			if (launch != null && !launch.isTerminated())
				launch.terminate();
		}
	}

	@Test
	void removedStartBreakpointNoLongerHalts() throws Exception
	{
		// Two breakpoints are installed so that one remains after the start breakpoint is removed.
		BeehiveBreakpoint[] breakpoints = { new PipelineStartBreakpoint(), new PipelineExceptionBreakpoint() };
		String[] markerTypes = { "com.dralelor.studio.debug.pipelineStartBreakpointMarker", PipelineExceptionBreakpoint.BEEHIVE_PIPELINE_EXCEPTION_MARKER }; //$NON-NLS-1$
		for (int i = 0; i < breakpoints.length; i++)
		{
			IMarker marker = project.createMarker(markerTypes[i]);
			// Same marker attributes as in the first test, set in array form.
			marker.setAttributes(new String[] { IBreakpoint.ID, IBreakpoint.ENABLED }, new Object[] { "com.dralelor.studio.debug", Boolean.TRUE }); //$NON-NLS-1$
			breakpoints[i].setMarker(marker);
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(breakpoints[i]);
		}
		DebugPlugin.getDefault().addDebugEventListener(listener);
		ILaunch launch = null;
		try
		{
			launch = launch();
			assertTrue(breakpoints[0].isInstalled() && breakpoints[1].isInstalled());
			// the exception breakpoint stays, so the debugger sends its flags to the server again
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(breakpoints[0], true);
			// The request must run straight through to the end node, with no halt left behind by
			// the removed breakpoint.
			assertEquals("Pipeline Demo-Start ended at end node done", request().get(30, TimeUnit.SECONDS)); //$NON-NLS-1$
			// Checked only after the request completed, so any halt would already have been
			// queued.
			assertTrue(suspends.isEmpty());
		}
		finally
		{
			DebugPlugin.getDefault().removeDebugEventListener(listener);
			if (launch != null && !launch.isTerminated())
				launch.terminate();
		}
	}

	@Test
	void nodeBreakpointFromTheEditorPopupHaltsThereAndTheEditorMarksTheNode() throws Exception
	{
		PipelineEditor[] editor = new PipelineEditor[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try
			{
				// The editor has to exist and show the pipeline before its popup menu can be
				// searched.
				editor[0] = (PipelineEditor) EditorUtility.openInEditor(project.getFile("cartridge/pipelines/Demo.xml"), true); //$NON-NLS-1$
			}
			catch (PartInitException e)
			{
				throw new IllegalStateException(e);
			}
			// right-click on the pipelet node: the popup menu the editor registers, with the workbench's contributions
			editor[0].selectBeehiveElement(editor[0].getPipeline().getNodeByID("n2")); //$NON-NLS-1$
			Menu menu = contextMenu(editor[0].getControl());
			// The Show event makes the MenuManager fill the menu, so the contributed items exist
			// only after it.
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem toggle = null;
			for (MenuItem item : menu.getItems())
				if (item.getData() instanceof IContributionItem && "com.dralelor.studio.debug.ManagePipelineNodeBreakpoint".equals(((IContributionItem) item.getData()).getId())) //$NON-NLS-1$
					toggle = item;
			assertNotNull(toggle, "no breakpoint action in the node's popup menu"); //$NON-NLS-1$
			// Selecting the item runs the toggle action for the selected node n2.
			toggle.notifyListeners(SWT.Selection, new Event());
			menu.notifyListeners(SWT.Hide, new Event());
			// Clearing the selection means that a later selection of a node can only come from
			// displaying the frame's source.
			editor[0].deselectAll();
		});
		CartridgePipelineNode n2 = editor[0].getPipeline().getNodeByID("n2"); //$NON-NLS-1$
		// The breakpoint exists before launch, so the target installs it in initialize.
		assertNotNull(BeehiveDebugModel.existsPipelineNodeBreakpoint(n2), "no breakpoint on the node"); //$NON-NLS-1$

		DebugPlugin.getDefault().addDebugEventListener(listener);
		ILaunch launch = null;
		try
		{
			launch = launch();
			CompletableFuture<String> request = request();
			IThread thread = launch.getDebugTarget().getThreads()[0];
			BeehiveStackFrame frame = nextSuspend(thread);
			assertEquals("n2", frame.getNodeId()); //$NON-NLS-1$
			// Displaying the halted frame's source has to select n2 in the editor.
			assertTrue(n2.isEqualsTo(displaySource(frame, editor[0])), "halted node not marked"); //$NON-NLS-1$

			thread.stepOver();
			frame = nextSuspend(thread);
			// After one step the selection has to follow to n3.
			assertTrue(editor[0].getPipeline().getNodeByID("n3").isEqualsTo(displaySource(frame, editor[0])), "mark did not move"); //$NON-NLS-1$ //$NON-NLS-2$
			thread.resume();
			request.get(30, TimeUnit.SECONDS);
		}
		finally
		{
			DebugPlugin.getDefault().removeDebugEventListener(listener);
			if (launch != null && !launch.isTerminated())
				launch.terminate();
			// Closed without saving, so the pipeline file stays as setUp wrote it.
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> editor[0].getSite().getPage().closeEditor(editor[0], false));
		}
	}

	@Test
	void terminateFiresOneTerminateEvent() throws Exception
	{
		// No breakpoints are needed; only the target's terminate event is counted.
		ILaunch launch = launch();
		BeehiveDebugTarget target = (BeehiveDebugTarget) launch.getDebugTarget();
		LinkedBlockingQueue<DebugEvent> terminates = new LinkedBlockingQueue<DebugEvent>();
		IDebugEventSetListener terminated = events -> {
			for (DebugEvent event : events)
				if (event.getKind() == DebugEvent.TERMINATE && event.getSource() == target)
					terminates.add(event);
		};
		DebugPlugin.getDefault().addDebugEventListener(terminated);
		try
		{
			target.terminate();
			assertNotNull(terminates.poll(30, TimeUnit.SECONDS), "no terminate event"); //$NON-NLS-1$
			// Waits five seconds to make sure no second event follows; the target's disconnect
			// handling runs its cleanup only once, even if launch removal reaches it again.
			assertEquals(null, terminates.poll(5, TimeUnit.SECONDS), "second terminate event"); //$NON-NLS-1$
		}
		finally
		{
			DebugPlugin.getDefault().removeDebugEventListener(terminated);
			if (!launch.isTerminated())
				launch.terminate();
		}
	}

	@Test
	void targetPropertiesOpenWithTitleAndNoError() throws Exception
	{
		ILaunch launch = launch();
		try
		{
			BeehiveDebugTarget target = (BeehiveDebugTarget) launch.getDebugTarget();
			String[] shown = new String[2];
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				// a message box the dialog opens over itself while it starts is noted and closed
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
					for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
						if (shell.getParent() != null && shell.getParent().getParent() != null)
						{
							shown[1] = shell.getText();
							shell.close();
						}
				});
				// The dialog is only created here, not opened; its title comes from the target's
				// label.
				PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), target, null, null, null);
				shown[0] = dialog.getShell().getText();
				dialog.close();
			});
			assertEquals(null, shown[1], "message on opening"); //$NON-NLS-1$
			// The expected title uses getName, which is the server instance's name while the
			// target is connected.
			assertEquals("Properties for " + target.getName(), shown[0]); //$NON-NLS-1$
		}
		finally
		{
			// Terminated in all cases, since this test never terminates the target on its own.
			launch.terminate();
		}
	}
}
