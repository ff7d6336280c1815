/*
 * Presents a pipeline registry in the workbench as a folder labelled "Pipelines", using the
 * pipeline image with a folder overlay. Its children are either the registry's pipelines directly
 * or the grouped list built by the superclass, depending on the show-groups setting.
 */
package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveGroupedDescribableWorkbenchAdapter;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * CartridgePipelineRegistryWorkbenchAdapter
 * 
 */
public class CartridgePipelineRegistryWorkbenchAdapter extends
        BeehiveGroupedDescribableWorkbenchAdapter
{
    /**
     * IMAGE_PIPELINE_FOLDER
     */
    public static final ImageDescriptor IMAGE_PIPELINE_FOLDER =
            new BeehiveImageDescriptor(CartridgePipelineWorkbenchAdapter.IMAGE_PIPELINE)
                    .addOverlayImage(IMAGE_OVERLAY_FOLDER, BeehiveImageDescriptor.RIGHT,
                            BeehiveImageDescriptor.ABOVE);

    /* (non-Javadoc)
     * @see com.dralelor.studio.view.viewer.BeehiveWorkbenchAdapterStub #getLabel
     */
    @Override
    public String getLabel(Object obj) {
        // The same label is returned for every object, since obj is not consulted.
        return "Pipelines";
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveDescribableWorkbenchAdapter
     */
    @Override
    public ImageDescriptor getBaseImageDescriptor(BeehiveElement element) {
        // Every element gets this one shared static descriptor, which is built once when the class
        // loads.
        return IMAGE_PIPELINE_FOLDER;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveGroupedDescribableWorkbenchAdapter
     */
    @Override
    protected Object[] getChildrenList(BeehiveElement element) {
        // With groups hidden, the pipelines come straight from the registry, so element must be a
        // CartridgePipelineRegistry or the cast throws a ClassCastException.
        if (!isShowGroups())
        {
            // flat list
            return ((CartridgePipelineRegistry) element).getPipelines();
        }
        else
        {
            // grouped list
            return super.getChildrenList(element);
        }
    }
}
