package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * A command used to move nodes around.
 * When a node is moved, the following rules hold:
 * <ul>
 * <li>Free Fields that are overlapped by the node are repositioned.
 * <li>Bendpoints in Transitions are adjusted.
 * <li>The best orientation for the Transition's attachment points may change for all
 * Transitions involved.
 * <li>The best orientation for a Node may change.
 * </ul>
 * In order not to corrupt other commands, this command also saves Free Fields that were moved because of
 * this command.
 * See <code>getOtherMovedNodes()</code>.
 *
 */
public class SetPipelineNodeLocationCommand extends AbstractPipelineNodeCommand {
    /**
     * Carries the node's absolute target cell as the center of a DNodeDisplay, and the Free Field
     * repositioning, move deltas and canExecute comparison all read that center.
     */
    private DNodeDisplay newLocation;
    private List otherMovedNodes = Collections.EMPTY_LIST;

	/**
	 * Create the command for setting the location.
	 * @param node the node whose location should be set.
	 * @param location the target location.
	 */
	public SetPipelineNodeLocationCommand(CartridgePipelineNode node, DPoint location) {
		super("Move Node", node);
		
		// The target x and y are copied into a DPoint owned by this command, so later changes to
		// the caller's location object do not change where the node moves.
		newLocation = new DNodeDisplay();
		newLocation.setCenter(new DPoint());
		newLocation.getCenter().setX(location.getX());
		newLocation.getCenter().setY(location.getY());
		}
	
	protected void doExecute() throws CoreException {
		if (getPipelineNode() != null) {
			// The pre-move location is read before setLocation runs. The deltas passed to the
			// bendpoint move depend on it, and reading it afterwards would give zero deltas.
			DPoint location = getPipelineNode().getLocation();
			if (location != null) {
				
				//save locations that will be overwritten by this command to be undoable
				addOldLocation(getPipelineNode());
				// Text nodes are only repositioned, with no Free Field displacement, transition
				// split, bendpoint adjustment or re-orientation.
				if (!(getPipelineNode() instanceof CartridgePipelineTextNode)) {
					//only cartridge nodes can overwrite Free Fields
				    addOldLocation(getPipelineNode().getPipeline().createFreeField(newLocation.getCenter().getX(),
				    		newLocation.getCenter().getY(), getOtherMovedNodes()));
					
					//set the node's locaton
					getPipelineNode().setLocation(newLocation.getCenter());
					
					// split an existing transition if possible
					executeSplitExistingTransitionIfPossible();
					
					//init orientation and adjust bendpoints
					List list = BeehiveElement.toModificableList(getPipelineNode().getInTransitions());
					list.addAll(BeehiveElement.toList(getPipelineNode().getOutTransitions()));
					
					//move then eliminate transition bendpoints
					executeMoveAndReduceTransitionBendpoints(
							list, 
							getPipelineNode(), 
							newLocation.getCenter().getX() - location.getX(), 
							newLocation.getCenter().getY() - location.getY());
					
					//init node orientation
					setBestOrientation();
					
					// The direction towards each neighbour changed with the move, so every
					// directly connected node gets its best orientation recomputed as well.
					BeehiveElement[] nodes = getPipelineNode().getOutNodes();
					BeehiveElement[] inNodes = getPipelineNode().getInNodes();
					for (int i = 0; i < nodes.length; i++) {
						CartridgePipelineNode outNode = (CartridgePipelineNode) nodes[i];
						setBestOrientation(outNode);
					}
					
					for (int i = 0; i < inNodes.length; i++) {
						CartridgePipelineNode inNode = (CartridgePipelineNode) inNodes[i];
						setBestOrientation(inNode);
					}
				} else {
					getPipelineNode().setLocation(newLocation.getCenter());
				}
			}
		}
		
	}
	
    public boolean canExecute() {
		if (super.canExecute()) {
			DPoint location = getPipelineNode().getLocation();
			if (location != null) {
				// Moving onto the same cell is only executable when it would split a transition. A
				// node without a location can never execute.
				boolean sameLocation = (newLocation.getCenter().getX() == location.getX()
				                     && newLocation.getCenter().getY() == location.getY());
				if (! sameLocation) {
					//if the node is in the same location, allow the execution anyway
					//for transition splitting!
					return true;
				}
				return canSplitTransition();
			}
		}
		return false;
	}

	/**
	 * Undo runs in reverse order of execution: bendpoints first, then the split, then the saved
	 * locations.
	 */
	protected void doUndo() throws CoreException {
		if (getPipelineNode() != null) {
			undoMoveAndReduceTransitionBendpoints();
			undoSplitExistingTransitionIfPossible();
			restoreOldLocations();
		}
	}

	/**
	 * Returns the List of other Pipeline Nodes (usually Free Fields) that were moved
	 * due to the overlapping of the Node associated with this Command.
	 * @return the list of other BeehiveElements (of Pipeline Nodes) that were moved.
	 */
	public List getOtherMovedNodes() {
		return otherMovedNodes;
	}

	/**
	 * The default is the shared immutable empty list. A caller that wants the displaced Free
	 * Fields collected must supply its own list before execution.
	 */
	public void setOtherMovedNodes(List otherMovedNodes) {
		this.otherMovedNodes = otherMovedNodes;
	}

}
