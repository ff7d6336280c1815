package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

/**
 * Transition jumps to either a not reachable pipe node, startnode, subembedded Start node or to a not reachable start
 * node of a different pipeline.
 *
 */
public class CartridgePipelineTransitionNotReachableProblem extends CartridgePipelineTransitionProblem
{

    private String description = null;
    /**
     * Passed on to the solver as its resolution context. The solver uses it to choose which
     * options to show.
     */
    private final boolean endNodesAvailable;

    public CartridgePipelineTransitionNotReachableProblem( CartridgePipelineTransition transition, int severity,
                    String description, boolean endNodesAvailableParam )
    {
        super( transition, severity );
        this.description = description;
        this.endNodesAvailable = endNodesAvailableParam;
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getMessage()
     */
    public String getMessage()
    {
        return "Transition is not reachable: " + this.description;
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getProblemResolutionContext()
     */
    public String getProblemResolutionContext()
    {
        // Encoded as "true" or "false". The solver compares it against Boolean.TRUE.toString().
        return Boolean.toString( endNodesAvailable );
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getProblemResolutionActors()
     */
    public Class[] getProblemResolutionActors()
    {
        // Only one solver is offered, whatever the value of the flag.
        return new Class[] { CartridgePipelineTransitionNotReachableProblemSolver.class };
    }

}
