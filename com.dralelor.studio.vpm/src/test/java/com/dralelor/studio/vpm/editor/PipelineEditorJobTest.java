package com.dralelor.studio.vpm.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.core.pipeline.SinglePipelineRegistry;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.tests.TestRunner;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.vpm.editor.edit.BeehiveElementProblemEditPart;
import com.dralelor.studio.vpm.editor.edit.commands.CreatePipelineNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.CreateTransitionCommand;
import com.dralelor.studio.vpm.editor.edit.commands.SetPipelineNodeLocationCommand;
import com.dralelor.studio.vpm.editor.edit.figures.CommonMarkerFigure;
import com.dralelor.studio.vpm.editor.edit.figures.GridFigure;
import com.dralelor.studio.vpm.editor.edit.figures.TextNodeFigure;
import com.dralelor.studio.vpm.editor.edit.layout.GridLayout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * J12: a pipeline created in a cartridge the way the New Pipeline wizard does opens in the pipeline
 * editor; nodes and transitions made, moved, undone and redone through the editor's command stack
 * are saved to the pipeline file, and reopening shows the same graph; Zoom In zooms it after a
 * save. The problems and bookmarks of a node show as icons on it. A pipeline file that came from
 * outside the Studio loads without an error.
 */
@Tag("ui")
public class PipelineEditorJobTest {

	private static DPoint at(int x, int y) {
		DPoint point = new DPoint();
		point.setX(x);
		point.setY(y);
		return point;
	}

	private static CartridgePipelineNode create(CommandStack stack, CartridgePipeline pipeline, Class type, int x, int y) {
		stack.execute(new CreatePipelineNodeCommand(type, pipeline, at(x, y), null));
		CartridgePipelineNode node = pipeline.getNodeAt(x, y);
		assertNotNull(node, type.getSimpleName() + " at " + x + "," + y); //$NON-NLS-1$ //$NON-NLS-2$
		return node;
	}

	private static void connect(CommandStack stack, CartridgePipeline pipeline, CartridgePipelineNode from, CartridgePipelineNode to,
			String toConnector) {
		CreateTransitionCommand command = new CreateTransitionCommand(pipeline, from, "next", false, false); //$NON-NLS-1$
		command.setTargetNode(to);
		command.setTargetAnchorName(toConnector);
		assertTrue(command.canExecute());
		stack.execute(command);
	}

	/** the graph as text: one line per node (type and cell), one per transition, sorted */
	private static List<String> graph(CartridgePipeline pipeline) {
		List<String> lines = new ArrayList<>();
		for (BeehiveElement element : pipeline.getNodes()) {
			CartridgePipelineNode node = (CartridgePipelineNode) element;
			lines.add(node.getClass().getSimpleName() + " " + node.getLocation().getX() + "," + node.getLocation().getY()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (BeehiveElement element : pipeline.getTransitions()) {
			CartridgePipelineTransition transition = (CartridgePipelineTransition) element;
			lines.add(transition.getFromNode().getClass().getSimpleName() + "." + transition.getFromConnectorName() + " -> " //$NON-NLS-1$ //$NON-NLS-2$
					+ transition.getToNode().getClass().getSimpleName() + "." + transition.getToConnectorName()); //$NON-NLS-1$
		}
		Collections.sort(lines);
		return lines;
	}

	/** a cartridge project, made the way the New Cartridge wizard does */
	private static Cartridge newCartridge(String projectName) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { "org.eclipse.jdt.core.javanature", "com.dralelor.studio.core.beehiveNature" }); //$NON-NLS-1$ //$NON-NLS-2$
		project.setDescription(description, null);
		project.getFolder("cartridge").create(true, true, null); //$NON-NLS-1$
		project.getFolder("cartridge/pipelines").create(true, true, null); //$NON-NLS-1$

		Cartridge cartridge = CartridgeManager.getInstance().getCartridge(project);
		assertNotNull(cartridge);
		return cartridge;
	}

	/**
	 * a cartridge project with a new, saved pipeline, made the way the New Pipeline wizard does, once
	 * the build and the jobs they start are done: while the build's resource events hold a change
	 * operation open, the changes made on the display thread are broadcast only with its next one
	 */
	private static CartridgePipeline newPipeline(String projectName, String name) throws Exception {
		CartridgePipeline created = CartridgePipelineRegistry.getCartridgePipelineRegistry(newCartridge(projectName)).createPipeline(name, true);
		assertTrue(created.save(new NullProgressMonitor()));
		for (long end = System.currentTimeMillis() + 20000; (!TestRunner.jobsDone() || Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length > 0)
				&& System.currentTimeMillis() < end;) {
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
		}
		return created;
	}

	/** the marker icons on the node's edit part (its problem badge and its marker figures) that are shown */
	private static int visibleMarkerIcons(GraphicalEditPart part) {
		List<ImageFigure> icons = new ArrayList<>();
		for (Object child : part.getChildren())
			if (child instanceof BeehiveElementProblemEditPart)
				icons.add((ImageFigure) ((GraphicalEditPart) child).getFigure());
		for (Object figure : part.getFigure().getChildren())
			if (figure instanceof CommonMarkerFigure)
				icons.add((ImageFigure) figure);
		int visible = 0;
		for (ImageFigure icon : icons)
			if (icon.getImage() != null && icon.isShowing())
				visible++;
		return visible;
	}

	@Test
	public void problemAndBookmarkMarkersShowOnTheirNode() throws Exception {
		CartridgePipeline created = newPipeline("vpm_markers", "Markers"); //$NON-NLS-1$ //$NON-NLS-2$
		PipelineEditor editor = (PipelineEditor) EditorUtility.openInEditor(created, true);
		CartridgePipelineNode start = create((CommandStack) editor.getAdapter(CommandStack.class), editor.getPipeline(), CartridgePipelineStartNode.class, 1, 1);
		editor.doSave(new NullProgressMonitor());
		// Studio > Add Bookmark on the start node
		ResourcesPlugin.getWorkspace().run(monitor -> BeehiveMarkerManager.createMarker(start, new HashMap<>(Collections.singletonMap(IMarker.MESSAGE, "look here")), //$NON-NLS-1$
				"com.dralelor.studio.core.beehive_element_bookmark"), null); //$NON-NLS-1$

		// the builder's warning "Start node 'Start' should not be public." and the bookmark
		GraphicalEditPart part = (GraphicalEditPart) editor.getPipelineViewer().getEditpart(start);
		Display display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + 20000; visibleMarkerIcons(part) < 2 && System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		assertEquals(2, visibleMarkerIcons(part));
		editor.getSite().getPage().closeEditor(editor, false);
		created.getResource().getProject().delete(true, true, null);
	}

	/** the marker figures on the node's figure */
	private static int markerFigures(GraphicalEditPart part) {
		int count = 0;
		for (Object figure : part.getFigure().getChildren())
			if (figure instanceof CommonMarkerFigure)
				count++;
		return count;
	}

	@Test
	public void bookmarkAddedByABackgroundThreadGetsItsFigureOnTheDisplayThread() throws Exception {
		CartridgePipeline created = newPipeline("vpm_background", "Background"); //$NON-NLS-1$ //$NON-NLS-2$
		PipelineEditor editor = (PipelineEditor) EditorUtility.openInEditor(created, true);
		CartridgePipelineNode start = create((CommandStack) editor.getAdapter(CommandStack.class), editor.getPipeline(), CartridgePipelineStartNode.class, 1, 1);
		editor.doSave(new NullProgressMonitor());
		startNodeWarning((IFile) created.getResource(), true);
		GraphicalEditPart part = (GraphicalEditPart) editor.getPipelineViewer().getEditpart(start);
		// a bookmark added by another thread while the display thread is busy
		Thread thread = new Thread(() -> {
			try {
				ResourcesPlugin.getWorkspace().run(monitor -> BeehiveMarkerManager.createMarker(start, new HashMap<>(Collections.singletonMap(IMarker.MESSAGE, "look here")), //$NON-NLS-1$
						"com.dralelor.studio.core.beehive_element_bookmark"), null); //$NON-NLS-1$
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
		});
		thread.start();
		thread.join(3000);
		assertEquals(0, markerFigures(part), "a figure added while the display thread was busy"); //$NON-NLS-1$
		Display display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + 20000; (thread.isAlive() || markerFigures(part) == 0) && System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		assertEquals(1, markerFigures(part));
		editor.getSite().getPage().closeEditor(editor, false);
		created.getResource().getProject().delete(true, true, null);
	}

	@Test
	public void copyDraggedNodeLandsInTheCellUnderTheMouseWhenZoomedIn() throws Exception {
		PipelineEditor editor = (PipelineEditor) EditorUtility.openInEditor(newPipeline("vpm_clone", "Clone"), true); //$NON-NLS-1$ //$NON-NLS-2$
		CartridgePipeline pipeline = editor.getPipeline();
		CommandStack stack = (CommandStack) editor.getAdapter(CommandStack.class);
		CartridgePipelineNode start = create(stack, pipeline, CartridgePipelineStartNode.class, 1, 1);
		((ScalableFreeformRootEditPart) editor.getPipelineViewer().getRootEditPart()).getZoomManager().setZoom(2);
		// Ctrl+drag of the start node to the middle of cell (3,3)
		GraphicalEditPart pipelinePart = (GraphicalEditPart) editor.getPipelineViewer().getContents();
		GridFigure grid = (GridFigure) pipelinePart.getContentPane();
		Point mouse = ((GridLayout) grid.getLayoutManager()).getGridField(new Point(3, 3)).getCenter();
		grid.translateToAbsolute(mouse);
		ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_CLONE);
		request.setEditParts(editor.getPipelineViewer().getEditpart(start));
		request.setLocation(mouse);
		// the drag asks for the command on its way, the drop asks again and executes it
		pipelinePart.getCommand(request);
		stack.execute(pipelinePart.getCommand(request));
		assertTrue(pipeline.getNodeAt(3, 3) instanceof CartridgePipelineStartNode);
		editor.getSite().getPage().closeEditor(editor, false);
		pipeline.getResource().getProject().delete(true, true, null);
	}

	/** activates the window and waits until the workbench reports it as the active one */
	private static void activate(IWorkbenchWindow window) throws Exception {
		window.getShell().forceActive();
		Display display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + 5000; PlatformUI.getWorkbench().getActiveWorkbenchWindow() != window && System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		assertSame(window, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	@Test
	public void textNodeBorderOutlivesTheWindowThatShowedTheFirstTextNode() throws Exception {
		CartridgePipeline created = newPipeline("vpm_text", "Text"); //$NON-NLS-1$ //$NON-NLS-2$
		IWorkbenchWindow first = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Window > New Window, and a text node in a pipeline opened there
		IWorkbenchWindow second = PlatformUI.getWorkbench().openWorkbenchWindow(ResourcesPlugin.getWorkspace().getRoot());
		activate(second);
		PipelineEditor editor = (PipelineEditor) IDE.openEditor(second.getActivePage(), (IFile) created.getResource());
		((CommandStack) editor.getAdapter(CommandStack.class)).execute(new CreatePipelineNodeCommand(CartridgePipelineTextNode.class, editor.getPipeline(), at(1, 1), null));
		BeehiveElement text = editor.getPipeline().getTypedNodes(CartridgePipelineTextNode.class)[0];
		TextNodeFigure figure = (TextNodeFigure) ((GraphicalEditPart) editor.getPipelineViewer().getEditpart(text)).getFigure();
		second.getActivePage().closeEditor(editor, false);
		second.close();
		activate(first);
		// the border that text nodes in the remaining window share
		assertFalse(((LineBorder) figure.getDisplayedFigure().getBorder()).getColor().isDisposed());
		created.getResource().getProject().delete(true, true, null);
	}

	@Test
	public void deleteKeyDeletesTheSelectedNode() throws Exception {
		CartridgePipeline created = newPipeline("vpm_delete", "Delete"); //$NON-NLS-1$ //$NON-NLS-2$
		PipelineEditor editor = (PipelineEditor) EditorUtility.openInEditor(created, true);
		CartridgePipelineNode start = create((CommandStack) editor.getAdapter(CommandStack.class), editor.getPipeline(), CartridgePipelineStartNode.class, 1, 1);
		// select the start node (the editor then updates its Delete action) and press Delete
		editor.getPipelineViewer().select(editor.getPipelineViewer().getEditpart(start));
		((UpdateAction) ((ActionRegistry) editor.getAdapter(ActionRegistry.class)).getAction(ActionFactory.DELETE.getId())).update();
		Event event = new Event();
		event.widget = editor.getPipelineViewer().getControl();
		event.character = SWT.DEL;
		event.keyCode = SWT.DEL;
		editor.getPipelineViewer().getKeyHandler().keyPressed(new KeyEvent(event));
		assertNull(editor.getPipeline().getNodeAt(1, 1));
		editor.getSite().getPage().closeEditor(editor, false);
		created.getResource().getProject().delete(true, true, null);
	}

	/** the file's warning "Start node 'Start' should not be public." (null if none) once it is there, or gone, as expected, and no build runs */
	private static IMarker startNodeWarning(IFile file, boolean expected) throws Exception {
		Display display = Display.getCurrent();
		IMarker found = null;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			found = null;
			for (IMarker marker : file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
				if (marker.getAttribute(IMarker.MESSAGE, "").contains("should not be public")) //$NON-NLS-1$ //$NON-NLS-2$
					found = marker;
			if ((found != null) == expected && Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length == 0)
				break;
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		return found;
	}

	@Test
	public void startNodeQuickFixWithThePipelineOpenWritesTheFile() throws Exception {
		CartridgePipeline created = newPipeline("vpm_fix", "Fix"); //$NON-NLS-1$ //$NON-NLS-2$
		PipelineEditor editor = (PipelineEditor) EditorUtility.openInEditor(created, true);
		create((CommandStack) editor.getAdapter(CommandStack.class), editor.getPipeline(), CartridgePipelineStartNode.class, 1, 1);
		editor.doSave(new NullProgressMonitor());
		IFile file = (IFile) created.getResource();
		// Problems view > Quick Fix "Make start node private." on the warning
		IMarker warning = startNodeWarning(file, true);
		assertNotNull(warning);
		IDE.getMarkerHelpRegistry().getResolutions(warning)[0].run(warning);
		assertNull(startNodeWarning(file, false));
		assertTrue(new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8).contains("callMode=\"private\"")); //$NON-NLS-1$
		editor.getSite().getPage().closeEditor(editor, false);
		created.getResource().getProject().delete(true, true, null);
	}

	@Test
	public void withJoinNodesEnforcedATakenOutConnectorTakesNoSecondTransition() throws Exception {
		PipelineEditor editor = (PipelineEditor) EditorUtility.openInEditor(newPipeline("vpm_join", "Join"), true); //$NON-NLS-1$ //$NON-NLS-2$
		CartridgePipeline pipeline = editor.getPipeline();
		CommandStack stack = (CommandStack) editor.getAdapter(CommandStack.class);
		CartridgePipelineNode start = create(stack, pipeline, CartridgePipelineStartNode.class, 1, 1);
		connect(stack, pipeline, start, create(stack, pipeline, CartridgePipelineEndNode.class, 1, 3), "in"); //$NON-NLS-1$
		CreateTransitionCommand second = new CreateTransitionCommand(pipeline, start, "next", true, false); //$NON-NLS-1$
		second.setTargetNode(create(stack, pipeline, CartridgePipelineEndNode.class, 3, 3));
		second.setTargetAnchorName("in"); //$NON-NLS-1$
		assertFalse(second.canExecute(), "the start node's next connector already has its transition"); //$NON-NLS-1$
		editor.getSite().getPage().closeEditor(editor, false);
		pipeline.getResource().getProject().delete(true, true, null);
	}

	@Test
	public void pipelineFileFromOutsideTheStudioLoadsWithoutError() throws Exception {
		Cartridge cartridge = newCartridge("vpm_outside"); //$NON-NLS-1$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("vpm_outside"); //$NON-NLS-1$
		// a pipeline checked out while the Studio was closed: on disk, not yet in the workspace
		Files.write(project.getLocation().append("cartridge/pipelines/Outside.xml").toFile().toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<pipeline version=\"2.0\" id=\"Pipeline1\" name=\"Outside\" type=\"view\"/>\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		List<IStatus> errors = new ArrayList<>();
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR)
				errors.add(status);
		};
		Platform.addLogListener(listener);
		try {
			assertNotNull(CartridgePipelineRegistry.getCartridgePipelineRegistry(cartridge).getPipeline("Outside")); //$NON-NLS-1$
		} finally {
			Platform.removeLogListener(listener);
		}
		assertEquals(Collections.emptyList(), errors);
		project.delete(true, true, null);
	}

	@Test
	public void editedPipelineIsSavedAndReopensWithTheSameGraph() throws Exception {
		CartridgePipeline created = newPipeline("vpm_job", "JobTest"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject project = created.getResource().getProject();
		IFile file = project.getFile("cartridge/pipelines/JobTest.xml"); //$NON-NLS-1$
		assertTrue(file.exists());

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart part = EditorUtility.openInEditor(created, true);
		assertTrue(part instanceof PipelineEditor, String.valueOf(part));
		PipelineEditor editor = (PipelineEditor) part;
		CartridgePipeline pipeline = editor.getPipeline();
		CommandStack stack = (CommandStack) editor.getAdapter(CommandStack.class);

		CartridgePipelineNode start = create(stack, pipeline, CartridgePipelineStartNode.class, 1, 1);
		CartridgePipelineNode join = create(stack, pipeline, CartridgePipelineJoinNode.class, 1, 3);
		CartridgePipelineNode end = create(stack, pipeline, CartridgePipelineEndNode.class, 1, 5);
		connect(stack, pipeline, start, join, CartridgePipelineJoinNode.CONNECTION_IN1);
		connect(stack, pipeline, join, end, "in"); //$NON-NLS-1$
		assertTrue(editor.isDirty());

		stack.execute(new SetPipelineNodeLocationCommand(end, at(1, 6)));
		assertSame(end, pipeline.getNodeAt(1, 6));
		stack.undo();
		assertSame(end, pipeline.getNodeAt(1, 5));
		stack.redo();
		assertSame(end, pipeline.getNodeAt(1, 6));
		List<String> edited = graph(pipeline);
		assertEquals(5, edited.size(), edited.toString());

		editor.doSave(new NullProgressMonitor());
		assertFalse(editor.isDirty());
		// Zoom In after the save (which puts a new root edit part in place) zooms the diagram shown
		editor.getEditorSite().getActionBars().getGlobalActionHandler(GEFActionConstants.ZOOM_IN).run();
		assertEquals(2, ((ScalableFreeformRootEditPart) editor.getPipelineViewer().getRootEditPart()).getZoomManager().getZoom());
		page.closeEditor(editor, false);

		// the file holds the graph: read it afresh, outside the cartridge
		CartridgePipeline read = SinglePipelineRegistry.createRegistryForFile(file.getLocation().toOSString()).getSinglePipeline();
		assertEquals(edited, graph(read));

		// and the editor opens it again with the same graph
		part = EditorUtility.openInEditor(file, true);
		assertTrue(part instanceof PipelineEditor, String.valueOf(part));
		assertEquals(edited, graph(((PipelineEditor) part).getPipeline()));
		page.closeEditor(part, false);
		project.delete(true, true, null);
	}
}
