package com.dralelor.studio.vpm.editor.edit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.draw2d.IFigure;

/**
 * Control the figure placement/shape used for a specific marker type. Default implementation will add shape next the attached
 * element shape, that might not be ideal for multi usage feature.
 * This implementation allows client to control the shape for the figure, even change the figure type.
 **/
public interface IMarkerFigureLocator
{
  /**
   * Sets the bounds, and may change the shape, of the figure drawn for the given marker.
   */
  void relocate (IFigure figure, IMarker marker);
}
