package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.common.DPoint;

/**
 * Represents the "bend point" of a CartridgePipelineTransition's location.
 * 
 */
public class TransitionBendPoint
{

    private CartridgePipelineTransition transition = null;
    /**
     * The point is kept on a doubled grid: location x is stored as 1 + 2x, and an even coordinate
     * marks a one-step shift along that axis. For example, location (3, 5) with no shift is stored
     * as (7, 11).
     */
    private DPoint                      point;

    /**
     * Constructor
     * 
     * @param trans
     * @param location
     */
    TransitionBendPoint(CartridgePipelineTransition trans, DPoint location)
    {
        // The given point is kept as-is, unclamped, and read in the doubled encoding. For example,
        // DPoint(3, 3) reads back as location (1, 1) with direction CENTER.
        this.transition = trans;
        this.point = location;
    }

    /**
     * Constructor
     * 
     * @param trans
     * @param location
     * @param direction
     */
    TransitionBendPoint(CartridgePipelineTransition trans, DPoint location,
            int direction)
    {
        // Here the coordinates are plain locations and get encoded, so DPoint(3, 3) stays location
        // (3, 3).
        this(trans, location.getX(), location.getY(), direction);
    }

    /**
     * Constructor
     * 
     * @param trans
     * @param x
     * @param y
     * @param direction
     */
    TransitionBendPoint(CartridgePipelineTransition trans, int x, int y,
            int direction)
    {
        this.transition = trans;
        this.point = new DPoint();
        this.setLocation(x, y);
        this.setDirection(direction);
    }

    public CartridgePipelineTransition getTransition()
    {
        return this.transition;
    }

    /**
     * Returns the BendPoint as a vector, representing its location and direction
     */
    public LocationRay asLocationRay()
    {
        return new LocationRay(this.getLocation(), this.getDirection());
    }

    /**
     * Returns the location of the bendpoint as a DPoint
     */
    public DPoint getLocation()
    {
        DPoint loc = new DPoint();
        loc.setX(this.getLocationX());
        loc.setY(this.getLocationY());
        return loc;
    }

    /**
     * Returns the Y-location
     */
    public int getLocationY()
    {
        // Integer division drops the shift, so stored 8 and 7 both read as 3 and stored 6 reads as
        // 2. Non-positive stored values read as 0.
        return this.point.getY() > 0 ? (this.point.getY() - 1) / 2 : 0;
    }

    /**
     * Returns the X-location
     */
    public int getLocationX()
    {
        return this.point.getX() > 0 ? (this.point.getX() - 1) / 2 : 0;
    }

    /**
     * Sets the Bendpoint at the location x,y
     * 
     * @param x
     * @param y
     */
    private void setLocation(int x, int y)
    {
        this.point.setX(1 + x * 2);
        this.point.setY(1 + y * 2);
    }

    /**
     * Returns the direction in which the bendoint is pointing to.
     */
    public int getDirection()
    {
        int direction = 0;
        int xm = this.point.getX() % 2;
        int ym = this.point.getY() % 2;

        // odd coordinates are the plain location, even ones carry a direction
        if (1 == xm && 1 == ym)
            direction = ConnectionAnchorPositionConstants.CENTER;
        // Only EAST and SOUTH are ever reported. A point shifted with WEST or NORTH reads back as
        // EAST or SOUTH from the cell before.
        if (xm == 0)
            direction |= ConnectionAnchorPositionConstants.EAST;
        if (ym == 0)
            direction |= ConnectionAnchorPositionConstants.SOUTH;

        return direction;
    }

    /**
     * Returns a DPoint instance
     */
    DPoint getPoint()
    {
        // Returns the live point, so changes to it move this bend point; getLocation returns a new
        // DPoint instead.
        return this.point;
    }

    /**
     * Moves the bendpoint from its current location to its new direction.
     * 
     * @param direction
     */
    private void setDirection(int direction)
    {
        // Bits WEST and EAST lower or raise the stored x by one, and bits NORTH and SOUTH do the
        // same for y. For example, location x 3 with bit WEST stores 6, which reads back as x 2
        // with EAST.
        if ((direction & ConnectionAnchorPositionConstants.WEST) != 0)
            this.point.setX(this.point.getX() - 1);
        if ((direction & ConnectionAnchorPositionConstants.EAST) != 0)
            this.point.setX(this.point.getX() + 1);
        if ((direction & ConnectionAnchorPositionConstants.NORTH) != 0)
            this.point.setY(this.point.getY() - 1);
        if ((direction & ConnectionAnchorPositionConstants.SOUTH) != 0)
            this.point.setY(this.point.getY() + 1);
        // Values are clamped to 1 so no stored coordinate is zero or negative. A shift below
        // location 0 is therefore lost.
        if (this.point.getX() <= 0)
            this.point.setX(1);
        if (this.point.getY() <= 0)
            this.point.setY(1);
    }

    /**
     * Sets the bendpoint at a given location with the given direction
     * 
     * @param x
     * @param y
     * @param direction
     */
    void setLocationAndDirection(int x, int y, int direction)
    {
        this.setLocation(x, y);
        this.setDirection(direction);
    }

    /**
     * Moves the bendpoint by its respective deltas.
     * 
     * @param dx
     * @param dy
     */
    void moveByDelta(int dx, int dy)
    {
        // The direction must be read before setLocation, which rewrites both coordinates as odd
        // and so drops the shift.
        int direction = this.getDirection();
        this.setLocation(this.getLocationX() + dx, this.getLocationY() + dy);
        this.setDirection(direction);
    }

}
