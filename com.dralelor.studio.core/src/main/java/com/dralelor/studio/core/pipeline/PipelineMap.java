package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Maps contain maps of pipeline nodes by coordinates and vice versa. Handles insertion and deletion of nodes. Tries to find a processable solution if there are two nodes
 * on the same coordinates. Cares about non-existing pipeline nodes and how to handle them.
 */
class PipelineMap
{
    /** Coordinate->CartridgePipelineNode */
    private final SortedMap nodesByCoordinates = new TreeMap();

    /** CartridgePipelineNode->Coordinate */
    private final Map coordinatesByNode = new HashMap();
    
    /** Coordinate->Additional CartridgePipelineNode on that coordinate*/
    private final Map collisions = new HashMap();
    
    /** 
     * Inserts (or replaces) a pipeline node in the maps. If there is already a pipeline node on the same coordinate it will be added to {@link #collisions}.
     * Afterwards, still existing nodes in the {@link #collisions} map whose coordinate is free in the {@link #nodesByCoordinates} map are moved there,
     * and non-existing ones are dropped from the {@link #collisions} map.
     *  
     * @param pipelineNode the pipeline node to be inserted into the maps
     */
    synchronized void handleNode(final CartridgePipelineNode pipelineNode)
    {
        // Nodes that no longer exist or have no location are not inserted, but the collision sweep
        // below still runs.
        if (pipelineNode.exists() && (pipelineNode.getLocation() != null)) {
            final Coordinate coordinate = this.getCoordinate(pipelineNode);
            this.coordinatesByNode.put(pipelineNode, coordinate);
            // Only one displaced node is kept per coordinate: a third node at the same spot
            // overwrites the earlier collision entry. Handling the same node again does not count
            // as a collision.
            final CartridgePipelineNode previousNode = (CartridgePipelineNode)this.nodesByCoordinates.put(coordinate, pipelineNode);
            //check for collisions
            if ((previousNode != null) && (pipelineNode != previousNode)) {
            	//there was a collision, store the collision in a separate collection
            	this.collisions.put(coordinate, previousNode);
            }
        }
        
		// The sweep puts a colliding node back once its coordinate becomes free and drops
		// collision entries whose node no longer exists.
		for (final Iterator iterator = this.collisions.entrySet().iterator(); iterator.hasNext(); ) {
			final Map.Entry entry = (Map.Entry)iterator.next();
			final Coordinate coordinate = (Coordinate)entry.getKey();
			if (((CartridgePipelineNode)entry.getValue()).exists()) {
				if (!this.nodesByCoordinates.containsKey(coordinate)) {
					// move collision instance to the free coordinate
					this.nodesByCoordinates.put(coordinate, this.collisions.get(coordinate));
					// remove entry from collision hashmap
					iterator.remove();
				}
			}
			else {
				// remove collision object
				iterator.remove();
			}
		}
    }

    /**
     * Remove a pipeline node from the maps. Only for one coordinate, i.e. one sub-node. Will add the node to {@link #collisions} collection if it exists
     * and its reference in {@link #nodesByCoordinates} map isn't the same.
     *  
     * @param node the node to be removed
     */
    void removeFromMaps(final CartridgePipelineNode node) 
    {
        // A node that was never inserted has no coordinate and is ignored.
        final Coordinate coordinate = (Coordinate)coordinatesByNode.get(node);
		if (coordinate != null) {
			final CartridgePipelineNode nodeReference = (CartridgePipelineNode)nodesByCoordinates.remove(coordinate);
			// If the slot held a different node that still exists, it moves to collisions, so the
			// next handleNode sweep can place it back on the now free coordinate.
			if ((nodeReference != null) && (node != nodeReference) && nodeReference.exists()) {
				// move from nodesByCoordinates to collisions
				collisions.put(coordinate, nodeReference);
			}
			coordinatesByNode.remove(node);
		}
    }
    
    /**
     * Clean up the collections nodesByCoordinates, coordinatesByNode and collisions.
     */
    void cleanUpMaps() {
    	this.nodesByCoordinates.clear();
    	this.coordinatesByNode.clear();
    	this.collisions.clear();
    }
   
    /**
     * Find the pipeline node at the given <code>(x, y)</code> coordinates.
     * 
     * @param x the x coordinate to search
     * @param y the y coordinate to search
     * @return the pipeline node at the give coordinates
     */
    public CartridgePipelineNode getNodeAt(final int x, final int y)
    {
        // Returns only the primary node; nodes held in collisions are not found here. Returns null
        // if the coordinate is empty.
        return (CartridgePipelineNode)this.nodesByCoordinates.get(getCoordinate(x, y));
    }

    /**
     * Creates a new <code>Coordinate</code> instance based on the given parameters.
     * 
     * @param x the x coordinate
     * @param y the y coordinate
     * @return a new instance of a <code>Coordinate</code> instance
     */
    static Coordinate getCoordinate(final int x, final int y)
    {
        return new Coordinate(x, y);
    }

    /**
     * Creates a new <code>Coordinate</code> instance based on the given <em>pipeline node</em>.
     * <p>
     * NOTE: The <em>pipeline node</em> needs a valid location, i.e. the coordinates + need to be set at the time this method is invoked.
     * 
     * @param node the pipeline node
     * @return a new instance of a <code>Coordinate</code> instance
     */
    private Coordinate getCoordinate(final CartridgePipelineNode node)
    {
        // Precondition: getLocation must not return null; handleNode checks this before calling.
        return getCoordinate(node.getLocation().getX(), node.getLocation().getY());
    }

    /**
     * Returns the highest x coordinate value of the maximum coordinates.
     * 
     * @return the highest x value of the maximum coordinates, or 0 if there are none.
     */
    public int getSizeX()
    {
        // Coordinates are ordered by x first, then y, so lastKey holds the largest x.
        final Coordinate sizeCoordinate = this.nodesByCoordinates.isEmpty() ? null : (Coordinate)this.nodesByCoordinates.lastKey();
        return (sizeCoordinate != null) ? sizeCoordinate.x : 0;
    }

    /**
     * Returns the y coordinate value of the highest coordinate.
     * 
     * @return the y value of the highest coordinate, or 0 if there are none.
     */
    public int getSizeY()
    {
        // This is the y of the last key, not the largest y overall: for (5, 1) and (2, 9) the
        // result is 1.
        final Coordinate sizeCoordinate = this.nodesByCoordinates.isEmpty() ? null : (Coordinate)this.nodesByCoordinates.lastKey();
        return (sizeCoordinate != null) ? sizeCoordinate.y : 0;
    }

    /**
     * A row within a {@link CartridgePipeline}, identified by its y position.
     */
    static class Row
    {
        /** Row number */
        final int y;

        /**
         * Creates a new instance of {@link Row} representing the row at position <code>y</code>.
         * 
         * @param y the row position
         */
        Row(final int y)
        {
            this.y = y;
        }

        public int hashCode()
        {
            // Consistent with equals, which compares only y.
            return 13 * this.y;
        }

        public boolean equals(final Object obj)
        {
            if (this == obj) {
                return true;
            }
            else if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            else {
                final Row row = (Row)obj;
                if (this.y == row.y) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }

        public boolean contains(final Coordinate coordinate)
        {
            if (this.y == coordinate.y) {
                return true;
            }
            else {
                return false;
            }
        }

        public boolean contains(final int x, final int y)
        {
            if (this.y == y) {
                return true;
            }
            else {
                return false;
            }
        }

    }

    /**
     * {@link Column}s within a {@link CartridgePipeline}. See {@link Row} for more information.
     *
     */
    static class Column
    {
        final int x;

        Column(final int x)
        {
            this.x = x;
        }

        public int hashCode()
        {
            // Consistent with equals, which compares only x.
            return 37 * this.x;
        }

        public boolean equals(final Object obj)
        {
            if (this == obj) {
                return true;
            }
            else if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            else {
                final Column column = (Column)obj;
                if (this.x == column.x) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }

        public boolean contains(final Coordinate coordinate)
        {
            if (this.x == coordinate.x) {
                return true;
            }
            else {
                return false;
            }
        }

        public boolean contains(final int x, final int y)
        {
            if (this.x == x) {
                return true;
            }
            else {
                return false;
            }
        }

    }

    /**
     * This class contains x and y position of a node within the pipeline editor.
     *
     */
    static class Coordinate implements Comparable
    {
        final int x;
        final int y;

        Coordinate(final int x, final int y)
        {
            this.x = x;
            this.y = y;
        }

        public int hashCode()
        {
            // Example: (3, 7) gives 30007. Different coordinates can share a hash, such as (1, 0)
            // and (0, 10000), and equals still tells them apart.
            return (10000 * this.x) + (this.y);
        }

        public boolean equals(final Object obj)
        {
            if (this == obj) {
                return true;
            }
            else if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            else {
                final Coordinate coordinate = (Coordinate)obj;
                if ((this.x == coordinate.x) && (this.y == coordinate.y)) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }

        public Row row()
        {
            return new Row(this.y);
        }
        
        public Column column()
        {
            return new Column(this.x);
        }
        
        public boolean isInRow(final Row row)
        {
            if (y == row.y) {
                return true;
            }
            else {
                return false;
            }
        }
        
        public boolean isInRow(final int checkY)
        {
            if (y == checkY) {
                return true;
            }
            else {
                return false;
            }
        }
        
        public boolean isInColumn(final Column column)
        {
            if (x == column.x) {
                return true;
            }
            else {
                return false;
            }
        }
        
        public boolean isInColumn(final int checkX)
        {
            if (x == checkX) {
                return true;
            }
            else {
                return false;
            }
        }        
        
        public int compareTo(final Object obj)
        {
            // Orders by x first, then y. This agrees with equals, so the TreeMap treats equal
            // coordinates as one key. Any argument that is not a Coordinate causes a
            // ClassCastException.
            final Coordinate coordinate = (Coordinate)obj;
            if (this.x == coordinate.x) {
                if (this.y == coordinate.y) {
                    return 0;
                }
                else if (this.y > coordinate.y) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
            else if (this.x > coordinate.x) {
                return 1;
            }
            else {
                return -1;
            }
        }

        public String toString()
        {
            final StringBuilder stringBuilder = new StringBuilder();
            // Formats as (x, y), for example (3, 7).
            stringBuilder.append("(").append(x).append(", ").append(y).append(")");
            return stringBuilder.toString();
        }
    }
}
