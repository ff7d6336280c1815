package com.dralelor.studio.core.pipeline;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineChild;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is intended to be used to backup node location data (position/size/orientation) and transition bendpoints data,
 * paying attention to the fact that the child might have disappeared in the mean time.
 * 
 * When the backed up child is requested, we check if the referenced child still exists and pick it in that case,
 * or else grab the replacement from the pipeline using the child's id.
 */
public class PipelineChildLocationBackup
{
	private CartridgePipeline pipeline;
	private CartridgePipelineChild pipelineChild;
	private Object locationData;
	
	
	/**
	 * A node backup always holds a PipelineNodeLocationData snapshot taken at construction.
	 */
	public PipelineChildLocationBackup(final CartridgePipelineNode child){ 
		this.pipelineChild = child;
		this.pipeline = child.getCartridgePipeline();
		this.locationData = new PipelineNodeLocationData(child);
	}
	
	public PipelineChildLocationBackup(final CartridgePipelineTransition child) {
		this.pipelineChild = child;
		this.pipeline = child.getCartridgePipeline();
		
		// Without bendpoints, locationData stays null, and applying this backup then removes any
		// bendpoints the target has gained in the meantime.
		if (!child.getTransitionBendPoints().isEmpty()) {
			final List bendPointData = new ArrayList();
			backupBendpointsFromTransition(child, bendPointData);
			this.locationData = bendPointData;
		}
	}
	
	/**
	 * check if the referenced rapi object still exists, if so, return that, if not, return the replacement 
	 * @return the backuped pipeline child reference if it exists or the new one
	 */
	public CartridgePipelineChild getBackupedPipelineChild() {
		// The replacement is looked up by ID in the pipeline captured at construction. Whatever
		// the lookup returns is kept and returned on later calls too.
		if (!this.pipelineChild.exists()) {
			this.pipelineChild = this.pipeline.getNodeByID(this.pipelineChild.getDescribableID());
		}
		return this.pipelineChild;
	}
	
	/**
	 * apply the backed up location data to a given pipeline child,
	 * does not apply the reference itself, so the child to use has to be obtained via <code>getBackupedPipelineChild</code>
	 * @param pipelineChild the node or transition to apply the location data to
	 */
	public void applyLocationBackup(final CartridgePipelineChild pipelineChild)
	{
		// A null argument matches neither branch and ends in the IllegalArgumentException.
		if (pipelineChild instanceof CartridgePipelineNode) {
			applyLocationBackup((CartridgePipelineNode)pipelineChild);
		}
		else if (pipelineChild instanceof CartridgePipelineTransition) {
			applyLocationBackup((CartridgePipelineTransition)pipelineChild);
		}
		else {
			throw new IllegalArgumentException("unknown pipeline child type");
		}
	}
	
	/**
	 * Apply pipeline node location data
	 * @param theNode			the place to set the location data on
	 */
	protected void applyLocationBackup(final CartridgePipelineNode theNode)
	{
		// do node-specific stuff
		if (theNode != null && this.locationData != null && this.locationData instanceof PipelineNodeLocationData) {
			// A backup taken from a transition holds a List, so applying it to a node does
			// nothing.
			final PipelineNodeLocationData _locationData = (PipelineNodeLocationData)this.locationData;
			theNode.setLocation(_locationData.getLocation());
			theNode.setSize(_locationData.getSize());
			theNode.setOrientation(_locationData.getOrientation());
		}
	}
	
	/**
	 * Apply transition bendpoint data
	 * @param theTransition			the place to set the bendpoint data on
	 */
	protected void applyLocationBackup(final CartridgePipelineTransition theTransition)
	{
		if (theTransition != null) {
			if (this.locationData != null && this.locationData instanceof List) {
				// restore location data from target transition to replacement transition
				restoreTransitionBendpoints(theTransition, (List)this.locationData);
			}
			else if (this.locationData == null && !theTransition.getTransitionBendPoints().isEmpty()) {
				// no bendpoints were backed up, so remove the current ones
				theTransition.removeTransitionBendPoints();
			}
		}
	}
	
	/**
	 * Copies the bendpoint data of a transition into the given list.
	 * @param sourceTransition source of the bendpoints to backup
	 * @param target the list to add transition bendpoint data to
	 */
	public static void backupBendpointsFromTransition(final CartridgePipelineTransition sourceTransition, final List target) {
		// Appends to target without clearing it. Bendpoints are copied into
		// TransitionBendPointData, so later edits to the transition do not change the backup.
		final List _source = sourceTransition.getTransitionBendPoints();
		if (!_source.isEmpty()) {
			for (int i=0; i < _source.size(); i++) {
				final TransitionBendPoint _t = (TransitionBendPoint)_source.get(i);
				target.add(new TransitionBendPointData(_t));
			}
		}
	}

	public static void restoreTransitionBendpoints(final CartridgePipelineTransition targetTransition, final List source) {
		final List target = targetTransition.getTransitionBendPoints();
		// Nothing happens only when both lists are empty; otherwise all current bendpoints are
		// replaced.
		if (!source.isEmpty() || !target.isEmpty()) {
			targetTransition.removeTransitionBendPoints();
			for(int i=0; i < source.size(); i++) {
				final TransitionBendPointData bp = 	(TransitionBendPointData)source.get(i);
                // Passing i as the index keeps the backed-up order.
                targetTransition.addTransitionBendPoint(bp.x, bp.y, bp.direction, i);
			}
		}
	}
	
	/**
	 * POJO representing transition bendpoint data, backup-ed from TransitionBendPoint RAPI.
	 */
	public static class TransitionBendPointData {
		public int x;
		public int y;
		public int direction;
			
		public TransitionBendPointData(final TransitionBendPoint rapiBendPoint) {
			x = rapiBendPoint.getLocationX();
			y = rapiBendPoint.getLocationY();
			direction = rapiBendPoint.getDirection();
		}
		
		public TransitionBendPointData(final int _x, final int _y, final int _direction) {
			this.x = _x;
			this.y = _y;
			this.direction = _direction;
		}
		
		public TransitionBendPointData(final DPoint point, final int _direction) {
			this.x = point.getX();
			this.y = point.getY();
			this.direction = _direction;
		}
	}
	
	/**
	 * POJO representing a pipeline node location data (position, size, orientation)
	 */
	public static class PipelineNodeLocationData {
		public int x;
		public int y;
		public int width;
		public int height;
		public int orientation;
		
		public PipelineNodeLocationData(final CartridgePipelineNode node) {
			this(node.getLocation(), node.getSize(), node.getOrientation());
		}
		
		public PipelineNodeLocationData(final DPoint location, final DPoint size, final int _orientation) {
			this.x = location.getX();
			this.y = location.getY();
			// Size is carried as a DPoint whose x is the width and whose y is the height.
			this.width = size.getX();
			this.height = size.getY();
			this.orientation = _orientation;
		}
		
		public DPoint getSize() {
			// Each call returns a new DPoint, so callers can change it without touching this
			// snapshot.
			final DPoint size = new DPoint();
			size.setX(this.width);
			size.setY(this.height);
			return size;
		}
		
		public DPoint getLocation() {
			final DPoint location = new DPoint();
			location.setX(this.x);
			location.setY(this.y);
			return location;
		}
		
		public int getOrientation() {
			return this.orientation;
		}
	}
}
