/*
 * Creates one node of a given class in a pipeline at a given point, and removes it again on undo.
 * doExecute creates or reuses the node, runs the optional initializer, frees room at the point and
 * places the node there. It then uses the inherited helpers to split an existing transition and
 * reduce bendpoints. doUndo reverses these steps in the opposite order and clears the node, so a
 * later execute creates a new one.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.vpm.VPMPlugin;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;

@SuppressWarnings("all")
public class CreatePipelineNodeCommand extends AbstractPipelineNodeCommand implements IPerformSelectionCommand, IPerformDirectEditCommand {

    private DPoint location;
    private DPoint size;
    private CartridgePipeline pipeline;
    private Class type;
    private INodeInitializer initializer;

    private boolean avoidDirectEdit = false;

    /**
     * Standard constructor for Pipeline windows.
     * 
     * @param nodeType
     *            type of node to create
     * @param pipeline
     *            pipeline the node belongs to
     * @param point
     *            location coordinate of the node in the pipeline
     * @param nodeInitializer
     *            optional initializer applied to the created node
     */
    public CreatePipelineNodeCommand(Class nodeType, CartridgePipeline pipeline, DPoint point, INodeInitializer nodeInitializer) {

        // The node is null here because it only exists once doExecute runs.
        super("Create Node", null);

        if (pipeline == null) {
            throw new IllegalArgumentException("Pipeline must not be null!");
        }

        if (point == null) {
            throw new IllegalArgumentException("Layout contraint must not be null!");
        }

        if (nodeType == null) {
            throw new IllegalArgumentException("Node type must not be null!");
        }

        this.pipeline = pipeline;
        setNodeType(nodeType);

        // create all locations in pipeline coordinates
        this.location = new DPoint();
        // Copying the coordinates means later changes to the caller's point do not move the node.
        this.location.setX(point.getX());
        this.location.setY(point.getY());

        this.size = new DPoint();
        this.size.setX(1);
        this.size.setY(1);

        this.initializer = nodeInitializer;
    }

    public void setNodeType(Class nodeType) {
        this.type = nodeType;
    }

    public boolean canExecute() {
        // Overrides the inherited check, which is false while no node exists; the constructor
        // already rejects a null pipeline.
        return !getPipeline().isReadOnly();
    }

    protected void doExecute() {

        try {
            getPipeline().startBeehiveElementChange("addNode");

            CartridgePipelineNode node = getPipelineNode();

            if (getPipelineNode() == null) {
                // create the node and set the location in pipeline coordinates
                node = getPipeline().createNode(type);
                setPipelineNode(node);
            }

            if (initializer != null) {
                initializer.init(node);
            }

            ArrayList nodes = new ArrayList();
            nodes.add(node);
            // Room is made before the node moves there; the result is recorded with addOldLocation
            // for restoreOldLocations in doUndo.
            addOldLocation(getPipeline().createFreeField(location.getX(), location.getY(), nodes));

            node.setLocation(location);
            node.setSize(size);

            // store for re-execution and undo operations
            setPipelineNode(node);

            // Must follow setLocation, since the swap check inside the split compares this node's
            // location with that of its new predecessor.
            executeSplitExistingTransitionIfPossible();

            // Comes after the split so the two new transitions are among those whose bendpoints
            // get reduced.
            executeReduceTransitionBendpoints(getPipelineNode());

        } catch (CoreException exc) {
            VPMPlugin.log(exc.getStatus());
            ErrorDialog.openError(VPMPlugin.getActiveWorkbenchShell(), "Node Creation Error", "An error occured during pipeline node creation!",
                    exc.getStatus());
            // The node stays set, so a later undo removes it and restores displaced nodes.
        } finally {
            getPipeline().finishBeehiveElementChange();
        }

    }

    protected void doUndo() throws CoreException {

        if (getPipelineNode() != null) {
            undoReduceTransitionBendpoints();
            // The split is undone while the node is still set, because undoing it reaches the
            // pipeline through getPipelineNode().
            undoSplitExistingTransitionIfPossible();
            restoreOldLocations();
            getPipeline().removeNode(getPipelineNode());
            setPipelineNode(null);
        }

    }

    public CartridgePipeline getPipeline() {
        // Uses the stored pipeline because the node is null before the first execute and after
        // undo.
        return pipeline;
    }

    protected DPoint getLocation() {
        return location;
    }

    public void setAvoidDirectEdit(boolean avoidDirectEdit) {
        this.avoidDirectEdit = avoidDirectEdit;
    }

    public Object getElementToEdit() {
        return avoidDirectEdit == false ? getPipelineNode() : null;
    }
}
