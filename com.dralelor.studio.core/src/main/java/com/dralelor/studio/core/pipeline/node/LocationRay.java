package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.common.DPoint;

/**
 * The location Ray represents a coordinate and connection direction information. Instead of putting them together with
 * table data, a dedicated class is responsible for keeping track of them.
 * 
 * Directions are bit flags: NORTH up, SOUTH down, WEST left, EAST right; CENTER is kept unchanged when reversing or turning.
 */
public class LocationRay implements ConnectionAnchorPositionConstants {

    /**
     * getLocation hands out a copy and every constructor copies x and y, so callers never hold
     * this ray's own point.
     */
    private DPoint location = new DPoint();
    private int direction;

    public LocationRay(DPoint location, int direction) {
        this(location.getX(), location.getY(), direction);
    }

    public LocationRay(int x, int y) {
        // CENTER is the default direction when none is given.
        this(x, y, CENTER);
    }

    public LocationRay(DPoint location) {
        this(location, CENTER);
    }

    public LocationRay(LocationRay orgRay) {
        // Copies the coordinates and direction. The new ray does not share the original's point.
        this(orgRay.location, orgRay.direction);
    }

    public LocationRay(int x, int y, int direction) {
        location.setX(x);
        location.setY(y);
        this.direction = direction;
    }

    /**
     * Returns the location Y of the connection.
     * 
     * @return int locationY of the connection
     */
    public int getLocationY() {
        return location.getY();
    }

    /**
     * Sets the location Y for this connection.
     * 
     * @param y
     *            locationY of the connection
     */
    public void setLocationY(int y) {
        location.setY(y);
    }

    /**
     * Sets the location X and Y for this connection based on incoming Location Ray.
     * 
     * @param anotherRay
     *            from which x and y would be extracted.
     */
    public void setLocation(LocationRay anotherRay) {
        // Copies only the coordinates. This ray's direction stays unchanged.
        setLocation(anotherRay.location.getX(), anotherRay.location.getY());
    }

    /**
     * Returns the location X of the connection.
     * 
     * @return int locationX of the connection
     */
    public int getLocationX() {
        return location.getX();
    }

    /**
     * Sets the location X for this connection.
     * 
     * @param x
     *            locationX of the connection
     */
    public void setLocationX(int x) {
        location.setX(x);
    }

    /**
     * Returns the location of the connection.
     * 
     * @return DPoint copy of the location of the connection
     */
    public DPoint getLocation() {
        DPoint locationCopy = new DPoint();
        locationCopy.setX(location.getX());
        locationCopy.setY(location.getY());
        return locationCopy;
    }

    /**
     * Sets the location for this connection.
     * 
     * @param x
     *            x of the connection
     * @param y
     *            y of the connection
     */
    public void setLocation(int x, int y) {
        location.setX(x);
        location.setY(y);
    }

    /**
     * Moves the location by the given delta.
     * 
     * @param x
     *            delta on the x axis
     * @param y
     *            delta on the y axis
     */
    public void moveByDelta(int x, int y) {
        location.setX(location.getX() + x);
        location.setY(location.getY() + y);
    }

    /**
     * @param delta
     *            distance to go
     * @param directionIn
     *            direction to move
     */
    public void moveIntoDirection(int delta, int directionIn) {
        // Each set bit moves on its own axis, so combined flags move diagonally. Example: delta 5
        // with NORTH|EAST gives y-5 and x+5. Opposite bits cancel each other out.
        if ((directionIn & NORTH) != 0) {
            location.setY(location.getY() - delta);
        }
        if ((directionIn & SOUTH) != 0) {
            location.setY(location.getY() + delta);
        }
        if ((directionIn & WEST) != 0) {
            location.setX(location.getX() - delta);
        }
        if ((directionIn & EAST) != 0) {
            location.setX(location.getX() + delta);
        }
    }

    /**
     * @param delta
     *            distance to go
     */
    public void moveIntoDirection(int delta) {
        // Same movement as above, driven by this ray's own direction.
        if ((direction & NORTH) != 0) {
            location.setY(location.getY() - delta);
        }
        if ((direction & SOUTH) != 0) {
            location.setY(location.getY() + delta);
        }
        if ((direction & WEST) != 0) {
            location.setX(location.getX() - delta);
        }
        if ((direction & EAST) != 0) {
            location.setX(location.getX() + delta);
        }
    }

    /**
     * Returns the direction of this connection.
     * 
     * @return int direction of this connection
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Each bit is mapped to its opposite: EAST becomes WEST, SOUTH becomes NORTH, NORTH becomes
     * SOUTH and WEST becomes EAST.
     */
    public int getReverseDirection() {
        int directionIn = getDirection();
        if (CENTER == directionIn) {
            return directionIn;
        }
        int newdirectionIn = 0;
        if ((directionIn & EAST) != 0) {
            newdirectionIn |= WEST;
        }
        if ((directionIn & SOUTH) != 0) {
            newdirectionIn |= NORTH;
        }
        if ((directionIn & NORTH) != 0) {
            newdirectionIn |= SOUTH;
        }
        if ((directionIn & WEST) != 0) {
            newdirectionIn |= EAST;
        }
        return newdirectionIn;
    }

    public void reverseDirection() {
        direction = getReverseDirection();
    }

    public int getTurnedDirection() {
        return turnDirection(direction);
    }

    public void turnDirection() {
        direction = turnDirection(direction);
    }
    
    /**
     * @param direction
     *            The direction to set.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or any other type gives false.
        if (obj instanceof LocationRay) {
            return equals((LocationRay) obj);
        }
        return false;
    }

    /**
     * Equality needs the direction and both coordinates to match. hashCode uses the same three
     * fields, so keep the two methods in step.
     */
    public boolean equals(LocationRay loc) {
        if ((direction == loc.direction) && (location.getX() == loc.location.getX())
                        && (location.getY() == loc.location.getY())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: (3, 2) with direction 4 gives 3 + 34 + 4 = 41.
        return location.getX() + (17 * location.getY()) + direction;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("(");
        builder.append(getLocationX());
        builder.append(", ");
        builder.append(getLocationY());
        builder.append(") -> ");
        builder.append(DEBUG.asString(getDirection()));
        return builder.toString();
    }
    
    /**
     * Swaps NORTH with WEST and SOUTH with EAST. Turning twice therefore restores the original
     * direction. Example: EAST gives SOUTH, and NORTH gives WEST. CENTER comes back unchanged, and
     * any other bits are dropped.
     */
    public static int turnDirection(int directionIn) {
        if (CENTER == directionIn) {
            return directionIn;
        }
        int newdirectionIn = 0;
        if ((directionIn & NORTH) != 0) {
            newdirectionIn |= WEST;
        }
        if ((directionIn & EAST) != 0) {
            newdirectionIn |= SOUTH;
        }
        if ((directionIn & SOUTH) != 0) {
            newdirectionIn |= EAST;
        }
        if ((directionIn & WEST) != 0) {
            newdirectionIn |= NORTH;
        }
        return newdirectionIn;
    }

   

}
