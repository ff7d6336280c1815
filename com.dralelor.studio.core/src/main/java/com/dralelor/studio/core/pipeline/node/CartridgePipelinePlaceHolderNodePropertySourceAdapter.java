/*
 * Adds an editable "Pipelet Name" property to the property sheet of a placeholder node. It also
 * makes that property the main one. Reads and writes for this id go to the node's proposed pipelet
 * name, and a write is committed right away. Every other id goes to the base pipeline-node
 * adapter.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Property source adapter for the CartridgePipelinePlaceHolderNode class
 * 
 */
public class CartridgePipelinePlaceHolderNodePropertySourceAdapter extends
        CartridgePipelineNodePropertySourceAdapter {
    public static final String PROP_ID_PROPOSED_PIPELET_NAME = "proposedPipeletName";

    /**
     * Creates new CartridgePipelinePlaceHolderNodePropertySourceAdapter.
     * 
     * @param element
     *            Element to use.
     */
    public CartridgePipelinePlaceHolderNodePropertySourceAdapter(BeehiveElement element) {
        super(element);
    }

    @Override
    protected List getPropertyDescriptorList() {
        // Copies the base descriptor list into a new list before appending, so the list returned
        // by the base class is not modified.
        List result = new ArrayList(super.getPropertyDescriptorList());
        // Uses the same id string as the node's change event. The descriptor appears under the
        // "Properties" category.
        result.add(new BeehivePropertyDescriptor(PROP_ID_PROPOSED_PIPELET_NAME, "Pipelet Name", "Properties", null,
                null, false, "Proposed name of the pipelet."));
        return result;
    }

    @Override
    public Object doGetPropertyValue(Object id) throws CoreException {
        if (PROP_ID_PROPOSED_PIPELET_NAME.equals(id)) {
            return ((CartridgePipelinePlaceHolderNode) getPipelineNode()).getProposedPipeletName();
        } else {
            return super.doGetPropertyValue(id);
        }
    }

    @Override
    public void doSetPropertyValue(Object id, Object value) throws Exception {
        // String.valueOf turns a null value into the text "null" rather than clearing the name.
        if (PROP_ID_PROPOSED_PIPELET_NAME.equals(id)) {
            ((CartridgePipelinePlaceHolderNode) getPipelineNode()).setProposedPipeletName(String.valueOf(value));
            // The change is committed immediately after the setter, so each edit of this property
            // is persisted on its own.
            getDescribableElement().commit();
        } else {
            super.doSetPropertyValue(id, value);
        }
    }

    @Override
    public Object getMainProperty() {
        // The proposed pipelet name is reported as the node's primary property.
        return PROP_ID_PROPOSED_PIPELET_NAME;
    }
}
