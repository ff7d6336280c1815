package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

/**
 * Command that creates a new Join Node on existing Transition, setting the Join node
 * location at particular point.
 *
 */
public class TransitionJoiningNodeCommand extends CreatePipelineNodeCommand {

	/**
	 * The Join node is created in the same pipeline as the transition it is placed on.
	 */
	public TransitionJoiningNodeCommand(CartridgePipelineTransition existingTransition, DPoint creationLocation, INodeInitializer initializer) {
		super(CartridgePipelineJoinNode.class, existingTransition.getPipeline(), creationLocation, initializer);
		setExistingTransition(existingTransition);
	}

	
	/**
	 * A read-only transition blocks creation regardless of the base command's checks.
	 */
	public boolean canExecute() {
		if (! getExistingTransition().isReadOnly()) {
			return super.canExecute();
		}
		return false;
	}
}
