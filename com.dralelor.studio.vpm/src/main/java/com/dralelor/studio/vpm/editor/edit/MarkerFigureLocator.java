/*
 * Default marker figure locator: it places a marker figure at the top-left corner of a node or
 * connector figure, or centres it on a transition line, depending on the figure's parent; any
 * other parent leaves the bounds untouched.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeConnectionAnchor;
import com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class MarkerFigureLocator   implements IMarkerFigureLocator
{
  public MarkerFigureLocator()
  {

  }

  public void relocate(IFigure figure, IMarker marker)
  {
    // markers on nodes are placed at the node or connector, markers on transitions at the line midpoint
    if (figure.getParent() instanceof IPipelineNodeFigureContainer)
    {
      IPipelineNodeFigureContainer container = (IPipelineNodeFigureContainer) 
      figure.getParent();
      IPipelineNodeConnectionAnchor connectionAnchor = null;
      IFigure anchorFigure = null;
      
      // Optional marker attribute naming a connector of the node; without it the node figure
      // itself is used.
      String connectorName = marker.getAttribute("connectorName", 
                                                 null);
      if (connectorName != null)
      {
        connectionAnchor = container.getConnectionAnchor(connectorName);
        // determine source figure location
        if (connectionAnchor !=  null)
        {
          anchorFigure = connectionAnchor.getPipelineConnectionAnchorFigure();
        }
      }

      // Either marker does not contain connector details or it is wrong. Use source node as fall back
      if (anchorFigure == null)
      {
        anchorFigure = container.getPipelineNodeFigure();
      }
      if (anchorFigure != null)
      {
        Point newLocation = anchorFigure.getBounds().getTopLeft();
        // Maps the corner into the coordinates of the anchor's parent, which matters when the
        // anchor is a connector figure nested inside the node.
        anchorFigure.translateToParent(newLocation);
        // Moves the marker 5 pixels up and left to overlap the corner, e.g. a corner at (100, 40)
        // gives a marker at (95, 35).
        newLocation.translate(-5, -5);
        figure.setBounds(new Rectangle(newLocation, figure.getPreferredSize()));
      }

    }
    else if (figure.getParent() instanceof Polyline) 
    {
      Point newPosition = 
        ((Polyline) figure.getParent()).getPoints().getMidpoint();

      Dimension markerFigureSize = figure.getPreferredSize();
      // Centres the preferred size on the midpoint: a 16x16 figure at (200, 120) starts at (192,
      // 112); odd sizes round the half down.
      figure.
        setBounds(new Rectangle(newPosition.x - (markerFigureSize.width / 2),
                                newPosition.y - (markerFigureSize.height / 2),
                                markerFigureSize.width, 
               markerFigureSize.height));

    }
  }
  
}
