/*
 * Deletes script breakpoint markers that the script editor no longer accepts. For the given
 * resource it looks at markers of the script breakpoint type on that resource alone. It asks the
 * editor whether each marker's line still holds a valid breakpoint and deletes the marker when it
 * does not; workspace errors are logged rather than thrown.
 */
package com.dralelor.studio.debug.model.script;

import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.demandscript.editor.DemandScriptEditor;
import com.dralelor.studio.demandscript.editor.IBreakpointMarkerManager;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ScriptBreakpointMarkerManager implements IBreakpointMarkerManager
{
    public void manageBreakpointMarkers(IResource resource, DemandScriptEditor editor) {
        try {
            // The false argument excludes marker subtypes, and DEPTH_ZERO keeps the search from
            // descending into child resources.
            IMarker[] markers = resource.findMarkers("com.dralelor.studio.debug.scriptBreakpointMarker", false, IResource.DEPTH_ZERO);
            if (markers != null) {
                for (IMarker marker : markers) {
                    // The exists check skips markers already deleted by an earlier pass; the line
                    // number attribute is passed to the editor as an Integer.
                    if (marker != null && marker.exists() && (marker.getAttributes() != null) && !editor.isBreakpointMarkerValid((Integer)marker.getAttributes().get(IMarker.LINE_NUMBER))) {
                        marker.delete();
                    }
                }
            }
        }
        catch (CoreException e) {
            DebugCore.getLogger().log(e.getStatus());
        }
    }

}
