/*
 * Drop request typed by its own id that hands the dropped payload back as beehive elements.
 */
package com.dralelor.studio.vpm.editor.edit.requests;

import com.dralelor.studio.core.common.BeehiveElement;

public class BeehiveElementDropRequest extends NativeDropRequest {

    public static final String BEEHIVE_ELEMENT_DROP_REQUEST_ID = "beehiveElementDropRequest";

    public BeehiveElementDropRequest() {
        super(BEEHIVE_ELEMENT_DROP_REQUEST_ID);
    }

    public BeehiveElement[] getBeehiveElements() {
        // Throws ClassCastException unless setData received a BeehiveElement array.
        return (BeehiveElement[]) getData();
    }
}
