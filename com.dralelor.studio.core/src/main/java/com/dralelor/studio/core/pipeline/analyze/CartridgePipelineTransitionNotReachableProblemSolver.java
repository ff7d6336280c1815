package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Transition jumps to either a not reachable pipe node, startnode, subembedded Start node or to a not reachable start
 * node of a different pipeline. <br/>
 * In case the destination of the transition is not available,
 * you can either search for a different destination or change the transition to call ordinary pipeline.
 *
 */
public class CartridgePipelineTransitionNotReachableProblemSolver extends BeehiveElementProblemSolver
{


    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#solveProblem()
     */
    public void solveProblem() throws InvocationTargetException, CoreException
    {

    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#getDescription()
     */
    public String getDescription()
    {
        return "Hallo from ";
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor()
    {
        // Icon shown next to the resolution options.
        return BeehivePlugin.getImageDescriptor( "cartridge.gif" );
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#getOptionMessages()
     */
    public String[] getOptionMessages()
    {
        // "true" comes from the problem's endNodesAvailable flag. Any other value, null included,
        // falls through to the pipeline jump option.
        if( Boolean.TRUE.toString().equals( getProblemResolutionContextString() ) )
        {
            // The first two options are the same in both lists. Only the third option differs.
            return new String[] { "Call different pipeline.", "Remove transition",
                                          "Edit transition connector name." };
        }
        return new String[] { "Call different pipeline.", "Remove transition",
                                      "Change call node into pipeline jump." };
    }

}
