/*
 * Each test makes its elements with the wizard helpers of other test classes and then drives a
 * CheckAction the way the workbench does. The action is initialised with the active window, handed
 * a selection together with a throwaway Action, and run. The markers it leaves are then read back,
 * either through BeehiveMarkerManager or straight from the resource. Markers found before the run
 * are deleted or left aside, so the assertions count only what the check itself produced. The node
 * helper builds the pipeline nodes the checks inspect.
 */
package com.dralelor.studio.view.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.core.common.markers.IBeehiveMarkerConstants;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStopNode;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;
import com.dralelor.studio.wizard.pipeline.PipelineCreationWizard;
import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The Check action, run on a pipeline whose name differs from its file name, reports the problem
 * as an element problem marker; the registered resolution generator offers the quick fix, which
 * renames the pipeline. Checking a pipelet twice leaves each of its notes once. An unconnected Stop
 * node is marked by the connector check registered for all pipeline nodes, until it is connected.
 */
@Tag("ui")
public class CheckActionTest {

	/**
	 * Marker type id used both to clear the builder's markers and to find what the check left
	 * behind.
	 */
	private static final String PROBLEM = "com.dralelor.studio.core.beehive_element_problem"; //$NON-NLS-1$

	@Test
	public void checkMarksBrokenPipelineAndQuickFixMendsIt() throws Exception {
		IProject project = CartridgeProjectCreationWizardTest.cartridgeProject();
		CartridgeProjectCreationWizardTest.runWizard(new PipelineCreationWizard(), new StructuredSelection(project), "H10Misnamed"); //$NON-NLS-1$
		CartridgePipelineRegistry registry = CartridgePipelineRegistry.getCartridgePipelineRegistry(CartridgeManager.getInstance().getCartridge(project));
		// the pipeline file gets another pipeline name, as by an edit outside the Studio
		IFile file = (IFile)registry.getDescribableBaseElementByBaseName("H10Misnamed").getAdapter(IFile.class); //$NON-NLS-1$
		String content;
		try (InputStream in = file.getContents()) {
			content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Only the name attribute in the pipeline XML changes, so the file keeps its H10Misnamed
		// base name while the pipeline inside is called OtherName. setContents is called with
		// force true and keepHistory false.
		file.setContents(new ByteArrayInputStream(content.replace("name=\"H10Misnamed\"", "name=\"OtherName\"").getBytes(StandardCharsets.UTF_8)), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
		// let the model take up the change and the builder finish, then drop the builder's markers
		long end = System.currentTimeMillis() + 20000;
		// The loop runs while UI events are still queued or an auto-build job exists, and gives up
		// after 20 s. It stops on the first pass where readAndDispatch finds nothing and no build
		// job is found.
		while ((Display.getCurrent().readAndDispatch() || Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length > 0)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// The element is still found under the file's base name, but its DPipeline reads
		// OtherName. This shows the model took up the edit before the check runs.
		CartridgePipeline pipeline = (CartridgePipeline)registry.getDescribableBaseElementByBaseName("H10Misnamed"); //$NON-NLS-1$
		assertEquals("OtherName", pipeline.getDPipeline().getName()); //$NON-NLS-1$
		// Deleting these markers means any name problem found afterwards must come from the
		// CheckAction run, not from the builder.
		for (IMarker marker : BeehiveMarkerManager.getMarkers(pipeline, false, PROBLEM, true))
			marker.delete();

		CheckAction check = new CheckAction();
		check.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		// Action is abstract, so an empty anonymous subclass stands in as the IAction whose
		// enabled state the delegate sets.
		Action action = new Action() {};
		// as the workbench hands over the selection
		check.selectionChanged(action, (ISelection)new StructuredSelection(pipeline));
		assertTrue(action.isEnabled());
		check.run(action);

		IMarker[] markers = BeehiveMarkerManager.getMarkers(pipeline, false, PROBLEM, true);
		IMarker misnamed = null;
		IMarkerResolution fix = null;
		StringBuilder problems = new StringBuilder();
		for (IMarker marker : markers) {
			// Messages are gathered only to make the failure text readable when no fix is found.
			problems.append(marker.getAttribute(IMarker.MESSAGE, "")).append(" / "); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(marker.isSubtypeOf(IMarker.PROBLEM));
			// Resolutions are asked for only on markers whose fixable attribute is the string
			// "true". A matching label then picks both the marker and the fix.
			if ("true".equals(marker.getAttribute("fixable", "false"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				for (IMarkerResolution resolution : IDE.getMarkerHelpRegistry().getResolutions(marker)) {
					if ("Set pipeline name to H10Misnamed".equals(resolution.getLabel())) { //$NON-NLS-1$
						misnamed = marker;
						fix = resolution;
					}
				}
			}
		}
		assertNotNull(fix, "no quick fix for the name among " + problems); //$NON-NLS-1$
		// Running the resolution must set the pipeline name back to the file's base name.
		fix.run(misnamed);
		assertEquals("H10Misnamed", pipeline.getDPipeline().getName()); //$NON-NLS-1$
	}

	@Test
	public void checkTwiceLeavesEachNoteOnce() throws Exception {
		CartridgePipelet pipelet = PipeletCreationWizardTest.pipelet("com.h15.pipelet", "Unused"); //$NON-NLS-1$ //$NON-NLS-2$
		CartridgePipelet workingCopy = (CartridgePipelet)pipelet.createWorkingCopy();
		// The working copy declares a dictionary-in property keyed Basket, which the pipelet does
		// not use. Saving the copy makes the check see it.
		workingCopy.createProperty("dictionary-in", false).setPropertyKey("Basket"); //$NON-NLS-1$ //$NON-NLS-2$
		workingCopy.save();
		CheckAction check = new CheckAction();
		check.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		Action action = new Action() {};
		check.selectionChanged(action, (ISelection)new StructuredSelection(pipelet));
		check.run(action);
		// The second run must replace the first run's notes rather than add to them, so the count
		// below stays 1 and not 2.
		check.run(action);
		int notes = 0;
		// Extra marker types are picked up because of the includeSubtypes flag, but DEPTH_ZERO
		// looks only at the pipelet's own resource.
		for (IMarker marker : pipelet.getResource().findMarkers(PROBLEM, true, IResource.DEPTH_ZERO)) {
			if ("Dictionary property Basket is not used".equals(marker.getAttribute(IMarker.MESSAGE, ""))) //$NON-NLS-1$ //$NON-NLS-2$
				notes++;
		}
		assertEquals(1, notes);
	}

	@Test
	public void checkMarksUnconnectedStopNodeUntilItIsConnected() throws Exception {
		IProject project = CartridgeProjectCreationWizardTest.cartridgeProject();
		CartridgeProjectCreationWizardTest.runWizard(new PipelineCreationWizard(), new StructuredSelection(project), "H25Stop"); //$NON-NLS-1$
		CartridgePipeline pipeline = (CartridgePipeline)CartridgePipelineRegistry.getCartridgePipelineRegistry(
				CartridgeManager.getInstance().getCartridge(project)).getDescribableBaseElementByBaseName("H25Stop"); //$NON-NLS-1$
		// The stop node at (1,4) is left without any incoming transition.
		CartridgePipelineNode stop = node(pipeline, CartridgePipelineStopNode.class, 4);
		pipeline.save();
		CheckAction check = new CheckAction();
		check.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		Action action = new Action() {};
		check.selectionChanged(action, (ISelection)new StructuredSelection(pipeline));
		check.run(action);
		// Only connection-problem markers on the stop node itself are counted.
		IMarker[] markers = BeehiveMarkerManager.getMarkers(stop, false, IBeehiveMarkerConstants.MARKER_PIPELINE_NODE_CONNECTION_PROBLEM, true);
		assertEquals(1, markers.length);
		assertEquals("The connection anchor in is not connected", markers[0].getAttribute(IMarker.MESSAGE, "")); //$NON-NLS-1$ //$NON-NLS-2$

		// A transition from a new start node's next anchor into the stop node's in anchor is what
		// should clear the marker on the next check.
		pipeline.createTransition(node(pipeline, CartridgePipelineStartNode.class, 1), "next", stop, "in"); //$NON-NLS-1$ //$NON-NLS-2$
		pipeline.save();
		check.run(action);
		assertEquals(0, BeehiveMarkerManager.getMarkers(stop, false, IBeehiveMarkerConstants.MARKER_PIPELINE_NODE_CONNECTION_PROBLEM, true).length);
	}

	/** a new node of the type at (1,y), as the editor places it */
	private static CartridgePipelineNode node(CartridgePipeline pipeline, Class type, int y) throws Exception {
		CartridgePipelineNode node = pipeline.createNode(type);
		DPoint location = new DPoint();
		location.setX(1);
		location.setY(y);
		node.setLocation(location);
		return node;
	}
}
