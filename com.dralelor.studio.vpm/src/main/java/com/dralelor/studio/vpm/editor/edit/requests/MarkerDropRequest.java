/*
 * Drop request typed by its own id whose payload is read back as workspace markers; the cast fails
 * on other data.
 */
package com.dralelor.studio.vpm.editor.edit.requests;

import org.eclipse.core.resources.IMarker;

public class MarkerDropRequest extends NativeDropRequest {

    public static final String MARKER_DROP_REQ_ID = "markerDropRequest";

    public MarkerDropRequest() {
        super(MARKER_DROP_REQ_ID);
    }

    public IMarker[] getMarkers() {
        return (IMarker[]) getData();
    }
}
