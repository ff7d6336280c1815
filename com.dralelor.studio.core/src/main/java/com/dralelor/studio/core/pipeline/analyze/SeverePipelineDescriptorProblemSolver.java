/*
 * Offers a single option: deleting the pipeline the problem is attached to.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

/**
 * Solver for pipeline descriptor problems of type {@link SeverePipelineDescriptorProblem}.<br/>
 *
 */
public class SeverePipelineDescriptorProblemSolver extends BeehiveElementProblemSolver
{


    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#solveProblem()
     */
    public void solveProblem()
    {
        // The cast is unchecked here; canRun returns false unless the element is a
        // CartridgePipeline, so canRun must be consulted before this is called.
        CartridgePipeline pipeline = (CartridgePipeline) getBeehiveElement();
        pipeline.delete();
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#getOptionMessages()
     */
    public String[] getOptionMessages()
    {
        return new String[] { "Delete corrupt pipeline descriptor." };
    }

    /**
     * @see com.dralelor.studio.core.common.problems.IProblemResolution#canRun()
     */
    public boolean canRun()
    {
        // Does not call super.canRun(), so only the element's presence and type decide whether the
        // solver can run.
        if( getBeehiveElement() == null || !(getBeehiveElement() instanceof CartridgePipeline) )
            return false;
        return true;
    }

}
