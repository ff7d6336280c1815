/*
 * Fixes an invalid pipeline name by renaming the descriptor after the pipeline's base file,
 * recomputing the identifying name and saving. canRun is false when the problem element is not a
 * CartridgePipeline, because getPipeline then returns null and solveProblem could not proceed.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.core.runtime.CoreException;

/**
 * Solver to correct a wrong name attribute in a pipeline descriptor file.
 *
 */
public class CartridgePipelineINDescriptorProblemSolver extends BeehiveElementProblemSolver
{


    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#solveProblem()
     */
    public void solveProblem()
    {
        CartridgePipeline pipeline = getPipeline();
        pipeline.getDPipeline().setName( getPipeline().getBaseFileName() );
        // The identifying name is recomputed after the rename and before the save. These changes
        // are made in memory and are not undone if save fails, because the CoreException is only
        // reported.
        pipeline.setIdentifyingName( pipeline.createUnifiedName() );
        try
        {
            pipeline.save();
        }
        catch( CoreException e )
        {
            handleException("Could not set pipeline descriptor.", e);
        }
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#getOptionMessages()
     */
    public String[] getOptionMessages()
    {
        // The option shows the target name; for example, base file name "Checkout" gives "Set
        // pipeline name to Checkout".
        return new String[] { "Set pipeline name to " + getPipeline().getBaseFileName() };
    }


    protected CartridgePipeline getPipeline()
    {
        if( getBeehiveElement() instanceof CartridgePipeline )
        {
            return (CartridgePipeline)getBeehiveElement();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * @see com.dralelor.studio.core.common.problems.IProblemResolution#canRun()
     */
    public boolean canRun()
    {
        if( getPipeline() == null )
            return false;
        return super.canRun();
    }

}
