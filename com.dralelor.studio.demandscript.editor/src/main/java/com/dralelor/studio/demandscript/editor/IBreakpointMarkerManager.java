package com.dralelor.studio.demandscript.editor;

import org.eclipse.core.resources.IResource;

/**
 * An interface that manages breakpoint markers for DemandScript editors
 */
public interface IBreakpointMarkerManager {

	/**
	 * Manages the breakpoint markers of the given resource for the given editor.
	 */
	public void manageBreakpointMarkers(IResource resource, DemandScriptEditor editor);

}
