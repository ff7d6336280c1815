/*
 * Reports that a pipeline has nodes or transitions without ids; the flag passed at construction
 * decides which of the two the message names.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.pipeline.CartridgePipeline;

import java.util.List;

public class PipelineModelNoChildIdsProblem extends PipelineModelProblem
{

    private boolean isTransition;

    public PipelineModelNoChildIdsProblem( CartridgePipeline pipeline, int severity, List list, boolean isTransition )
    {
        super( pipeline, severity );
        this.isTransition = isTransition;
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getMessage()
     */
    public String getMessage()
    {
        // True selects the transition wording, false the node wording.
        return isTransition ? "The pipeline contains transitions with missing ids"
                        : "The pipeline contains nodes with missing ids";
    }

}
