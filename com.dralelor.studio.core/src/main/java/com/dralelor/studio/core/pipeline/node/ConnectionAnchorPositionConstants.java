package com.dralelor.studio.core.pipeline.node;

/**
 * Bit flags that specify where a connection anchor
 * is placed on a node. Combined positions are the
 * bitwise OR of the single positions.
 */
public interface ConnectionAnchorPositionConstants {
	static final int NONE	= 0x0;
    static final int NORTH	= 0x1;
    static final int CENTER	= 0x2;
    static final int SOUTH	= 0x4;
    static final int WEST	= 0x8;
    static final int EAST	= 0x10;
    /**
     * Corners are ORed singles, so NORTH_EAST is 0x11 (17) and NORTH_SOUTH is 0x5.
     */
    static final int NORTH_EAST	= EAST|NORTH;
    static final int NORTH_WEST	= WEST|NORTH;
    static final int SOUTH_EAST	= EAST|SOUTH;
    static final int SOUTH_WEST	= WEST|SOUTH;
    static final int NORTH_SOUTH = NORTH|SOUTH;
    static final int EAST_WEST   = EAST|WEST;
    
    public class DEBUG implements ConnectionAnchorPositionConstants
    {
    	
    	/**
    	 * Lists the set bits in a fixed order, each with a leading space. For example, NORTH_EAST
    	 * gives " NORTH EAST" and NONE gives "".
    	 */
    	public static String asString(int nsewc)
    	{
    		String s= "";
    		if((nsewc&NORTH)!=0) s+=" NORTH";
    		if((nsewc&SOUTH)!=0) s+=" SOUTH";
    		if((nsewc&EAST)!=0) s+=" EAST";
    		if((nsewc&WEST)!=0) s+=" WEST";
    		if((nsewc&CENTER)!=0) s+=" CENTER";
    		return s;
    	}
    }
}
