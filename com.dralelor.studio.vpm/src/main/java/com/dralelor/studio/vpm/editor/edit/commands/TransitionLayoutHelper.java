package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorPositionConstants;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * Static routing helpers working on grid coordinates scaled by NORMALIZE_FACTOR; it cannot be
 * instantiated.
 */
public class TransitionLayoutHelper {

	/**
	 * Grid cells are scaled by 100 so connector offsets (25) and bendpoint offsets (50) stay
	 * integers.
	 */
	private static final int NORMALIZE_FACTOR =100;

	private TransitionLayoutHelper() {};
	
	
	/**
	 * The resulting order is from-connector, every bendpoint, then to-connector, hence a capacity
	 * of size+2.
	 */
	private static  PointList createNormalizedBendpointsList(CartridgePipelineTransition transition) {
		List bendpoints = transition.getTransitionBendPoints();
		PointList list = new PointList(bendpoints.size()+2);
		list.addPoint(createNormalizedBendpoint(new ConnectorBendpoint(transition.getFromNode(), transition.getFromConnector())));
		for (int i = 0; i < bendpoints.size(); i++) {
			list.addPoint(createNormalizedBendpoint(bendpoints.get(i)));
		}
		list.addPoint(createNormalizedBendpoint(new ConnectorBendpoint(transition.getToNode(), transition.getToConnector())));
	
		return list;
	}

	/**
	 * Determine if it is possible to route a direct line from the connector of <code>transition</code>'s
	 * from-Node to that of its to-Node.  In other words, determine if the two nodes 
	 * "line up" such that a line can be drawn between the two connectors.
	 * The connectors are those specified by the transition's fromConnector and toConnector.
	 * When it is possible to route a direct line from the transitions from to the to node without an
	 * intervening node, it is not necessary to use TransitionBendpoints.
	 * @param transition a CartridgePipelineTransition to examine.
	 * @return <strong>true</strong> if the direct route is possible.
	 */	
	private static boolean isDirectRoutePossible(CartridgePipelineTransition transition) {
		
		// Don't allow the direct route if another transition
		// connects the same two nodes
		BeehiveElement[] outTransitions = transition.getFromNode().getOutTransitions();
		
        for (int i = 0; i < outTransitions.length; i++) {
            CartridgePipelineTransition outTransition = (CartridgePipelineTransition) outTransitions[i];
            if (transition != outTransition)  {
            	if(transition.getToNode() == outTransition.getToNode()) {
            		return false;
            	}
            }
        }
        
		DPoint fromLocation = transition.getFromNode().getLocation();
		DPoint toLocation = transition.getToNode().getLocation();
		CartridgePipeline pipeline = transition.getPipeline();

		PointList list = createNormalizedBendpointsList(transition);
		Point start = list.getFirstPoint();
		Point end = list.getLastPoint();
		
		// Both the node cells and the normalized connector points must share x. A same-column pair
		// whose connectors point sideways gets no direct route.
		if (fromLocation.getX() == toLocation.getX() 
				&& start.x == end.x) {
			//in same column
			int colIndex = fromLocation.getX();
			int fromRowIndex = fromLocation.getY();
			int toRowIndex = toLocation.getY();
			// Two nodes in one cell have no route between them.
			if (fromRowIndex == toRowIndex) {
				return false;
			}
					
			if (fromRowIndex > toRowIndex) {
				//swap
				int i=fromRowIndex;
				fromRowIndex = toRowIndex;
				toRowIndex = i;
			}
					
			// Only cells strictly between the two nodes are checked, and any node there blocks the
			// route.
			for (int i = fromRowIndex+1; i < toRowIndex; i++) {
				Object intervening = pipeline.getNodeAt(colIndex, i);
				if (intervening != null) {
					return false;
				}
			}
			
			return true;
		} else if (fromLocation.getY() == toLocation.getY() 
				&& start.y == end.y) {
			// in same row
			int rowIndex = fromLocation.getY();
			int fromColIndex = fromLocation.getX();
			int toColIndex = toLocation.getX();
			if (fromColIndex == toColIndex) {
				return false;
			}
					
			if (fromColIndex > toColIndex) {
				// swap
				int i=fromColIndex;
				fromColIndex = toColIndex;
				toColIndex = i;
			}
					
			for (int i = fromColIndex+1; i < toColIndex; i++) {
				Object intervening = pipeline.getNodeAt(i, rowIndex);
				if (intervening != null) {
					return false;
				}
			}
			
			return true;
		}
	
		return false;
	}

	/**
	 * Return the List of TransitionBendpoints from the given transition which 
	 * remain required to draw the route from source to sink node once the
	 * bendpoints lying on the route anyway are removed.
	 * If isDirectRoutePossible() returns <strong>true</strong>,
	 * <strong>no</strong> TransitionBendpoints are required.
	 * @param transition the transition to analyze.
	 * @see #isDirectRoutePossible(CartridgePipelineTransition) 
	 */
	public static List eleminateRedundantBendpoints(CartridgePipelineTransition transition) {
		if (transition.getTransitionBendPoints().size() > 0) {
			
			if (isDirectRoutePossible(transition)) { 
				//eliminate all transition bendpoints when direct routing is possible
				return Collections.EMPTY_LIST;
			}
			
			List list = new ArrayList(transition.getTransitionBendPoints());
			PointList ptList = createNormalizedBendpointsList(transition);
			Polyline line = new Polyline();
			line.setPoints(ptList);
			
			// existingPtCount always equals i+1, because index 0 of ptList is the from-connector.
			// Each bendpoint is taken out in turn and tested against the line.
			int existingPtCount = 1;
			for (int i = 0; i < list.size(); i++) {
				Point removed = ptList.removePoint(existingPtCount);
				
				// A hit drops the bendpoint and restarts from the first one, because its removal
				// changes the segments its neighbours lie on.
				if (line.containsPoint(removed)) {
					list.remove(i);
					
					// reset, the loop increment brings i back to 0
					i = -1;
					existingPtCount = 1;
				} else {
					//restore
					ptList.insertPoint(removed, existingPtCount);
					existingPtCount++;
				}
			}
			return list;
		}
		
		return Collections.EMPTY_LIST;
	}
	
	private static int getDirection(Object bendpoint) {
		if (bendpoint instanceof TransitionBendPoint) {
			return ((TransitionBendPoint) bendpoint).getDirection();
		} else if (bendpoint instanceof ConnectorBendpoint) {
			return ((ConnectorBendpoint) bendpoint).direction;
		}
		// Fallback direction for objects that are neither kind of bendpoint.
		return 2;
	}
	
	private static DPoint getLocation(Object bendpoint) {
		if (bendpoint instanceof TransitionBendPoint) {
			return ((TransitionBendPoint) bendpoint).getLocation();
		} else if (bendpoint instanceof ConnectorBendpoint) {
			return ((ConnectorBendpoint) bendpoint).location;
		}
		// Callers pass only TransitionBendPoint or ConnectorBendpoint.
		return null;
	}
	
	/**
	 * Create a model-independent representation of a TransitionBendpoint.
	 * Used to facilitate routing calculations.
	 * @param bendpoint
	 * @return a org.eclipse.draw2d.geometry.Point
	 */
	private static Point createNormalizedBendpoint(Object bendpoint) {
		DPoint location = getLocation(bendpoint);
		int direction = getDirection(bendpoint);
		boolean isTransitionBendpoint = (bendpoint instanceof TransitionBendPoint);
		
		// shift the point by the direction bit flags
		Point ptNormalized = new Point(location.getX()*NORMALIZE_FACTOR, location.getY()*NORMALIZE_FACTOR);
		// Flag EAST shifts +x, WEST shifts -x, SOUTH shifts +y and NORTH shifts -y. Bendpoints
		// move half a cell and connectors a quarter. For example, a bendpoint at (2,5) with flag
		// SOUTH becomes (200,550), and a connector there becomes (200,525).
		if ((direction & ConnectionAnchorPositionConstants.EAST) != 0) {
			ptNormalized.x += NORMALIZE_FACTOR/(isTransitionBendpoint ? 2 : 4);
		}
		if ((direction & ConnectionAnchorPositionConstants.WEST) != 0) {
			ptNormalized.x -= NORMALIZE_FACTOR/(isTransitionBendpoint ? 2 : 4);
		}
		if ((direction & ConnectionAnchorPositionConstants.SOUTH) != 0) {
			ptNormalized.y += NORMALIZE_FACTOR/(isTransitionBendpoint ? 2 : 4);
		}
		if ((direction & ConnectionAnchorPositionConstants.NORTH) != 0) {
			ptNormalized.y -= NORMALIZE_FACTOR/(isTransitionBendpoint  ? 2 : 4);
		}
		
		return ptNormalized;
	}
	
	/**
	 * Smartly move the TransitionBendpoints of a transition whose end node was moved by
	 * deltaX/deltaY. Bendpoints orthogonal to the moved end are shifted if the target
	 * location is free. Bendpoints on the moved node's connector, or no longer
	 * horizontally or vertically between the from and to points, are removed.
	 */
	public static void moveBendpoints(CartridgePipelineTransition transition, CartridgePipelineNode node, int deltaX, int deltaY) {
		if (transition.getTransitionBendPoints().size() > 0) {
			
			ConnectorBendpoint movedBendpoint = null;
			
			//connector points at both ends of the transition
			ConnectorBendpoint fromPt = new ConnectorBendpoint(transition.getFromNode(), transition.getFromConnector());
			// Both normalized ends are computed before the moved end is shifted back, so the
			// between-test at the end uses current positions.
			Point normalizedFromPt = createNormalizedBendpoint(fromPt);
			ConnectorBendpoint toPt = new ConnectorBendpoint(transition.getToNode(), transition.getToConnector());
			Point normalizedToPt = createNormalizedBendpoint(toPt);
			
			//identify the updated point
			if (node.equals(transition.getFromNode())) {
				movedBendpoint = fromPt;
			} else if (node.equals(transition.getToNode())) {
				movedBendpoint = toPt;
			}
			if (movedBendpoint != null) {
				
				// This edits only the connector's own copy of the location. With the node already
				// at its new cell, subtracting the delta gives its position before the move.
				movedBendpoint.location.setX(movedBendpoint.location.getX()-deltaX);
				movedBendpoint.location.setY(movedBendpoint.location.getY()-deltaY);	
				Point updatedPt = createNormalizedBendpoint(movedBendpoint);
				
				List bendpoints = transition.getTransitionBendPoints();
				
				//iterate through the bends and check the location for orthogonal and in-between bendpoints.
				for (int i = 0; i < bendpoints.size(); i++) {
					TransitionBendPoint bp = (TransitionBendPoint) bendpoints.get(i);
					
					Point bpNormalized = createNormalizedBendpoint(bp);
					// A bendpoint in the node's cell facing its connector is removed. i-- keeps
					// the index on the next element.
					if (isSameLocation(bp, node)) {
						transition.removeTransitionBendPoint(i);
						i--;
					} else {
					
						if (isOrthogonal(updatedPt, bpNormalized)) {
							//the updated bendpoint is orthogonal to this bend,
							//move this bend along the axis it does not share
							//with its next neighbor
							Point nextNeighbor = getNextNeigbor(movedBendpoint, fromPt, toPt, bendpoints, i);
							if (nextNeighbor != null) {
								boolean isVertical = isOrthogonalX(bpNormalized, nextNeighbor);
								boolean isHorizontal = isOrthogonalY(bpNormalized, nextNeighbor);
								
								// The bendpoint moves only along the axis it does not share with
								// its neighbour, which keeps the segment straight. The shift is
								// skipped if the target cell is occupied.
								moveBendpoint(bp, isVertical ? 0 : deltaX, isHorizontal ? 0 : deltaY);
							}
						}
					
						// A bendpoint outside the span of the two ends on both axes is dropped.
						if (!isBendpointBetween(bpNormalized, normalizedFromPt, normalizedToPt)) {
							//if the bend is not between the horizontal and vertical
							//from and to points, it can be removed
							transition.removeTransitionBendPoint(i);
							i--;
						}
					}
				}
			}
		}
	}
	
	/**
	 * The bounds are inclusive and the ends may be in either order. For example, x=150 between 100
	 * and 300 is true whatever the y values are.
	 */
	private static boolean isBendpointBetween(Point bp, Point fromPt, Point toPt) {
		if (bp.x >= fromPt.x && bp.x <= toPt.x) {
			return true;
		} else if (bp.x <= fromPt.x && bp.x >= toPt.x) {
			return true;
		} else if (bp.y >= fromPt.y && bp.y <= toPt.y) {
			return true;
		} else if (bp.y <= fromPt.y && bp.y >= toPt.y) {
			return true;
		}
		return false;
	}
	
	/**
	 * For the from end, the neighbour is the next bendpoint or, after the last one, the
	 * to-connector. The to end mirrors this. A moved point that is neither end yields null.
	 */
	private static Point getNextNeigbor(ConnectorBendpoint movedBendpoint, ConnectorBendpoint fromPt, ConnectorBendpoint toPt, List bendpoints, int index) {
		Point nextNeighbor = null;
		if (fromPt == movedBendpoint) {
			if (index+1 < bendpoints.size()) {
				nextNeighbor = createNormalizedBendpoint((TransitionBendPoint) bendpoints.get(index+1));
			} else {
				nextNeighbor = createNormalizedBendpoint(toPt);
			}
		} else if (toPt == movedBendpoint) {
			if (index-1 >= 0) {
				nextNeighbor = createNormalizedBendpoint((TransitionBendPoint) bendpoints.get(index-1));
			} else {
				nextNeighbor = createNormalizedBendpoint(fromPt);
			}
		}
		return nextNeighbor;
	}
	
	/**
	 * The from-connector is used whenever node is the from-node; otherwise the to-connector is
	 * used.
	 */
	private static boolean isSameLocation(TransitionBendPoint point, CartridgePipelineNode node) {
		DPoint loc = getLocation(point);
		DPoint nodeLoc = node.getLocation();
		
		int direction = getDirection(point);
		ConnectorBendpoint otherPt = null;
		if (point.getTransition().getFromNode() == node) {
			otherPt = new ConnectorBendpoint(node, point.getTransition().getFromConnector());
		} else {
			otherPt = new ConnectorBendpoint(node, point.getTransition().getToConnector());
		}
		
		// A bendpoint in the node's cell matches only when its direction opposes the connector's
		// (EAST against WEST, SOUTH against NORTH). A bendpoint without these flags always
		// matches.
		if (loc.getX() == nodeLoc.getX() && loc.getY() == nodeLoc.getY()) {
			if ((direction & ConnectionAnchorPositionConstants.EAST) != 0) {
				return (otherPt.direction & ConnectionAnchorPositionConstants.WEST) != 0;
			} else if ((direction & ConnectionAnchorPositionConstants.WEST) != 0) {
				return (otherPt.direction & ConnectionAnchorPositionConstants.EAST) != 0;
			} else if ((direction & ConnectionAnchorPositionConstants.SOUTH) != 0) {
				return (otherPt.direction & ConnectionAnchorPositionConstants.NORTH) != 0;
			} else if ((direction & ConnectionAnchorPositionConstants.NORTH) != 0) {
				return (otherPt.direction & ConnectionAnchorPositionConstants.SOUTH) != 0;
			} else {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Check if there's no intersecting node before moving a bend
	 */
	private static boolean moveBendpoint(TransitionBendPoint bend, int deltaX, int deltaY) {
		// A bendpoint is never moved onto a cell that holds a node.
		if (bend.getTransition().getPipeline().getNodeAt(bend.getLocationX() + deltaX, bend.getLocationY() + deltaY) == null) {
			bend.getTransition().moveBendpoint(bend, deltaX, deltaY);
			return true;
		}
		return false;
	}
	
	private static boolean isOrthogonal(Point pt1, Point pt2) {
		if (isOrthogonalX(pt1, pt2)) {
			return true;
		} else if (isOrthogonalY(pt1, pt2)) {
			return true;
		}
		return false;
	}
	
	private static boolean isOrthogonalY(Point pt1, Point pt2) {
		if (pt1.y == pt2.y) {
			return true;
		}
		return false;
	}
	
	private static boolean isOrthogonalX(Point pt1, Point pt2) {
		if (pt1.x == pt2.x) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Move the other endpoints and eliminate redundant
	 * TransitionBendpoints.
	 * @return a Command that executes the movement of other node then eliminate
	 * redundant TransitionBendpoints, if appropriate based on the
	 * user's preferences.
	 */
	public static Command addTransitionLayoutCommand(Command addedCommand, CartridgePipelineNode node) {
		// With the auto-layout preference off, the given command is returned unwrapped.
		if (VPMPreferences.getPreferenceStore()
				.getBoolean("com.dralelor.studio.vpm.preferences.autolayout.transitions")) {
		
			List transitions = BeehiveElement.toModificableList(node.getInTransitions());
			// Call nodes contribute their out-transition only when there is exactly one.
			if (node instanceof CartridgePipelineCallNode) {
				//for CartridgePipelineCallNode only add the out-transition if it is
				//the only one. For other node types, add all out-transitions
				BeehiveElement[] outTransitions = node.getOutTransitions();
				if (1 == outTransitions.length) {
					transitions.add(outTransitions[0]);
				}
			} else 	{
				transitions.addAll(BeehiveElement.toList(node.getOutTransitions()));
			}
			
			// Without transitions, the original command is returned rather than an empty compound.
			if (!transitions.isEmpty()) {
				// The compound keeps the original label and runs the original command first, then
				// one layout command per transition.
				CompoundCommand postMoveComamnd = new CompoundCommand(addedCommand.getLabel());
				postMoveComamnd.add(addedCommand);
				
				for (Iterator it = transitions.iterator(); it.hasNext();) {
					CartridgePipelineTransition transition = (CartridgePipelineTransition) it.next();
					postMoveComamnd.add(new LayoutTransitionCommand(transition));
				}
				return postMoveComamnd;
			}
		}
		return addedCommand;
	}

	static class ConnectorBendpoint {
		/**
		 * Holds a copy of the node's cell, so shifting it never moves the node itself.
		 */
		DPoint location = new DPoint();
		int direction;
		
		ConnectorBendpoint(CartridgePipelineNode node, ConnectionAnchorDescription location) {
			this.location.setX(node.getLocation().getX());
			this.location.setY(node.getLocation().getY());
			direction = PipelineNodeLayoutHelper.getOrientedDirection(location.getDirection(), node);
		}
	}
}
