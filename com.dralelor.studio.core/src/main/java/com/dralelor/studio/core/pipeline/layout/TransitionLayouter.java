package com.dralelor.studio.core.pipeline.layout;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorPositionConstants;
import com.dralelor.studio.core.pipeline.node.LocationRay;

import java.util.Stack;

/**
 * Routes a transition on a half-step grid. Node coordinates are doubled, so odd values lie on node
 * positions and even values lie between them. Each search runs straight, turns once and recurses.
 */
public class TransitionLayouter implements ConnectionAnchorPositionConstants {

    protected GridHalfPoint target = null;

    // the found waypoints
    protected Stack waypointStack = new Stack();

    protected CartridgePipelineTransition transition;

    // recursion counter
    protected int iterations = 0;

    /**
     * Counts every recursive findPath call within one search, not the depth. It is reset only in
     * findPath(start, direction).
     */
    protected static final int MAX_ITERATIONS = 10;

    protected int maxX;
    protected int maxY;

    public TransitionLayouter(CartridgePipelineTransition t) {
        transition = t;
        DPoint lMaxDim = transition.getPipeline().getMaxDimension();

        // Upper bounds checked by testValid. For example, a max dimension of 3 x 2 gives maxX 20
        // and maxY 18.
        maxX = 14 + (lMaxDim.getX() * 2);
        maxY = 14 + (lMaxDim.getY() * 2);
    }

    public void layout() {
        System.out.println("## TransitionLayouter: " + transition);
        // Bendpoints are replaced only when a path was found; otherwise the existing ones stay as
        // they are.
        if (findPath()) {
            // The finally block ensures the change is finished even if adding a bendpoint throws.
            this.transition.startBeehiveElementChange();
            try {
                this.transition.removeTransitionBendPoints();
                for (int i = 0; i < this.waypointStack.size(); i++) {
                    GridHalfPoint p = (GridHalfPoint) this.waypointStack.get(i);
                    this.transition.addTransitionBendPoint(p.getGridX(), p.getGridY(), p.getDirection(), i);
                }
                // a final bendpoint is added unless the target lies on a
                // node position (direction CENTER)
                if (CENTER != target.getDirection()) {
                this.transition.addTransitionBendPoint(this.target.getGridX(), this.target.getGridY(), this.target.getDirection(),
                                                           this.waypointStack.size());
                }
            }
            finally {
                this.transition.finishBeehiveElementChange();
            }
        }
    }

    protected boolean findPath() {
        LocationRay lStart = getStartLocation();
        LocationRay lTarget = getTargetLocation();
        // target must be set before the early return below, because layout reads it in every case.
        this.target = new GridHalfPoint(lTarget);

        // No search is done here; layout then uses waypointStack as it currently stands, plus the
        // target.
        if (this.transition.getSourcePipelineNode().supportsNamedOutConnections()) {
            return true;
        }

        GridHalfPoint gStart = new GridHalfPoint(lStart);

        int lStartDir = lStart.getDirection();
        // For start directions NONE and CENTER, a path in direction SOUTH wins immediately.
        // Otherwise the shortest of NORTH, WEST and EAST is taken, and on equal length the earlier
        // one wins.
        if (lStartDir == NONE || lStartDir == CENTER) {

            Stack shortest = null;

            if (findPath(gStart, SOUTH)) {
                // a path in the default direction is taken right away
                return true;
            }

            if (findPath(gStart, NORTH)) {
                // found a path in north direction
                if (shortest == null || (this.waypointStack.size() < shortest.size())) {
                    // A clone is needed because the next findPath call clears waypointStack.
                    shortest = (Stack) this.waypointStack.clone();
                }
            }

            if (findPath(gStart, WEST)) {
                // found a path in west direction
                if (shortest == null || (this.waypointStack.size() < shortest.size())) {
                    shortest = (Stack) this.waypointStack.clone();
                }
            }

            if (findPath(gStart, EAST)) {
                // found a path in east direction
                if (shortest == null || (this.waypointStack.size() < shortest.size())) {
                    shortest = (Stack) this.waypointStack.clone();
                }
            }

            if (shortest != null) {
                this.waypointStack = shortest;
                return true;
            }
        }
        else {
            if (findPath(gStart, lStartDir)) {
                return true;
            }
        }
        return false;
    }

    protected LocationRay getStartLocation() {
        return transition.getFromLocationRay();
    }

    protected LocationRay getTargetLocation() {
        return transition.getToLocationRay();
    }

    /**
     * First tries turning toward the target, then turning away from it. The second attempt shares
     * the iteration budget with the first, because iterations is not reset again.
     */
    protected boolean findPath(GridHalfPoint aStart, int aInitialDirection) {
        this.waypointStack.clear();
        this.iterations = 0;
        boolean lFound = findPath(aStart, aInitialDirection, false);
        if (!lFound) { return findPath(aStart, aInitialDirection, true); }
        return lFound;
    }

    /**
     * Returns true once the target is reached. Any Exception (leaving the range, an occupied node,
     * direction CENTER) ends this branch with false.
     */
    protected boolean findPath(GridHalfPoint aStart, int aInitialDirection, boolean aMoveParallelToTarget) {
        try {
            // Post-increment: with MAX_ITERATIONS 10, calls with counts 0 to 10 run and the 12th
            // call returns false.
            if (this.iterations++ > MAX_ITERATIONS) {
                // recursion stops here
                return false;
            }

            GridHalfPoint current = new GridHalfPoint(aStart);
            GridHalfPoint previous;

            // first move in the initial direction
            while ((previous = new GridHalfPoint(current)) != null) {
                // check whether the target location has been reached or
                // whether we are in X/Y range of the target location now
                if (isOrthogonalWithTarget(current, aInitialDirection, this.target)) {
                    // now test whether we have collided with some square
                    testOccupation(current);
                    break;
                }

                // Throws when the position leaves 0..maxX or 0..maxY, ending the branch.
                current.move(aInitialDirection);

                if (current.equals(this.target)) {
                    // found it!
                    return true;
                }

                // check whether we are ortogonal/in X/Y range of the target
                // location now
                if (!isOrthogonalWithTarget(current, aInitialDirection, this.target)) {
                    // An occupied node passed on the way aborts the whole branch.
                    testOccupation(current);
                }
                else {
                    // At the turning point an occupied node does not abort the branch; the turn is
                    // made one step back instead.
                    try {
                        testOccupation(current);
                    }
                    catch (Exception e) {
                        current = previous;
                    }
                    break;
                }
            }

            if (current.equals(this.target)) {
                // found it!
                return true;
            }

            int lDirection = 0;

            // now switch from axis to perpendicular axis
            if ((aInitialDirection & NORTH_SOUTH) != 0) {
                // if we just moved north/south, now move east/west
                if (current.x > this.target.x) {
                    lDirection = aMoveParallelToTarget ? EAST : WEST;
                }
                else {
                    lDirection = aMoveParallelToTarget ? WEST : EAST;
                }
            }
            else {
                // if we just moved east/west, now move north/south
                if (current.y > this.target.y) {
                    lDirection = aMoveParallelToTarget ? SOUTH : NORTH;
                }
                else {
                    lDirection = aMoveParallelToTarget ? NORTH : SOUTH;
                }
            }

            // The recursive call copies its start point, so current may be changed again after it
            // is popped.
            this.waypointStack.push(current);
            if (findPath(current, lDirection, false)) {
                return true;
            }
            this.waypointStack.pop();
            // Restarts from aStart and moves the turning point one step further each time. The
            // loop ends only by success or by an exception once move leaves the range.
            current.setFrom(aStart);

            // otherwise step further in the initial direction and retry from there
            while (true) {
                current.move(aInitialDirection);

                // and start trying there
                this.waypointStack.push(current);
                if (findPath(current, lDirection, false)) {
                    return true;
                }
                this.waypointStack.pop();
            }
        }
        catch (Exception e) {
        }
        return false;
    }

    protected void testOccupation(GridHalfPoint p) throws Exception {
        // Only odd/odd half-points are node positions; points between nodes are never occupied.
        if (1 == p.x % 2 && 1 == p.y % 2) {
            if (this.transition.getPipeline().getNodeAt(p.getGridX(), p.getGridY()) != null) { throw new Exception(); }
        }
    }

    /**
     * Returns false while the target still lies ahead in a flagged direction, and true once level
     * with it or past it. Directions NONE and CENTER, or a null target, always give true.
     */
    protected boolean isOrthogonalWithTarget(GridHalfPoint aCurrent, int aDirection, GridHalfPoint aTarget) {
        if (aTarget != null) {
            if ((NORTH & aDirection) != 0) {
                if (aTarget.y < aCurrent.y) { return false; }
            }

            if ((SOUTH & aDirection) != 0) {
                if (aTarget.y > aCurrent.y) { return false; }
            }

            if ((WEST & aDirection) != 0) {
                if (aTarget.x < aCurrent.x) { return false; }
            }

            if ((EAST & aDirection) != 0) {
                if (aTarget.x > aCurrent.x) { return false; }
            }
        }
        return true;
    }

    /**
     * The position within the pipeline grid extended to half-positions in
     * between the pipeline-location grid.
     */
    class GridHalfPoint {
        int x;
        int y;

        GridHalfPoint(GridHalfPoint p) {
            this.x = p.x;
            this.y = p.y;
        }

        GridHalfPoint(LocationRay aLocationRay) {
            // Example: location (2,3) with direction EAST gives (6,7), which is node position (5,7)
            // shifted half a step along x.
            this.x = aLocationRay.getLocationX() * 2 + 1;
            this.y = aLocationRay.getLocationY() * 2 + 1;
            if ((NORTH & aLocationRay.getDirection()) != 0) {
                this.y--;
            }
            if ((SOUTH & aLocationRay.getDirection()) != 0) {
                this.y++;
            }
            if ((WEST & aLocationRay.getDirection()) != 0) {
                this.x--;
            }
            if ((EAST & aLocationRay.getDirection()) != 0) {
                this.x++;
            }
        }

        void setFrom(GridHalfPoint p) {
            this.x = p.x;
            this.y = p.y;
        }

        /**
         * Moves in the direction given. Moving + / - 1 means moving one step
         * ahead on a 2*2 grid.
         * 
         * @throws Exception if the direction is CENTER or the new position is out of range
         */
        void move(int aDirection) throws Exception {
            // CENTER denotes a node position and has no movement.
            if (aDirection == CENTER) { throw new Exception(); }

            if ((NORTH & aDirection) != 0) {
                this.y--;
            }
            if ((SOUTH & aDirection) != 0) {
                this.y++;
            }
            if ((WEST & aDirection) != 0) {
                this.x--;
            }
            if ((EAST & aDirection) != 0) {
                this.x++;
            }
            testValid();
        }

        void testValid() throws Exception {
            if (this.x < 0 || this.y < 0 || this.x > maxX || this.y > maxY) { throw new Exception(); }
        }

        int getGridY() {
            // This reverses the doubling, so half-points 5 and 6 both map to grid 2, and 0 clamps
            // to 0.
            return (this.y > 0 ? (this.y - 1) / 2 : 0);
        }

        int getGridX() {
            return (this.x > 0 ? (this.x - 1) / 2 : 0);
        }

        // return the direction flags derived from the half-grid position
        int getDirection() {
            // Odd/odd gives CENTER. An even x adds EAST and an even y adds SOUTH, so even/even
            // gives SOUTH_EAST.
            int direction = 0;

            final int onX = this.x % 2;
            final int onY = this.y % 2;
            if (1 == onX && 1 == onY) {
                // the position lies on a node position of the grid
                direction = CENTER;
            }

            if (onX == 0) {
                direction = direction | EAST;
            }
            if (onY == 0) {
                direction = direction | SOUTH;
            }

            return direction;
        }

        /**
         * Compares coordinates only. The argument must be a GridHalfPoint, or the cast throws.
         */
        public boolean equals(Object o) {
            if (this.x == ((GridHalfPoint) o).x && this.y == ((GridHalfPoint) o).y) { return true; }
            return false;
        }

        /**
         * Consistent with equals: it uses the same two coordinates.
         */
        public int hashCode() {
            return this.x + 17 * this.y;
        }

        public String toString() {
            return "(" + this.x + ", " + this.y + ")";
        }
    }

}
