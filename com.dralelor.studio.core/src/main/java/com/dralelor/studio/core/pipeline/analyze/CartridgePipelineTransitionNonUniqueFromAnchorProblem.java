/*
 * Reports a transition that starts from a source connector that is already connected, keeping the
 * connector name for the message.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

/**
 * Pipeline transition is using a source anchor which is already connnected.
 *
 */
public class CartridgePipelineTransitionNonUniqueFromAnchorProblem extends CartridgePipelineTransitionProblem
{

    /**
     * Stored as passed without checks; a null value prints as "null" in the message.
     */
    private String sourceConnectorName;


    public CartridgePipelineTransitionNonUniqueFromAnchorProblem( CartridgePipelineTransition transition,
                    int severity, String connectorName )
    {
        super( transition, severity );
        this.sourceConnectorName = connectorName;
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getMessage()
     */
    public String getMessage()
    {
        return "The source connector '" + sourceConnectorName + "'" + "is already connected";
    }

}
