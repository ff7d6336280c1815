/*
 * Adds a "Key" property to the property sheet of a start node parameter. The descriptor is given
 * the parameter's start node. Reads and writes of the key go to the parameter, a write is
 * committed right away, and all other ids go to the describable base adapter.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.BeehiveDescribablePropertySourceAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.propertydescriptor.PipelineStartParameterPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Pipeline start node parameter property source adapter.
 * 
 */
public class CartridgePipelineStartNodeParameterPropertySourceAdapter extends
        BeehiveDescribablePropertySourceAdapter {
    public static final String PROP_ID_KEY = "key";

    public CartridgePipelineStartNodeParameterPropertySourceAdapter(BeehiveElement element) {
        super(element);
    }

    protected List getPropertyDescriptorList() {
        // Copies the base list before appending, leaving the base class's list untouched.
        List result = new ArrayList(super.getPropertyDescriptorList());
        // The parent start node is passed to the key descriptor along with the property metadata.
        result.add(new PipelineStartParameterPropertyDescriptor(PROP_ID_KEY, "Key", "Properties", null, null, false,
                "The key of this start parameter.", getParameter().getStartNode()));
        return result;
    }

    protected CartridgePipelineStartNodeParameter getParameter() {
        return (CartridgePipelineStartNodeParameter) getElement();
    }

    public Object doGetPropertyValue(Object id) throws CoreException {
        if (id.equals(PROP_ID_KEY)) {
            return getParameter().getKey();
        } else {
            return super.doGetPropertyValue(id);
        }
    }

    public Object getMainProperty() {
        return PROP_ID_KEY;
    }

    public void doSetPropertyValue(Object id, Object value) throws Exception {
        if (id.equals(PROP_ID_KEY)) {
            // The value is cast to String. A non-String value fails with ClassCastException before
            // anything is committed.
            getParameter().setKey((String) value);
            getDescribableElement().commit();
        } else
            super.doSetPropertyValue(id, value);
    }
}
