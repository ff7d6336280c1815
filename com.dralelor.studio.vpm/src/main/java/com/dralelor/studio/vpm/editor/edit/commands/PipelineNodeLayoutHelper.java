package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorPositionConstants;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;

import java.util.List;

import org.eclipse.draw2d.geometry.Ray;

/**
 * Static geometry helpers for node orientation. ORIENTATION_VERTICAL uses connector directions as
 * stored; any other orientation uses them passed through turnDirection.
 */
public class PipelineNodeLayoutHelper
{
    /**
     * Hidden Constructor
     */
    private PipelineNodeLayoutHelper()
    {

    }

    /**
     * @param aPipelineNode node to turn
     * @return the new orientation that fits best to the
     *            prevailance of directions of attached transitions.
     */
    public static int getBestOrientation(final CartridgePipelineNode aPipelineNode)
    {
        // Each attached transition is scored for the current and for the turned connector
        // direction. A null node yields 0.
        if (aPipelineNode != null)
        {
            double scoreNoTurn = 0.d;
            double scoreTurn = 0.d;
            // for each out going transition
            BeehiveElement[] outTransitions = aPipelineNode.getOutTransitions();
            // Outgoing transitions add their dot product, so a source connector pointing along the
            // transition raises the score.
            for (int i = 0; i < outTransitions.length; i++)
            {
                CartridgePipelineTransition element = (CartridgePipelineTransition) outTransitions[i];

                CartridgePipelineNode sourceNode = element.getFromNode();
                CartridgePipelineNode targetNode = element.getToNode();
                ConnectionAnchorDescription sourceConnector = element.getFromConnector();
                ConnectionAnchorDescription targetConnector = element.getToConnector();

                // now get the current and the alternative dot product between the transition ray
                // and the source direction
                int sourceDirection = (CartridgePipelineNode.ORIENTATION_VERTICAL == sourceNode.getOrientation()) ? sourceConnector.getDirection()
                                : turnDirection(sourceConnector.getDirection());

                int targetDirection = (CartridgePipelineNode.ORIENTATION_VERTICAL == targetNode.getOrientation()) ? targetConnector.getDirection()
                                : turnDirection(targetConnector.getDirection());

                // get the relative position of the direction of the source connection to the next point in line
                // on the transition
                Ray transitionRay = getTransitionRay(element, sourceDirection, targetDirection, false);
                // Scaling the transition ray to a length of about 25 matches the direction rays,
                // so every transition weighs about the same whatever its length. For example, a
                // ray (250, 0) scales by 0.1 to (25, 0), and with direction ray (25, 0) it gives
                // 625. The scaled parts are truncated to int.
                double scale = 25.d / transitionRay.length();
                // calculate the product for the original direction of the source connection
                scoreNoTurn += getDirectionRay(sourceDirection).dotProduct(
                                new Ray((int) (scale * transitionRay.x), (int) (scale * transitionRay.y)));
                // turn the source direction
                int turned = turnDirection(sourceDirection);
                // and calculate the product with the new direction of the source connection
                transitionRay = getTransitionRay(element, turned, targetDirection, false);
                scale = 25.d / transitionRay.length();
                scoreTurn += getDirectionRay(turned).dotProduct(
                                new Ray((int) (scale * transitionRay.x), (int) (scale * transitionRay.y)));
            }

            // for each incomming transition
            BeehiveElement[] inTransitions = aPipelineNode.getInTransitions();
            // Incoming transitions subtract because their ray points into the target, so a target
            // connector facing against the arriving ray raises the score.
            for (int i = 0; i < inTransitions.length; i++)
            {
                CartridgePipelineTransition element = (CartridgePipelineTransition) inTransitions[i];

                CartridgePipelineNode sourceNode = element.getFromNode();
                CartridgePipelineNode targetNode = element.getToNode();
                ConnectionAnchorDescription sourceConnector = element.getFromConnector();
                ConnectionAnchorDescription targetConnector = element.getToConnector();

                // now get the current and the alternative dot product between the transition ray
                // and the target direction
                int sourceDirection = (CartridgePipelineNode.ORIENTATION_VERTICAL == sourceNode.getOrientation()) ? sourceConnector.getDirection()
                                : turnDirection(sourceConnector.getDirection());

                int targetDirection = (CartridgePipelineNode.ORIENTATION_VERTICAL == targetNode.getOrientation()) ? targetConnector.getDirection()
                                : turnDirection(targetConnector.getDirection());

                // get the relative position of the direction of the target connection to the previous point in line
                // on the transition
                Ray transitionRay = getTransitionRay(element, sourceDirection, targetDirection, true);
                double scale = 25.d / transitionRay.length();
                // calculate the product for the original direction of the target connection
                scoreNoTurn -= getDirectionRay(targetDirection).dotProduct(
                                new Ray((int) (scale * transitionRay.x), (int) (scale * transitionRay.y)));
                // turn the target direction
                int turned = turnDirection(targetDirection);
                // and calc the scalar product with the new direction of the target connection
                transitionRay = getTransitionRay(element, sourceDirection, turned, true);
                scale = 25.d / transitionRay.length();
                scoreTurn -= getDirectionRay(turned).dotProduct(
                                new Ray((int) (scale * transitionRay.x), (int) (scale * transitionRay.y)));
            }

            // tend to taking no turn
            boolean takeTurn = true;
            // Ties keep the current orientation; only a strictly higher turned score flips it.
            if (scoreTurn > scoreNoTurn)
            {
                takeTurn = false;
            }

            if (takeTurn)
            {
                return aPipelineNode.getOrientation();
            }
            // Any orientation other than ORIENTATION_HORIZONTAL, including unexpected values, turns
            // into ORIENTATION_HORIZONTAL.
            return (CartridgePipelineNode.ORIENTATION_HORIZONTAL == aPipelineNode.getOrientation()) ? CartridgePipelineNode.ORIENTATION_VERTICAL : CartridgePipelineNode.ORIENTATION_HORIZONTAL;

        }
        return 0;
    }

    /**
     * get The Ray of the two transition nodes of a connector defined by their direction in a
     * normalized node orientation: horizontal
     * 
     * @param transition transition to get ray off
     * @param sourceDir direction of source node
     * @param targetDir direction of target node
     * @param scaleToTarget measure from the last bend point to the target node instead of from the source node to
     *            the first bend point
     * @return the ray representing the transition direction
     */
    protected static Ray getTransitionRay(final CartridgePipelineTransition transition, int sourceDir, int targetDir,
                    final boolean scaleToTarget)
    {
        // The ray runs from source center to target center, scaled by RAY_UNIT, minus the source
        // direction ray plus the target direction ray. For example, centers (0,0) and (3,0) with
        // source direction EAST and target direction WEST give (300,0) - (25,0) + (-25,0) =
        // (250,0).
        CartridgePipelineNode sourceNode = transition.getFromNode();
        CartridgePipelineNode targetNode = transition.getToNode();
        DPoint sourceCenter = sourceNode.getNodeDisplay().getCenter();
        DPoint targetCenter = targetNode.getNodeDisplay().getCenter();

        // retrieve the transition bend points
        List transitionBendPoints = transition.getTransitionBendPoints();
        TransitionBendPoint sourceBendPoint = null;
        // With bend points only the first or the last leg is measured, and that bend point's
        // direction replaces the matching direction argument.
        if (!transitionBendPoints.isEmpty())
        {
            if (scaleToTarget)
            {
                // if we have trasition bendpoints use the point and direction of the last one
                // as the source
                sourceBendPoint = (TransitionBendPoint) transitionBendPoints.get(transitionBendPoints.size() - 1);
                sourceCenter = sourceBendPoint.getLocation();
                sourceDir = sourceBendPoint.getDirection();
            }
            else
            {

                // if we have trasition bendpoints use the point and direction of the first one
                // as the target
                sourceBendPoint = (TransitionBendPoint) transitionBendPoints.get(0);
                targetCenter = sourceBendPoint.getLocation();
                targetDir = sourceBendPoint.getDirection();
            }
        }
        return new Ray(RAY_UNIT * (targetCenter.getX() - sourceCenter.getX()),
                        RAY_UNIT * (targetCenter.getY() - sourceCenter.getY())).getAdded(
                        getDirectionRay(sourceDir).getScaled(-1)).getAdded(getDirectionRay(targetDir));

    }

    /**
     * Constant from which the direction ray's are derived
     */
    private static final int RAY_UNIT = 100;

    /**
     * Rays representing the nine possible directions
     */
    private static Ray[] dirRays = { new Ray(0, 0), new Ray(0, -RAY_UNIT / 4), new Ray(RAY_UNIT / 4, -RAY_UNIT / 4),
                    new Ray(RAY_UNIT / 4, 0), new Ray(RAY_UNIT / 4, RAY_UNIT / 4), new Ray(0, RAY_UNIT / 4),
                    new Ray(-RAY_UNIT / 4, RAY_UNIT / 4), new Ray(-RAY_UNIT / 4, 0),
                    new Ray(-RAY_UNIT / 4, -RAY_UNIT / 4) };

    /**
     * get the Ray to a certain direction
     * 
     * @param direction the direction
     * @return the Ray
     */
    protected static Ray getDirectionRay(final int direction)
    {
        // Mask 0x1d keeps NORTH, SOUTH, WEST and EAST and drops CENTER. NORTH and SOUTH give the y
        // part (-25 and +25), and WEST and EAST give the x part (-25 and +25). For example,
        // NORTH_EAST gives (25, -25). Any other combination gives the zero ray.
        switch (direction & 0x1d)
        {
            case ConnectionAnchorPositionConstants.NORTH:
                {
                    return dirRays[1];
                }
            case ConnectionAnchorPositionConstants.SOUTH:
                {
                    return dirRays[5];
                }
            case ConnectionAnchorPositionConstants.WEST:
                {
                    return dirRays[7];
                }
            case ConnectionAnchorPositionConstants.NORTH_WEST:
                {
                    return dirRays[8];
                }
            case ConnectionAnchorPositionConstants.SOUTH_WEST:
                {
                    return dirRays[6];
                }
            case ConnectionAnchorPositionConstants.EAST:
                {
                    return dirRays[3];
                }
            case ConnectionAnchorPositionConstants.NORTH_EAST:
                {
                    return dirRays[2];
                }
            case ConnectionAnchorPositionConstants.SOUTH_EAST:
                {
                    return dirRays[4];
                }
            default:
                {
                    break;
                }
        }
        return dirRays[0];
    }

    /**
     * Swaps a direction between the horizontal and the vertical node orientation
     */
    public static int turnDirection(final int dir)
    {
        // Maps NORTH to WEST, WEST to NORTH, SOUTH to EAST and EAST to SOUTH, which swaps x and y
        // of the direction ray. For example, NORTH_EAST, (25, -25), becomes SOUTH_WEST, (-25, 25).
        // All other bits are dropped.
        int result = 0;
        if ((dir & ConnectionAnchorPositionConstants.NORTH) != 0)
        {
            result |= ConnectionAnchorPositionConstants.WEST;
        }
        if ((dir & ConnectionAnchorPositionConstants.EAST) != 0)
        {
            result |= ConnectionAnchorPositionConstants.SOUTH;
        }
        if ((dir & ConnectionAnchorPositionConstants.SOUTH) != 0)
        {
            result |= ConnectionAnchorPositionConstants.EAST;
        }
        if ((dir & ConnectionAnchorPositionConstants.WEST) != 0)
        {
            result |= ConnectionAnchorPositionConstants.NORTH;
        }

        return result;
    }

    /**
     * get a direction that is basis for the current orientation of the node
     * 
     * @param dir the direction in horizontal orientation
     * @param node the node whose orientation is used
     * @return the direction for the node's orientation
     */
    public static int getOrientedDirection(final int dir, final CartridgePipelineNode node)
    {

        // Only ORIENTATION_HORIZONTAL is turned; every other value returns dir unchanged.
        if (node.getOrientation() == CartridgePipelineNode.ORIENTATION_HORIZONTAL)
        {
            return turnDirection(dir);
        }
        return dir;
    }
}
