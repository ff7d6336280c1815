/*
 * Drop request typed by its own id whose payload is read back as workspace resources; the cast
 * fails on other data.
 */
package com.dralelor.studio.vpm.editor.edit.requests;

import org.eclipse.core.resources.IResource;

public class ResourceDropRequest extends NativeDropRequest {

    public static final String RESOURCE_DROP_REQ_ID = "resourceDropRequest";

    public ResourceDropRequest() {
        super(RESOURCE_DROP_REQ_ID);
    }

    public IResource[] getResources() {
        return (IResource[]) getData();
    }
}
