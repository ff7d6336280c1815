/*
 * Tests the layout rules behind the pipeline editor's commands: rotating a direction value or a
 * node, picking a node's orientation, dropping bend points and wrapping node commands with
 * transition layout. Each test builds its nodes and transitions with the two helpers below in a
 * fresh pipeline from createPipeline. It then calls PipelineNodeLayoutHelper,
 * TransitionLayoutHelper or a command directly, and checks the model state or the returned value.
 * The auto-layout test changes the shared VPM preference store and restores the old value
 * afterwards.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.SinglePipelineRegistry;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.nio.file.Files;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The layout rules the editor's commands rest on: rotation of nodes, removal of bend points a
 * transition no longer needs, and the automatic layout of transitions after a node command.
 * Nodes and transitions live in a pipeline of its own (a pipeline folder outside the workspace).
 */
@Tag("ui")
public class PipelineLayoutRulesTest {

	/**
	 * Replaced before every test, so nodes from one test never lie in the way of another's
	 * transitions.
	 */
	private CartridgePipeline pipeline;

	@BeforeEach
	public void createPipeline() throws Exception {
		// A new temporary directory per call gives each registry, and so each pipeline, no nodes
		// from earlier calls.
		SinglePipelineRegistry registry = SinglePipelineRegistry.createRegistryForFile(
				Files.createTempDirectory("vpm-layout").toString()); //$NON-NLS-1$
		pipeline = registry.createPipeline("Layout", true); //$NON-NLS-1$
	}

	/**
	 * Creates a node of the given class in the current pipeline and places it at (x,y), the grid
	 * the layout helpers measure against.
	 */
	private CartridgePipelineNode node(Class type, int x, int y) throws Exception {
		CartridgePipelineNode node = pipeline.createNode(type);
		DPoint location = new DPoint();
		location.setX(x);
		location.setY(y);
		node.setLocation(location);
		return node;
	}

	/** a start node at (0,0) connected to an end node at (x,y) */
	private CartridgePipelineTransition startToEnd(int x, int y) throws Exception {
		CartridgePipelineNode start = node(CartridgePipelineStartNode.class, 0, 0);
		CartridgePipelineNode end = node(CartridgePipelineEndNode.class, x, y);
		// Connects the start node's "next" connector to the end node's "in" connector.
		return pipeline.createTransition(start, "next", end, "in"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void turningADirectionSwapsItsAxes() {
		// north <-> west, south <-> east; a diagonal turns both parts
		assertEquals(8, PipelineNodeLayoutHelper.turnDirection(1));
		// Each pair must map back, so turning twice restores the direction.
		assertEquals(1, PipelineNodeLayoutHelper.turnDirection(8));
		assertEquals(16, PipelineNodeLayoutHelper.turnDirection(4));
		assertEquals(4, PipelineNodeLayoutHelper.turnDirection(16));
		// 17 is 1 plus 16; each part turns on its own, to 8 and 4, giving 12.
		assertEquals(12, PipelineNodeLayoutHelper.turnDirection(17));
	}

	@Test
	public void rotatingANodeTogglesItsOrientationAndUndoRestoresIt() throws Exception {
		CartridgePipelineNode start = node(CartridgePipelineStartNode.class, 0, 0);
		int before = start.getOrientation();
		RotatePipelineNodeCommand rotate = new RotatePipelineNodeCommand(start);
		rotate.execute();
		int after = start.getOrientation();
		// The command toggles between the two orientations whatever the node started with.
		assertEquals(before == CartridgePipelineNode.ORIENTATION_HORIZONTAL ? CartridgePipelineNode.ORIENTATION_VERTICAL
				: CartridgePipelineNode.ORIENTATION_HORIZONTAL, after);
		// the out connector (south) of a horizontal node points east
		assertEquals(after == CartridgePipelineNode.ORIENTATION_HORIZONTAL ? 16 : 4,
				PipelineNodeLayoutHelper.getOrientedDirection(4, start));
		// Undo must put back the orientation read before execute, not merely toggle again.
		rotate.undo();
		assertEquals(before, start.getOrientation());
	}

	@Test
	public void bestOrientationPointsTheConnectorsTowardsTheNeighbour() throws Exception {
		CartridgePipelineTransition below = startToEnd(0, 3);
		assertEquals(CartridgePipelineNode.ORIENTATION_VERTICAL, PipelineNodeLayoutHelper.getBestOrientation(below.getFromNode()));

		// Starts over with an empty pipeline so the first pair of nodes plays no part in the
		// second check.
		createPipeline();
		CartridgePipelineTransition right = startToEnd(3, 0);
		assertEquals(CartridgePipelineNode.ORIENTATION_HORIZONTAL, PipelineNodeLayoutHelper.getBestOrientation(right.getFromNode()));
	}

	@Test
	public void bendPointsAreDroppedOnlyWhenTheDirectRouteIsFree() throws Exception {
		// start (0,0) down to end (0,3), detouring through column 1
		CartridgePipelineTransition transition = startToEnd(0, 3);
		// The first two arguments are the point's x and y, as the last test reads back; the detour
		// runs (1,0) to (1,3).
		transition.addTransitionBendPoint(1, 0, 0, 0);
		transition.addTransitionBendPoint(1, 3, 0, 1);
		// An empty result means neither bend point is kept.
		assertTrue(TransitionLayoutHelper.eleminateRedundantBendpoints(transition).isEmpty(),
				"nothing lies between the nodes, the straight line needs no bend point"); //$NON-NLS-1$

		// A join node at (0,1) sits on the straight line from (0,0) to (0,3), so the direct route
		// is blocked.
		node(CartridgePipelineJoinNode.class, 0, 1);
		assertEquals(2, TransitionLayoutHelper.eleminateRedundantBendpoints(transition).size(),
				"a node between them keeps the detour"); //$NON-NLS-1$
	}

	@Test
	public void nodeCommandsLayOutTheNodesTransitionsOnlyWhileAutoLayoutIsOn() throws Exception {
		CartridgePipelineTransition transition = startToEnd(0, 3);
		CartridgePipelineNode end = transition.getToNode();
		DPoint target = new DPoint();
		target.setX(0);
		target.setY(4);
		Command move = new SetPipelineNodeLocationCommand(end, target);
		// The store is shared, so the old value is saved here and restored in the finally block
		// whatever the asserts do.
		IPreferenceStore store = VPMPreferences.getPreferenceStore();
		boolean autoLayout = store.getBoolean(VPMPreferences.AUTO_LAYOUT_TRANSITIONS);
		try {
			store.setValue(VPMPreferences.AUTO_LAYOUT_TRANSITIONS, true);
			Command laidOut = TransitionLayoutHelper.addTransitionLayoutCommand(move, end);
			assertTrue(laidOut instanceof CompoundCommand);
			// The end node has one transition, so one layout command follows the move.
			assertEquals(2, ((CompoundCommand) laidOut).size(), "the move, then the layout of its one transition"); //$NON-NLS-1$
			assertSame(move, ((CompoundCommand) laidOut).getCommands().get(0));
			assertTrue(((CompoundCommand) laidOut).getCommands().get(1) instanceof LayoutTransitionCommand);

			store.setValue(VPMPreferences.AUTO_LAYOUT_TRANSITIONS, false);
			// With auto-layout off the move comes back unwrapped, the very same instance.
			assertSame(move, TransitionLayoutHelper.addTransitionLayoutCommand(move, end));
		} finally {
			store.setValue(VPMPreferences.AUTO_LAYOUT_TRANSITIONS, autoLayout);
		}
	}

	@Test
	public void undoingATransitionLayoutRestoresItsBendPoints() throws Exception {
		CartridgePipelineTransition transition = startToEnd(0, 3);
		transition.addTransitionBendPoint(1, 0, 0, 0);
		transition.addTransitionBendPoint(1, 3, 0, 1);
		// Uses the same detour as above, so execute may drop both bend points; undo has to bring
		// them back.
		LayoutTransitionCommand layout = new LayoutTransitionCommand(transition);
		layout.execute();
		layout.undo();
		assertEquals(2, transition.getTransitionBendPoints().size());
		// Checks the second point's location as well as the count, so undo restores the original
		// points in their order.
		TransitionBendPoint last = (TransitionBendPoint) transition.getTransitionBendPoints().get(1);
		assertEquals(1, last.getLocationX());
		assertEquals(3, last.getLocationY());
	}
}
