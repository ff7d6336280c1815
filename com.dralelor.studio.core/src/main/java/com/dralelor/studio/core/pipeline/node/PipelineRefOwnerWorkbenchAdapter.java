package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Implementation for {@link IPipelineRefOwner}'s for display purposes. Displays
 * an overlay marker besides the node icon for dynamic references and also prints
 * the referenced pipeline into the node label.
 * 
 */
public abstract class PipelineRefOwnerWorkbenchAdapter extends CartridgePipelineNodeWorkbenchAdapter
{

    /**
     * Ctor
     */
    public PipelineRefOwnerWorkbenchAdapter()
    {
        super();
    }

    /**
     * Returns the name of the base image of the node.
     * 
     * @return base image name
     */
    protected abstract String getBaseImageName();


    @Override
    public ImageDescriptor getBaseImageDescriptor(BeehiveElement element)
    {
        BeehiveImageDescriptor baseImageDescriptor = new BeehiveImageDescriptor(BeehivePlugin
                .getImageDescriptor(getBaseImageName()));

        // Any non-null dynamic reference gets the overlay, even an empty one.
        if (((IPipelineRefOwner) getNode(element)).getDynamicPipelineRef() != null)
        {
            baseImageDescriptor.addOverlayImage(
                    BeehivePlugin.getImageDescriptor("ovr/dynamic.gif"),
                    BeehiveImageDescriptor.RIGHT,

                    BeehiveImageDescriptor.MIDDLE);
        }
        return baseImageDescriptor;
    }

    @Override
    public String getLabel(Object element)
    {
        IPipelineRefOwner refOwner = (IPipelineRefOwner) getNode(element);

        // A dynamic reference takes precedence over the direct one. An empty dynamic reference
        // yields the label "dynamic: ".
        if (refOwner.getDynamicPipelineRef() != null)
        {
            return "dynamic: " + refOwner.getDynamicPipelineRef();
        }
        // resolve the referenced pipeline
        if (refOwner.getPipelineRef() == null)
        {
            return "[No Pipeline]";
        }

        // The reference may not resolve to a start node. In that case the raw reference string is
        // shown instead.
        CartridgePipelineStartNode node = refOwner.getReferencedStartNode();
        if (node != null)
        {
            IWorkbenchAdapter pipelineWorkbenchAdapter = (IWorkbenchAdapter) node.getPipeline()
                    .getAdapter(IWorkbenchAdapter.class);
            IWorkbenchAdapter startNodeWorkbenchAdapter = (IWorkbenchAdapter) node
                    .getAdapter(IWorkbenchAdapter.class);
            // A resolved label joins the pipeline label and the start node label with "-".
            return pipelineWorkbenchAdapter.getLabel(node.getPipeline()) + "-"
                    + startNodeWorkbenchAdapter.getLabel(node);
        } else
        {
            return refOwner.getPipelineRef();
        }
    }
}
