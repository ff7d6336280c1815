/*
 * Base for problems attached to a single transition. The transition is stored as the problem's
 * element with a fallback message, and getTransition casts it back.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

/**
 * Parent problem of all transition problems.
 * 
 */
public class CartridgePipelineTransitionProblem extends BeehiveProblem
{


    public CartridgePipelineTransitionProblem( CartridgePipelineTransition transition, int severity )
    {
        super( transition, severity, "Unkown problem in transition" );
    }

    public CartridgePipelineTransition getTransition() {
        return (CartridgePipelineTransition)getBeehiveElement();
    }

}
