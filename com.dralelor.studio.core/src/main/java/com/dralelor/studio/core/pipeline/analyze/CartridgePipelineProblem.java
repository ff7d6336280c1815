/*
 * Base for problems attached to a whole pipeline. The pipeline is passed up as the problem's
 * element with a generic message, and getPipeline casts it back.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

/**
 * Abstract Parent for all pipeline related problems.
 *
 */
public abstract class CartridgePipelineProblem extends BeehiveProblem
{

    public CartridgePipelineProblem(  CartridgePipeline pipeline, int severity  )
    {
        super( pipeline, severity, "Unknown problem in pipeline" );
    }

    public CartridgePipeline getPipeline()
    {
        return (CartridgePipeline)getBeehiveElement();
    }


}
