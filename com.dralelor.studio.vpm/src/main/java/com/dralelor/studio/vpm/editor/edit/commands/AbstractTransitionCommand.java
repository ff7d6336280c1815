package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

@SuppressWarnings("all")
public abstract class AbstractTransitionCommand extends NodeLocationCommand {

    private CartridgePipelineTransition transition;
    private boolean enforceJoinNodeUsage;

    private boolean useNewStyleJoinNodes;

    /**
     * Defaults to enforcing join nodes with old style join nodes.
     */
    protected AbstractTransitionCommand(String label, CartridgePipelineTransition transition) {
        this(label, transition, true, false);
    }

    /**
     * @param useJoinNodes
     *            global setting in the preferences, controlling if join nodes have to be used
     * @param createNewStyleJoinNodes
     *            refers to the different join node types, using old style or new style join nodes; however only relevant if the above flag is
     *            'true'
     */
    protected AbstractTransitionCommand(String label, CartridgePipelineTransition transition, boolean useJoinNodes, boolean createNewStyleJoinNodes) {
        super(label);

        this.enforceJoinNodeUsage = useJoinNodes;
        this.useNewStyleJoinNodes = createNewStyleJoinNodes;

        if (getLabel() == null) {
            setLabel("Transition Operation");
        }

        this.transition = transition;

        if (getTransition() == null) {
            setDebugLabel(getLabel());
        } else {
            setDebugLabel(getLabel() + " " + getTransition().getIdentifyingName());
        }
    }

    protected CartridgePipelineTransition getTransition() {
        return this.transition;
    }

    /**
     * Refuses to run without a transition or on a read-only transition.
     */
    public boolean canExecute() {
        if (getTransition() == null) {
            return false;
        } else {
            return !getTransition().isReadOnly();
        }
    }

    public boolean enforceJoinNodeUsage() {
        return enforceJoinNodeUsage;
    }

    /**
     * Can be changed after construction; canExecute in subclasses reads the current value.
     */
    public void setEnforceJoinNodeUsage(boolean useJoinNodes) {
        this.enforceJoinNodeUsage = useJoinNodes;
    }

    public boolean useNewStyleJoinNodes() {
        return useNewStyleJoinNodes;
    }

    public void setUseNewStyleJoinNodes(boolean createNewStyleJoinNodes) {
        this.useNewStyleJoinNodes = createNewStyleJoinNodes;
    }
}
