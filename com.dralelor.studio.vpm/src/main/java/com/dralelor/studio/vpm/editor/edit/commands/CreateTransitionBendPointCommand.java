/*
 * Adds one bend point to a transition at the location, direction and index held by the superclass,
 * and removes the bend point at that same index on undo.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

@SuppressWarnings("all")
public class CreateTransitionBendPointCommand extends TransitionBendPointCommand {

    public CreateTransitionBendPointCommand(CartridgePipelineTransition transition) {
        super("Create Bend Point", transition);
    }

    protected void doExecute() throws BeehiveCoreException {
        getTransition().addTransitionBendPoint(getLocation(), getDirection(), getIndex());

        // set best orientations for the nodes
        setBestOrientation();
    }

    protected void doUndo() throws BeehiveCoreException {
        restoreOldLocations();
        // Removal goes by index, which must still match the added bend point.
        getTransition().removeTransitionBendPoint(getIndex());
    }

}
