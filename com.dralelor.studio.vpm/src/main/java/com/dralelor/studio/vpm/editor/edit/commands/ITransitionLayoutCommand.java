package com.dralelor.studio.vpm.editor.edit.commands;

import java.util.List;

/**
 * Implemented by commands that can be told to skip laying out transitions.
 */
public interface ITransitionLayoutCommand {

    /**
     * Set a list of transitions which should not be laid out.
     * 
     * @param transitions
     *            List of {@link CartridgePipelineTransition} objects.
     */
    public void setDoNotLayoutTransitions(List transitions);
}
