/*
 * Removes every bend point from a transition and restores them on undo. doExecute copies each bend
 * point into a LocationRay before removing them. doUndo clears the transition again and adds each
 * saved ray back at its old index, inside a start/finish change bracket.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.LocationRay;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Command for removing all bend points of a transition
 * 
 */
public class RemoveBendPointsTransitionCommand extends AbstractTransitionCommand
{

    /**
     * the old transition points stored as location rays.
     */
    private List oldLocationRays = null;

    /**
     * ctor
     */
    public RemoveBendPointsTransitionCommand(final CartridgePipelineTransition transition)
    {
        super("Remove Bend Points", transition);
    }

    @Override
    protected void doExecute() throws BeehiveCoreException
    {
        List bendPoints = getTransition().getTransitionBendPoints();
        if (!bendPoints.isEmpty())
        {
            // The snapshot is rebuilt on each run that finds bend points, including redo, so it
            // matches the points about to be removed.
            oldLocationRays = new ArrayList(bendPoints.size());
            Iterator pointIter = bendPoints.iterator();
            while (pointIter.hasNext())
            {
                TransitionBendPoint point = (TransitionBendPoint) pointIter.next();
                oldLocationRays.add(point.asLocationRay());
            }
        }
        getTransition().removeTransitionBendPoints();
    }

    @Override
    protected void doUndo() throws BeehiveCoreException
    {
        getTransition().startBeehiveElementChange();
        try
        {
            // Clearing first keeps the restored points from mixing with any already on the
            // transition. Adding at index i rebuilds the saved order: for example, three rays go
            // back to positions 0, 1 and 2.
            getTransition().removeTransitionBendPoints();
            if (oldLocationRays != null)
            {
                for (int i = 0; i < oldLocationRays.size(); i++)
                {
                    LocationRay lRay = (LocationRay) oldLocationRays.get(i);
                    getTransition().addTransitionBendPoint(lRay.getLocationX(), lRay.getLocationY(), lRay.getDirection(), i);
                }
            }
        }
        finally
        {
            getTransition().finishBeehiveElementChange();
        }
    }

    @Override
    public boolean canExecute()
    {
        // With no bend points there is nothing to remove, so the command is disabled.
        if (super.canExecute() && !getTransition().getTransitionBendPoints().isEmpty())
        {
            return true;
        }
        return false;
    }
}
