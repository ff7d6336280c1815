/*
 * Draws a pipeline node as vector shapes scaled to the figure's preferred size. paintFigure gets
 * shapes from the provider, laid out in a fixed 150×150 box, and paintShapes maps them onto the
 * figure bounds with one transform that scales, optionally turns a quarter and translates them,
 * and passes on the editor zoom. The preferred size swaps width and height with the orientation.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.figures.shapes.IPipelineNodeShapeProvider;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.IShapeProvider;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.ISimpleShapeProvider;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;

import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.ZoomManager;

public class ShapedPipelineNodeFigure extends BasePipelineNodeFigure {
	
	private IShapeProvider shapeProvider = null;
	private Dimension DEFAULT_SIZE = new Dimension(41,41); 
	private Dimension preferedVSize = null;
	private Dimension preferedHSize = null;
	/**
	 * Cache for shapes, filled only for simple providers.
	 */
	BeehiveShape[] shapes = null;
	
	public ShapedPipelineNodeFigure(IShapeProvider shapeProvider, Dimension prefSize) {
		this(shapeProvider);
		setPreferedSize(prefSize);
	}

	public ShapedPipelineNodeFigure(IShapeProvider shapeProvider) {
		this.shapeProvider = shapeProvider;
	}

	
	private void paintShapes(Graphics g, BeehiveShape[] shapes) {

		Transform t = new Transform();
		double sx = 
			((double)getPreferredSize().width) / BeehiveShape.MAX_BOUNDS.width;
	
		double sy = 
				((double)getPreferredSize().height) / BeehiveShape.MAX_BOUNDS.height;
		
		// orientation 0 is drawn rotated by a quarter turn
		if (getOrientation() == 0) {
			t.setRotation(-Math.PI/2);
		}
		
		// factor the current zoomlevel into the painting
		double zoom = 1;
		IPipelineNodeFigureContainer pnfc = getPipelineNodeFigureContainer();
		if (pnfc != null) {
			ZoomManager zm = pnfc.getAdapter(ZoomManager.class);
			if (zm != null) {
				zoom = zm.getZoom();
			}
		}
		
		// Rotation alone turns around the origin, so the offset between the centre and its rotated
		// image, taken before the scale is set, makes the shapes turn about the figure's centre;
		// with no rotation diff is 0,0 and the translation is just the bounds origin.
		Point p = new Point(getBounds().width / 2, getBounds().height / 2);
		Dimension diff = p.getDifference(t.getTransformed(p));
		t.setScale(sx,sy);
		t.setTranslation(getBounds().x + diff.width, getBounds().y + diff.height);
		
		// draw all shapes
		for (int i=0; i<shapes.length; i++) {
			// Orientation is set on every paint because cached shapes are reused after orientation
			// changes.
			shapes[i].setOrientation(getOrientation());
			shapes[i].paint(g, t, zoom);
		}
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		// Hints are ignored; orientation 1 gives the size as set, any other the swapped one, e.g.
		// 30×50 becomes 50×30.
		if (preferedVSize != null) {
			return 
				1 == getOrientation() 
					? preferedVSize 
					: preferedHSize;
		}
		else {
			return DEFAULT_SIZE;
		}
	}
	
	
	
	protected IShapeProvider getShapeProvider() {
		return shapeProvider;
	}

	protected void paintFigure(Graphics graphics) {
		
		IShapeProvider prov = getShapeProvider();
		BeehiveShape[] shapes = this.shapes;

		// fixed bounds the shapes are created for; scaling happens while painting
		Rectangle bounds = new Rectangle(5,5,150,150);
		
		if (shapes == null) {
			if (prov instanceof ISimpleShapeProvider) {
				shapes = 
					this.shapes = ((ISimpleShapeProvider) prov).getShapes(bounds);
			}
			else if (prov instanceof IPipelineNodeShapeProvider) {
				// Shapes that depend on the pipeline node are not cached, so they are rebuilt on
				// each paint.
				shapes = ((IPipelineNodeShapeProvider)prov).getShapes(bounds, getPipelineNode());
			}
		}
		
		if (shapes != null) {
			paintShapes(graphics, shapes);
		}
		
	}

	public void setPreferedSize(Dimension preferedSize) {
		preferedVSize = new Dimension(preferedSize);
		preferedHSize = new Dimension(preferedVSize.height, preferedVSize.width);
	}

	public EditPart getEditPart() {
		return 
			getPipelineNodeFigureContainer() != null ?
				getPipelineNodeFigureContainer().getEditPart() :
					null ;
	}
	
	public void validate() {

		if (!isValid()) {
			
			// keep nested shaped figures at the size of this figure
			@SuppressWarnings("unchecked")
			List<IFigure> children = getChildren();
			for (IFigure child : children) {
				if (child instanceof ShapedPipelineNodeFigure) {
					child.setSize(getSize());
				}
			}
		}
		super.validate();
	}
	
}
