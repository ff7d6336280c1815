/*
 * Chooses a CommonMarkerFigure icon by marker type, checking task, bookmark and search marker
 * subtypes in that order, so the first match wins. Markers of any other type get no figure (null).
 * A CoreException from the type check is logged and also yields null.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.edit.figures.CommonMarkerFigure;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.IFigure;

/**
 * An marker handler implementation for common workspace marker types.
 * 
 */
public class CommonMarkerHandler implements IMarkerHandler
{
	/**
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.IMarkerHandler#createFigureForMarker(org.eclipse.core.resources.IMarker,
	 *      com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart)
	 */
	public IFigure createFigureForMarker(IMarker marker, IBeehiveElementEditPart editPart)
	{
		try
		{
			String iconName = null;
			
			if (marker.isSubtypeOf(IMarker.TASK))
				iconName = "task_marker.gif"; //$NON-NLS-1$
			else if (marker.isSubtypeOf(IMarker.BOOKMARK))
				iconName = "bookmark_marker.gif"; //$NON-NLS-1$
			else if (marker.isSubtypeOf("org.eclipse.search.searchmarker")) //$NON-NLS-1$
				iconName = "search_marker.gif"; //$NON-NLS-1$
			
			if (iconName == null)
				return null;
			
			return new CommonMarkerFigure(marker, iconName);
		}
		catch (CoreException ex)
		{
			// log problems and fail softly
			VPMPlugin.log(ex);
		}
		
		return null;
	}
}
