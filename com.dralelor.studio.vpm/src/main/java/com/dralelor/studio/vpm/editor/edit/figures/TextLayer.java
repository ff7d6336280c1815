package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.layout.GridLayout;
import com.dralelor.studio.vpm.preferences.VPMFonts;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * A text layer holds the labels of figures as a separate layer to
 * avoid a collision with the rest of the components. A figure listener
 * is added to each owner figure and its parent, so the labels are laid
 * out again whenever one of them moves.
 */
public class TextLayer extends FreeformLayer implements FigureListener {

	/**
	 * Zero offset used when no location offset provider is given.
	 */
	private static Dimension NULL_OFFSET = new Dimension(0,0);
	
	// hold all figured labels
	Map figuredLabels = new HashMap();
	
	private Color labelColor = null;
	private String fontID = null;
	private IEditorLayers layerMgr;
	private ITextLayerLocationOffset locationOffset = null;
	
	public TextLayer(IEditorLayers layerMgr, Color labelColor, String fontDefResID,
					 ITextLayerLocationOffset offset) {
		this.layerMgr = layerMgr;
		this.labelColor = labelColor;
		this.fontID = fontDefResID;
		if (offset != null) {
			locationOffset = offset;
		}
	}
	
	/**
	 * Recolors only existing labels. Labels created later still use the color given to the
	 * constructor.
	 */
	public void setLabelColor(Color color) {
		for (IFigure label : (Collection<IFigure>)figuredLabels.values()) {
			label.setForegroundColor(color);
		}
	}
	
	// create the label with no content
	public Label createLabel(IFigure owner) {
		return createLabel(owner, null);
	}
	
	/**
	 * An owner without a label is searched recursively through its children, stopping at each
	 * figure that has one. Removing a container therefore removes the labels of nested figures.
	 */
	public void removeLabels(IFigure owner) {
		
		if (! figuredLabels.containsKey(owner)){
			// not found - look up all children
			for (IFigure child : (List<IFigure>)owner.getChildren()) {
				removeLabels(child);
			}
		}
		else {
			IFigure label = (IFigure) figuredLabels.get(owner);
			
			// ensure to remove all references
			owner.removeFigureListener(this);
			figuredLabels.remove(owner);
			IFigure ownerParent = ((FiguredLabel) label).ownerParent;
			if (ownerParent != null) {
				boolean shared = false;
				for (FiguredLabel other : (Collection<FiguredLabel>) figuredLabels.values()) {
					if (other.ownerParent == ownerParent) {
						shared = true;
					}
				}
				if (!shared) {
					ownerParent.removeFigureListener(this);
				}
			}
			remove(label);
			
			if (owner instanceof IFigureOfEditpart) {
				// unregister the label from the viewer's visual part map
				EditPart part = ((IFigureOfEditpart) owner).getEditPart();
				if (part != null) {
					part.getViewer().getVisualPartMap().remove(label);
				}
			}
		}
	}

	// create and add a label to the figure and internal registry
	public Label createLabel(IFigure owner, String content) {
		FiguredLabel label = new FiguredLabel(owner);
		label.setForegroundColor(labelColor);
		label.ownerParent = owner.getParent();

		// register all labels ...
		figuredLabels.put(owner, label);
		
		// ... and add a listener to all owner's movements (renegotiate the
		// layout every time a component is moved)
		owner.addFigureListener(this);
		if (owner.getParent() != null) {
			owner.getParent().removeFigureListener(this);
			owner.getParent().addFigureListener(this);
		}
		
		label.setText(content);
		add(label);
		
		// register the label in the editpart's viewer if it exists
		if (owner instanceof IFigureOfEditpart) {
			EditPart part = ((IFigureOfEditpart) owner).getEditPart();
			if (part != null) {
				part.getViewer().getVisualPartMap().put(label, part);
			}
		}
		return label;
	}
	
	public Label getLabel(IFigure owner) {
		return (Label) figuredLabels.get(owner);
	}
	
	protected void layoutLabel(FiguredLabel f) {
		// handle location relative to contents layer
		
		GridLayout gridLayout = ((GridFigure)layerMgr.getLayer(IEditorLayers.CONTENT_LAYER)).getGridLayout();
		
		// determine the owner's location relative to its parent
		IFigure owner = f.getOwner();
		IFigure parent = 
			owner.getParent();
		
		if (parent != null) {
			Rectangle txtBounds = f.getTextBounds();
			Rectangle linkBounds = owner.getBounds().getCopy();
			
			// Starts from the middle of the owner's right edge.
			Point p = linkBounds.getRight();
			
			Dimension offsetXYBefore = locationOffset != null ? locationOffset.getOffset() : NULL_OFFSET;
			
			// determines the side of the managed figure where to add the label
			int labelPosition = 0;
			Dimension vpSize = parent.getBounds().getSize();
			// A right edge in the left half of the parent puts the label west of the owner. With
			// an 800 wide parent and the edge at 300, x becomes 300 minus text width, owner width
			// and offset, so the label ends left of the owner. In both cases it is centered
			// vertically on the owner.
			if (p.x < vpSize.width / 2) {
				labelPosition |= PositionConstants.WEST;
				p.translate(-txtBounds.width - linkBounds.width -  offsetXYBefore.width, -txtBounds.height / 2);
			}
			else {
				labelPosition |= PositionConstants.EAST;
				p.translate(offsetXYBefore.width, -txtBounds.height / 2);
			}
		
			// determine vertical position
			if (p.y < vpSize.height / 2) {
				labelPosition |= PositionConstants.NORTH;
			}
			else {
				labelPosition |= PositionConstants.SOUTH;
			}

			// calculate location offset by relative position
			Dimension offsetXYAfter = locationOffset != null ? locationOffset.getOffset(labelPosition) : NULL_OFFSET;
			
			Rectangle newLabelBnds = new Rectangle(offsetXYAfter != null ? p.getTranslated(offsetXYAfter) : p, txtBounds.getSize());
			
			// check collisions of the label with any component of the owner's parent
			for (IFigure topComp : (List<IFigure>)parent.getChildren()) {
			
				Rectangle tmp = topComp.getBounds().getCopy();
				
				// Each colliding sibling moves the label: a north label goes 10 above that
				// sibling, anything else moves 10 down.
				if (newLabelBnds.intersects(tmp)) {
					if ((labelPosition & PositionConstants.NORTH) != 0) {
						// if North is set
						newLabelBnds.y = tmp.y - newLabelBnds.height - 10; 
					}
					else {
						newLabelBnds.y += 10; 
					}
				}
			}
			
			
			// find the grid cells spanned by the label
			owner.getParent().translateToParent(newLabelBnds);

			Point topLeft = gridLayout.getConstraintFor(newLabelBnds.getLeft());
			Point bottomRight = gridLayout.getConstraintFor(newLabelBnds.getRight());
			
			int collision = 0;
			// check for collision with the figures in the spanned grid cells
			for (int col = topLeft.x + 1; col <= bottomRight.x; col++) {
				
				int maxX = 0;

				// loop through all occupied cells 
				Point cellPos = new Point(col, topLeft.y);
				IFigure cellFigure = gridLayout.getFigure(cellPos);
				if (cellFigure != null && maxX == 0) {
					
					for (IFigure topComp : (List<IFigure>)cellFigure.getChildren()) {
						
						if (topComp.getParent() != null) {

							Rectangle tmp = topComp.getBounds().getCopy();
							topComp.getParent().translateToParent(tmp);

							if (newLabelBnds.intersects(tmp) 
									&& (maxX == 0 || maxX > tmp.x)) {
								maxX = tmp.x;
							}
						}
					}
					
					// ensure to correct any collision with label
					if (maxX > 0) {
						newLabelBnds.width = maxX - newLabelBnds.x - offsetXYBefore.width;
						collision = 1;
						break;
					}
				}
			}
			
			// cut collision labels
			if (collision != 0) {
				f.setToolTip(new Label(f.getText()));
			}
			else {
				f.setToolTip(null);
			}
			
			f.setBounds(newLabelBnds);
		}
	}
	
	/**
	 * Any owner or parent move lays out every label again.
	 */
	@Override
	public void figureMoved(IFigure source) {
		// update all labels on change of anything
		revalidate();
	}
	
	protected void layout() {
		for (FiguredLabel label : (Collection<FiguredLabel>) figuredLabels.values()){
			layoutLabel(label);
		}
	}
	
	protected class MyPoint {
		int x, y;
		MyPoint(Point p) {
			x = p.x; y = p.y;
		}
		@Override
		public boolean equals(Object p2) {
			if (x == ((MyPoint)p2).x && y == ((MyPoint)p2).y) {
				return true;
			}
			else {
				return false;
			}
		}
		@Override
		public int hashCode() {
			return x + y;
		}
	}
	
	/**
	 * Font is looked up by ID on every call, so preference changes apply at the next layout.
	 */
	public @Override Font getFont() {
		return VPMFonts.getFont(fontID);
	}
	
	protected class FiguredLabel extends Label {
		IFigure owner = null;
		IFigure ownerParent = null;
		FiguredLabel(IFigure owner) {
			this.owner = owner;
		}
		public IFigure getOwner() {
			return owner;
		}
		public String toString() {
			return new StringBuilder()
				.append("[LABEL]")
				.append(getText())
				.append(" -- ")
				.append(owner)
				.toString();
		}
		// no crash when validation is invoked after owner has been removed
		public void validate() {
			// Once the owner is detached, the label removes itself and its viewer registration
			// instead of validating.
			if (owner.getParent() != null) {
				super.validate();
			}
			else {
				removeLabels(owner);
			}
		}
	}
	
	
}
