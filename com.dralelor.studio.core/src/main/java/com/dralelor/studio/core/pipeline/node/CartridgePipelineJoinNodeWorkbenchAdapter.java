/*
 * Gives join nodes a fixed join icon and an empty label, so only the icon identifies them.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineJoinNodeWorkbenchAdapter
    extends NonChildrenCartridgePipelineNodeWorkbenchAdapter
{
    @Override
    public ImageDescriptor getBaseImageDescriptor(BeehiveElement domainElement)
    {
        return BeehivePlugin.getImageDescriptor("pipeline_join_node.gif");
    }

    @Override
    public String getLabel(Object o)
    {
        return "";
    }
}
