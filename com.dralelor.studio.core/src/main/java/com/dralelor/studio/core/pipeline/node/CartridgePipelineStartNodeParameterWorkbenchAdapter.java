/*
 * Shows each start node parameter in the tree with a dictionary icon and its key as the label.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDescribableWorkbenchAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Pipeline start node parameter workbench adapter.
 * 
 */
public class CartridgePipelineStartNodeParameterWorkbenchAdapter extends BeehiveDescribableWorkbenchAdapter {
    /**
     * The icon descriptor is created once per adapter instance and reused for every element.
     */
    BeehiveImageDescriptor image = new BeehiveImageDescriptor(BeehivePlugin.getImageDescriptor("dictionary.gif"));

    public ImageDescriptor getBaseImageDescriptor(BeehiveElement element) {
        return image;
    }

    public String getLabel(Object o) {
        // The label is empty when the parameter has no key.
        return ((CartridgePipelineStartNodeParameter) o).getKey();
    }
}
