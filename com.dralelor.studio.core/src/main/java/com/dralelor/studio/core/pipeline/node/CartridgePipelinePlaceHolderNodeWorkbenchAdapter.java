/*
 * Gives placeholder nodes in the tree a fixed placeholder icon and uses the proposed pipelet name
 * as their label; placeholder nodes have no children.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * WorkbenchAdapter for the CartridgePipelinePlaceHolderNode class
 */
public class CartridgePipelinePlaceHolderNodeWorkbenchAdapter extends
        NonChildrenCartridgePipelineNodeWorkbenchAdapter {
    @Override
    public ImageDescriptor getBaseImageDescriptor(BeehiveElement element) {
        return BeehivePlugin.getImageDescriptor("pipeline_placeholder_node.gif");
    }

    public String getLabel(Object o) {
        // The label is empty when no proposed name is set, because the getter maps null to "".
        return ((CartridgePipelinePlaceHolderNode) o).getProposedPipeletName();
    }
}
