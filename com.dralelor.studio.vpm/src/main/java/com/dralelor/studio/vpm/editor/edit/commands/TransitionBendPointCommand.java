package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.PipelineChildLocationBackup;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;

import java.util.List;

/**
 * Superclass of command groups that work with TransitionBendpoints
 *
 */
public class TransitionBendPointCommand extends AbstractTransitionCommand {
	/**
	 * Position in the transition's bendpoint list, where 0 is the bendpoint closest to the
	 * from-node.
	 */
	protected int index;
	protected DPoint location;
	protected int direction;
	private PipelineChildLocationBackup reduceBendpointsBackup;
	
	/**
	 * @param label description of the command.
	 * @param transition the command's transition.
	 */
	public TransitionBendPointCommand(String label, CartridgePipelineTransition transition) {
		super(label, transition);
	}

	protected int getIndex() {
		return index;
	}

	protected DPoint getLocation() {
		return location;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLocation(DPoint location) {
		this.location = location;
	}
	
	/**
	 * the direction to set for a new bendpoint
	 */
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public TransitionBendPoint getTransitionBendPoint() {
		List bendpoints = getTransition().getTransitionBendPoints();
		// An index at or beyond the list size yields null instead of an exception.
		if (index < bendpoints.size()) {
			return (TransitionBendPoint) bendpoints.get(index);
		}
		return null;
	}
	
	/**
	 * Ensure that the nearest orientation smartly orients the Transition's
	 * attachment points.
	 */
	protected void setBestOrientation() {
		// Only the first and last bendpoints border a node. With a single bendpoint, both end
		// nodes are re-oriented.
		if (getIndex() == 0) {
			setBestOrientation(getTransition().getFromNode());
		}
		if (getIndex() == getTransition().getTransitionBendPoints().size() - 1) {
			setBestOrientation(getTransition().getToNode());
		}
	}
	
	/**
	 * Remove superfluous TransitionBendpoints from the Transition.
	 * The removed points are saved, see <code>undoReduceTransitionBendpoints()</code>.
	 */
	protected void executeReduceTransitionBendpoints() {
		// Transitions without a display are left untouched, and no backup is taken.
		if (getTransition().getDTransition().getDisplay() != null) { // if transition is visible
			try {
				// Transitions in the do-not-layout set keep their bendpoints unchanged.
				if (!getDoNotLayoutTransitions().contains(getTransition())) {
					// The backup is taken before the bendpoint list is replaced, so undo can
					// restore the original points.
					reduceBendpointsBackup = new PipelineChildLocationBackup(getTransition());
				
				List newBendpoints = TransitionLayoutHelper.eleminateRedundantBendpoints(getTransition());
				// The reduction only removes points, so an equal count means nothing changed and
				// the list is not rewritten.
				if (newBendpoints.size() != getTransition().getTransitionBendPoints().size()) {
					getTransition().removeTransitionBendPoints();
					getTransition().addTransitionBendPoints(newBendpoints);
				}
				}
			} catch (Exception ex) {
				// Errors are reported through handleException instead of propagating, so the
				// command continues.
				handleException(new BeehiveCoreException(getTransition(), "Unexpected  error.", ex));
			}
		}
	}
	
	/**
	 * Restore TransitionBendpoints removed by <code>executeReduceTransitionBendpoints()</code>.
	 */
	protected void undoReduceTransitionBendpoints() {
		// This is a no-op if execution never took a backup.
		if (reduceBendpointsBackup != null) {
			reduceBendpointsBackup.applyLocationBackup(getTransition());
		}
	}
}
