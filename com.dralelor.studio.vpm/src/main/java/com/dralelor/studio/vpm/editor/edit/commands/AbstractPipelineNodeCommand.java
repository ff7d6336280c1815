package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.PipelineChildLocationBackup;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * All these commands can be undone and redone.
 */
@SuppressWarnings("all")
public abstract class AbstractPipelineNodeCommand extends NodeLocationCommand implements ITransitionLayoutCommand {

    /**
     * The node this command works on; null until a subclass sets it, and most methods then do
     * nothing or refuse to run.
     */
    private CartridgePipelineNode pipelineNode;
    private CartridgePipelineTransition existingTransition;
    private CartridgePipelineTransition newInTransition;
    private CartridgePipelineTransition newOutTransition;

    /**
     * Location backups taken just before a swap, in the order other node then this node; undo
     * replays them in reverse.
     */
    private List<PipelineChildLocationBackup> swappedPipelineNodesLocations;

    // holds transitions and their old bendpoints, for which bendpoints have
    // been
    // reduced during transaction
    protected HashMap<CartridgePipelineTransition, ArrayList<?>> bendpointReducedTransitions;
    // saves computed bendpoints for undo/redo support
    protected HashMap<Object, PipelineChildLocationBackup> movedTransitionBendpoints;

    /**
     * A null label falls back to a generic one. When a node is given, the debug label gets the
     * node's identifying name appended.
     */
    public AbstractPipelineNodeCommand(String label, CartridgePipelineNode pipelineNode) {
        super(label);

        if (getLabel() == null) {
            setLabel("Pipeline Node Operation");
        }

        this.pipelineNode = pipelineNode;

        if (getPipelineNode() == null) {
            setDebugLabel(getLabel());
        } else {
            setDebugLabel(getLabel() + " " + getPipelineNode().getIdentifyingName());
        }
    }

    public CartridgePipelineNode getPipelineNode() {
        return this.pipelineNode;
    }

    /**
     * Refuses to run without a node or on a read-only node.
     */
    public boolean canExecute() {
        if (getPipelineNode() == null) {
            return false;
        } else {
            return !getPipelineNode().isReadOnly();
        }
    }

    /**
     * Gets the existing transition which should be split when creating a new node onto it.
     * 
     * @return the existing transition
     */
    public CartridgePipelineTransition getExistingTransition() {
        return this.existingTransition;
    }

    /**
     * Sets the existing transition which should be split when creating a new node onto it.
     * 
     * @param existingTransition
     *            the existing transition which should be split
     */
    public void setExistingTransition(CartridgePipelineTransition existingTransition) {
        this.existingTransition = existingTransition;
    }

    /**
     * Called during pipeline node creation to split a transition when needed.
     * 
     * @throws CoreException
     *             in case the insertion into the transition failed.
     */
    protected void executeSplitExistingTransitionIfPossible() throws CoreException {

        // Bails out before anything is created, so a refused split leaves newInTransition and
        // newOutTransition null and the undo side skips its work too.
        if (!canSplitTransition()) {
            return;
        }

        CartridgePipeline parent = getPipelineNode().getCartridgePipeline();

        // Both replacement transitions take over the anchors of the existing one, so source, node
        // and target stay wired the same way. They are created before the old transition is
        // removed.
        newInTransition = parent.createTransition(getExistingTransition().getSourcePipelineNode(), getExistingTransition()
                .getSourceAnchorName(), getPipelineNode(), getPipelineNode().getDefaultInConnectorName());

        newOutTransition = parent.createTransition(getPipelineNode(), getPipelineNode().getDefaultOutConnectorName(),
                getExistingTransition().getTargetPipelineNode(), getExistingTransition().getTargetAnchorName());

        // remove the old transition
        parent.removeTransition(getExistingTransition());

        // Runs after the split so newInTransition already names the upstream node to compare
        // against.
        executeCheckSwapAfterSplit();

        // set best orientations for the nodes
        setBestOrientation();
    }

    /**
     * Splitting needs an existing transition, a node, and default in and out connectors. It is
     * also refused when the node already has an in-transition on its default out connector, or an
     * out-transition on its default in connector.
     */
    protected boolean canSplitTransition() {

        if (getExistingTransition() == null || getPipelineNode() == null || getPipelineNode().getDefaultOutConnectorName() == null
                || getPipelineNode().getDefaultInConnectorName() == null) {
            return false;
        }

        if (getPipelineNode().getInTransition(getPipelineNode().getDefaultOutConnectorName()) != null) {
            return false;
        }

        if (getPipelineNode().getOutTransition(getPipelineNode().getDefaultInConnectorName()) != null) {
            return false;
        }

        return true;
    }

    /**
     * Possible swap the new created node and the other node of a split operation if needed due existing bend points.
     */
    private void executeCheckSwapAfterSplit() {
        if (newInTransition == null || getPipelineNode() == null) {
            return;
        }

        // swap in case the layout is wrong due the bend points
        CartridgePipelineNode otherNode = newInTransition.getFromNode();
        DPoint otherLocation = otherNode.getLocation();
        DPoint thisLocation = getPipelineNode().getLocation();

        boolean horizontalLayout = otherLocation.getX() == thisLocation.getX();
        boolean needSwap = false;

        if (horizontalLayout) {
            needSwap = otherLocation.getY() > thisLocation.getY();
        } else {
            boolean verticalLayout = otherLocation.getY() == thisLocation.getY();
            if (verticalLayout) {
                needSwap = otherLocation.getX() > thisLocation.getX();
            }
        }

        if (needSwap) {
            if (swappedPipelineNodesLocations == null) {
                swappedPipelineNodesLocations = new ArrayList<PipelineChildLocationBackup>(2);
            }

            // Backups are taken before either location changes so undo can put both nodes back.
            swappedPipelineNodesLocations.add(new PipelineChildLocationBackup(otherNode));
            swappedPipelineNodesLocations.add(new PipelineChildLocationBackup(getPipelineNode()));

            otherNode.setLocation(thisLocation);
            getPipelineNode().setLocation(otherLocation);
        }

    }

    /**
     * Called during UNDO of pipeline node creation to split a transition when needed. Restores the originally existing transition.
     * 
     * @throws CoreException
     *             in case the restoring of the transition into the transitions failed.
     */
    protected void undoSplitExistingTransitionIfPossible() throws CoreException {
        // Does nothing unless a split actually happened during execute.
        if (newInTransition == null || newOutTransition == null || existingTransition == null) {
            return;
        }

        CartridgePipeline parent = getPipelineNode().getCartridgePipeline();

        // Must run before newInTransition is cleared below, because its guard returns early when
        // newInTransition is null.
        undoCheckSwapAfterSplit();

        parent.removeTransition(newInTransition);
        newInTransition = null;
        parent.removeTransition(newOutTransition);
        newOutTransition = null;

        // Keeps whatever addTransition returns, so a redo splits the transition now held by the
        // pipeline.
        setExistingTransition(parent.addTransition(existingTransition));

    }

    private void undoCheckSwapAfterSplit() {
        if (swappedPipelineNodesLocations == null || newInTransition == null || getPipelineNode() == null) {
            return;
        }

        // Walks the backups newest first, so the last recorded location is restored first.
        for (int i = swappedPipelineNodesLocations.size() - 1; i >= 0; i--) {
            PipelineChildLocationBackup entry = swappedPipelineNodesLocations.get(i);

            entry.applyLocationBackup(entry.getBackupedPipelineChild());
        }

    }

    public void setPipelineNode(CartridgePipelineNode pipelineNode) {
        this.pipelineNode = pipelineNode;
    }

    /**
     * Sets the best connector anchors/orientations for the node itself.
     */
    protected void setBestOrientation() {

        setBestOrientation(getPipelineNode());

    }

    /**
     * Null when no node is set yet.
     */
    public CartridgePipeline getPipeline() {
        return pipelineNode != null ? pipelineNode.getCartridgePipeline() : null;
    }

    /**
     * Reduce bendpoints of all in and out transitions of given node. Create HashMap of transitions and their old bendpoints for redo.
     * 
     * @param node
     *            pipeline node for which transition bendpoints will be reduced
     */
    @SuppressWarnings({ "unchecked" })
    protected void executeReduceTransitionBendpoints(CartridgePipelineNode node) {
        List allTransitions = BeehiveElement.toModificableList(node.getInTransitions());
        allTransitions.addAll(BeehiveElement.toList(node.getOutTransitions()));
        executeReduceTransitionBendpoints(allTransitions);
    }

    /**
     * Reduce bendpoints of all in transitions. Create HashMap of transitions and their old bendpoints for redo.
     * 
     * @param inTransitions
     *            transitions to reduce
     */
    protected void executeReduceTransitionBendpoints(List inTransitions) {
        // Only transitions whose bendpoint count actually drops get a snapshot and a rewrite;
        // unchanged ones are left alone and not recorded for undo.
        List<CartridgePipelineTransition> allTransitions = inTransitions;
        for (CartridgePipelineTransition transition : allTransitions) {

            // only update the transition routing if not existing because it should
            // be sustained
            if (!getDoNotLayoutTransitions().contains(transition)) {
                List outList = TransitionLayoutHelper.eleminateRedundantBendpoints(transition);

                if (outList.size() != transition.getTransitionBendPoints().size()) {
                    // store for undo command
                    if (bendpointReducedTransitions == null) {
                        bendpointReducedTransitions = new HashMap<CartridgePipelineTransition, ArrayList<?>>();
                    }

                    // The snapshot is copied before the bendpoints are cleared, so it still holds
                    // the old points after the rewrite.
                    bendpointReducedTransitions.put(transition, new ArrayList<Object>(transition.getTransitionBendPoints()));
                    transition.removeTransitionBendPoints();
                    transition.addTransitionBendPoints(outList);
                }
            }
        }
    }

    /**
     * Undoes changes made on transitions during executeReduceTransitionBendpoints. Transitions are from bendpointReducedTransitions HashMap.
     * 
     */
    protected void undoReduceTransitionBendpoints() {
        // Resets the map to null afterwards, so a later execute records fresh snapshots.
        if (bendpointReducedTransitions != null) {
            Set<CartridgePipelineTransition> keys = bendpointReducedTransitions.keySet();

            for (CartridgePipelineTransition transition : keys) {
                ArrayList beforeList = bendpointReducedTransitions.get(transition);
                if (beforeList != null) {
                    transition.removeTransitionBendPoints();
                    transition.addTransitionBendPoints(beforeList);
                }
            }

            bendpointReducedTransitions = null;
        }
    }

    /**
     * Reduce bendpoints of a list of transitions. Create HashMap of transitions and their old locations for redo.
     * 
     * @param transitions
     *            affected transitions
     * @param dx
     *            move by x
     * @param dy
     *            move by y
     */
    protected void executeMoveAndReduceTransitionBendpoints(List<?> transitions, CartridgePipelineNode node, int dx, int dy) {
        // Each transition is handled on its own; a failure is passed to handleException and the
        // loop moves on to the next transition.
        for (CartridgePipelineTransition transition : (List<CartridgePipelineTransition>) (List) transitions) {

            // ignore transitions which not have a direct representation in the diagram
            if (transition.getDTransition().getDisplay() == null) {
                continue;
            }

            if (movedTransitionBendpoints == null) {
                movedTransitionBendpoints = new HashMap<Object, PipelineChildLocationBackup>();
            }

            try {

                // only update the transition routing if not existing because it should
                // be sustained
                if (!getDoNotLayoutTransitions().contains(transition)) {
                    // The backup is taken before the move and the reduction, so undo returns the
                    // bendpoints to their state before both.
                    movedTransitionBendpoints.put(transition, new PipelineChildLocationBackup(transition));

                    // A zero offset skips the move but still removes redundant bendpoints.
                    if (dx != 0 || dy != 0) {
                        TransitionLayoutHelper.moveBendpoints(transition, node, dx, dy);
                    }

                    List outList = TransitionLayoutHelper.eleminateRedundantBendpoints(transition);

                    if (outList.size() != transition.getTransitionBendPoints().size()) {
                        transition.removeTransitionBendPoints();
                        transition.addTransitionBendPoints(outList);
                    }

                }

            } catch (Exception exc) {
                handleException(new BeehiveCoreException(transition, "Unexpected  error.", exc));
            }
        }
    }

    /**
     * Undoes changes made on transitions during executeMoveAndReduceTransitionBendpoints. Transitions are from movedTransitionBendpoints HashMap.
     * 
     */
    protected void undoMoveAndReduceTransitionBendpoints() {
        // Only transitions are ever put into this map, so the cast on each key holds. The map is
        // reset to null afterwards.
        if (movedTransitionBendpoints != null) {
            Set<Object> keys = movedTransitionBendpoints.keySet();

            for (Iterator<Object> keyIter = keys.iterator(); keyIter.hasNext();) {
                CartridgePipelineTransition transition = (CartridgePipelineTransition) keyIter.next();
                PipelineChildLocationBackup child = movedTransitionBendpoints.get(transition);
                if (child != null) {
                    child.applyLocationBackup(transition);
                }
            }

            movedTransitionBendpoints = null;
        }
    }

    /**
     * Selects just the node after the command; an empty set when there is none.
     */
    public Set<CartridgePipelineNode> getBeehiveElementsToSelect() {
        if (getPipelineNode() != null) {
            Set<CartridgePipelineNode> elements = new HashSet<CartridgePipelineNode>(1);
            elements.add(getPipelineNode());
            return elements;
        }

        return Collections.emptySet();
    }

}
