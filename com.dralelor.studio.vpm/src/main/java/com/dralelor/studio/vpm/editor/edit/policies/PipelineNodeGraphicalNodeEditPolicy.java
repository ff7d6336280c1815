/*
 * Turns GEF connection requests on a pipeline node into transition commands. When a drag starts at
 * a node, getConnectionCreateCommand builds a CreateTransitionCommand from that node and the
 * source anchor under the pointer, then stores the command in the request. When the pointer
 * reaches a target node, getConnectionCompleteCommand takes that same command back, fills in the
 * target node and target anchor, and can append a transition layout step. Reconnecting either end
 * of an existing transition yields a ReconnectTransitionCommand, and moving the target away from a
 * join node with two inputs also deletes that join. A null return tells GEF the gesture is not
 * allowed there.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.vpm.editor.edit.PipelineEditorRootEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.TransitionEditPart;
import com.dralelor.studio.vpm.editor.edit.commands.CreateTransitionCommand;
import com.dralelor.studio.vpm.editor.edit.commands.DeletePipelineNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.LayoutTransitionCommand;
import com.dralelor.studio.vpm.editor.edit.commands.ReconnectTransitionCommand;
import com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer;
import com.dralelor.studio.vpm.editor.edit.figures.TransitionFigure;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.lang.reflect.Method;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

public class PipelineNodeGraphicalNodeEditPolicy extends GraphicalNodeEditPolicy {
    @Override
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		// Only a connection started by getConnectionCreateCommand carries a
		// CreateTransitionCommand, so any other start command, or none, makes this node unusable
		// as a target.
		if (!(request.getStartCommand() instanceof CreateTransitionCommand)) {
			return null;
		}

		CreateTransitionCommand cmd = (CreateTransitionCommand) request.getStartCommand();
		final CartridgePipelineNode targetNode = getPipelineNode();
		if(targetNode == null){
			return null;
		}
		// The start command is completed in place, so the instance created at drag start is the
		// one that runs.
		cmd.setTargetNode(targetNode);
		// The anchor GEF picked for the request is mapped to the figure's named anchor, and a null
		// name refuses the connection at this spot.
		String targetAnchorName = getNodeFigure().getTargetConnectionAnchorName(getPipelineNodeEditPart()
				.getTargetConnectionAnchor(request));
		if(targetAnchorName == null)
			return null;
		cmd.setTargetAnchorName(targetAnchorName);

		// The preference is read on every completion, so a change applies to the next transition
		// drawn.
		boolean autoLayout = VPMPreferences.getPreferenceStore().getBoolean(
				"com.dralelor.studio.vpm.preferences.autolayout.transitions");
		if (autoLayout) {
			// The compound reuses the transition's label for undo and redo text. Layout is added
			// after creation so it runs once the transition exists, and undo reverses the two in
			// the opposite order.
			CompoundCommand compoundCommand = new CompoundCommand(cmd.getLabel());

			compoundCommand.add(cmd);
			LayoutTransitionCommand layoutCommand = new LayoutTransitionCommand(cmd.getSourceNode(),
					cmd.getSourceAnchorName());
			compoundCommand.add(layoutCommand);
			return compoundCommand;
		} else {
			return cmd;
		}

	}

    @Override
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		// This runs when the drag starts on this node, which becomes the source.
		final CartridgePipelineNode sourceNode = getPipelineNode();
		if(sourceNode == null){
			return null;
		}
		// A null anchor name means no source anchor is available under the pointer, so no
		// connection can start.
		String sourceAnchorName = getNodeFigure().getSourceConnectionAnchorName(getPipelineNodeEditPart()
				.getSourceConnectionAnchor(request), true);
		if(sourceAnchorName == null)
			return null;
		// Both join-node settings are read from the root edit part at drag start and fixed into
		// the command.
		final CreateTransitionCommand cmd = new CreateTransitionCommand(getPipelineNode().getCartridgePipeline(),
				sourceNode, sourceAnchorName, getPipelineEditorRootEditPart().enforceJoinNodeUsage(),
				getPipelineEditorRootEditPart().useNewStyleJoinNodes());
		// Storing the command in the request is what lets getConnectionCompleteCommand on the
		// target node find and finish it.
		request.setStartCommand(cmd);
		return cmd;
	}

    @Override
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		// Only transitions can be reconnected, and null blocks the reconnect for any other
		// connection kind. The source side passes 1 to ReconnectTransitionCommand where the target
		// side passes 2.
		if (request.getConnectionEditPart() instanceof TransitionEditPart) {
			return new ReconnectTransitionCommand(request, 1,
					getPipelineEditorRootEditPart().enforceJoinNodeUsage(), getPipelineEditorRootEditPart()
							.useNewStyleJoinNodes());
		} else
			return null;
	}

    @Override
    protected Command getReconnectTargetCommand(ReconnectRequest request) {
        if (request.getConnectionEditPart() instanceof TransitionEditPart) {
			final TransitionEditPart transitionPart = (TransitionEditPart) request.getConnectionEditPart();
            final ReconnectTransitionCommand revertCmd = new ReconnectTransitionCommand(request,
					2,
					getPipelineEditorRootEditPart().enforceJoinNodeUsage(), getPipelineEditorRootEditPart()
							.useNewStyleJoinNodes());

			final CartridgePipelineNode oldTargetNode = transitionPart.getTransition().getToNode();
            // The request target is cast without a check, so it must be a PipelineNodeEditPart or
            // a ClassCastException is thrown.
            final PipelineNodeEditPart newTarget = (PipelineNodeEditPart) request.getTarget();
            // Dropping the end back on the same node needs no join cleanup, so only the plain
            // reconnect is returned.
            if (newTarget.getPipelineNode() != oldTargetNode) {
				// a join node left with a single remaining input is removed together with the reconnect
				if (oldTargetNode instanceof CartridgePipelineJoinNode && 2 == oldTargetNode.getInNodes().length) {
					final DeletePipelineNodeCommand deleteJoin = new DeletePipelineNodeCommand(oldTargetNode);

					// The reconnect is added before the delete so the join loses the moved input
					// first. Undo restores the join before the transition goes back.
					CompoundCommand compound = new CompoundCommand(revertCmd.getLabel());
					compound.add(revertCmd);
					compound.add(deleteJoin);

					return compound;

                }
            }
            return revertCmd;
        } else {
            return null;
        }
    }

	/**
	 * These helper casts assume the policy sits on a PipelineNodeEditPart whose figure implements
	 * IPipelineNodeFigureContainer and whose root is a PipelineEditorRootEditPart.
	 */
	protected PipelineNodeEditPart getPipelineNodeEditPart() {
		return ((PipelineNodeEditPart) getHost());
	}

	protected CartridgePipelineNode getPipelineNode() {
		return getPipelineNodeEditPart().getPipelineNode();
	}

	protected IPipelineNodeFigureContainer getNodeFigure() {
		return (IPipelineNodeFigureContainer) getHostFigure();
	}

	/**
	 * Finds the transition figure on the connection layer at the request's location. getLocation
	 * is looked up by reflection, so any request type that has it works. The result is null when
	 * the method is missing, the value is not a Point, no transition figure is hit, or any
	 * exception occurs.
	 */
	protected TransitionFigure getTransitionFigure(Request request) {
		TransitionFigure transitionFigure = null;
		try {
			Method getLocation = request.getClass().getMethod("getLocation", null);
			Object o = getLocation.invoke(request, null);
			if (o instanceof Point) {
				IFigure f = getPipelineNodeEditPart().getPipelineEditPart().getLayer(LayerConstants.CONNECTION_LAYER)
						.findFigureAt((Point) o);
				if (f instanceof TransitionFigure)
					transitionFigure = (TransitionFigure) f;
			}
		} catch (Exception e) {
		}
		return transitionFigure;
	}

	protected PipelineEditorRootEditPart getPipelineEditorRootEditPart() {
		return ((PipelineEditorRootEditPart) getHost().getRoot());
	}
}
