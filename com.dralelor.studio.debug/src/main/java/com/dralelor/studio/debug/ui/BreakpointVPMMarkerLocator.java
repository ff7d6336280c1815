/*
 * Places a breakpoint figure at its pipeline node's center, translated into the node's parent
 * coordinates, and offsets it by the container's orientation. Other parents, or a missing node
 * figure, leave the figure unmoved.
 */
package com.dralelor.studio.debug.ui;

import com.dralelor.studio.vpm.editor.edit.IMarkerFigureLocator;
import com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class BreakpointVPMMarkerLocator implements IMarkerFigureLocator {

	public void relocate(IFigure figure, IMarker marker) {
		
		if (figure.getParent() instanceof IPipelineNodeFigureContainer)
		{
			IPipelineNodeFigureContainer pipelineFigureContainer = (IPipelineNodeFigureContainer)figure.getParent();
			Object parent = null;
			IFigure pipelineNodeFigure = pipelineFigureContainer.getPipelineNodeFigure();
			if (pipelineNodeFigure != null) {
				Rectangle nodeFigureBounds = pipelineNodeFigure.getBounds();
				Point p = nodeFigureBounds.getCenter();			
				pipelineNodeFigure.translateToParent(p);

				int orientation = pipelineFigureContainer.getOrientation();
				
				if (orientation == 0)
				{
					// For example, a node 40 high centered at (100,50) gives a 10x20 box at
					// (75,40).
					p.translate(-5 - nodeFigureBounds.height/2, -10);	
					figure.setBounds(new Rectangle(p.x, p.y, 10, 20));
				}
				else
				{
					// For example, a node 60 wide centered at (100,50) gives a 20x10 box at
					// (90,15).
					p.translate(-10, -5 - nodeFigureBounds.width/2);	
					figure.setBounds(new Rectangle(p.x, p.y, 20, 10));
				}
			}
		}
	}

}
