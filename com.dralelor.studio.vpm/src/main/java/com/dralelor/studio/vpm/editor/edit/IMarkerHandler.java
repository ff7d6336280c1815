package com.dralelor.studio.vpm.editor.edit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.IFigure;

/**
 *  Interface to provide customization for marker processing. This is particularly useful if the plugin is handling 
 *  custom marker or sub-type of standard marker. It allows caller to determine the shape for each marker and registration
 *  of marker listener.
 **/
public interface IMarkerHandler
{
  /*
   * Create a figure for this marker type and you can register marker listener if you want
   */
  IFigure createFigureForMarker(IMarker marker,IBeehiveElementEditPart editPart) throws CoreException;
}
