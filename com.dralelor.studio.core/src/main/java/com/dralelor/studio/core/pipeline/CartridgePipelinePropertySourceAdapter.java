package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.core.common.BeehiveDescribablePropertySourceAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.SelectBoxPropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * Implementation  of a property source for a pipeline, they support beehive describable properties.
 * It adds beehive selectable element capabilities.
 * <p/>
 * {@link com.dralelor.studio.core.pipeline.CartridgePipeline}
 *
 */
public class CartridgePipelinePropertySourceAdapter extends BeehiveDescribablePropertySourceAdapter
{

    /**
     * ID for name property.
     */
    public static final String PROP_ID_PIPELINE_NAME = "pipelineName";

    /**
     * ID for pipeline type property.
     */
    public static final String PROP_ID_PIPELINE_TYPE = "pipelineType";

    /**
     * Pipeline type labels.
     */
    private static List PIPELINE_TYPES = new ArrayList();

    /**
     * The only choices the type select box offers. Stored types outside this list are mapped, or
     * passed through, in doGetPropertyValue.
     */
    static
    {
        PIPELINE_TYPES.add("view");
        PIPELINE_TYPES.add("process");
    }

    /**
     * Pipeline property source adapter constructor.
     *
     * @param element related pipeline element
     */
    public CartridgePipelinePropertySourceAdapter(BeehiveElement element)
    {
        super(element);
    }

    protected List getPropertyDescriptorList()
    {
        // Copies the inherited descriptors, so the additions below do not change the superclass's
        // list.
        List list = new ArrayList(super.getPropertyDescriptorList());

        // add name descriptor
        list.add(new BeehivePropertyDescriptor(PROP_ID_PIPELINE_NAME, "Name", "Pipeline Properties", null, null, true));

        // add type descriptor
        list.add(new SelectBoxPropertyDescriptor(PROP_ID_PIPELINE_TYPE, "Type", "Pipeline Properties", null, null,
                false, PIPELINE_TYPES, true,
                "Enter the type of this pipeline. Viewing pipelines should contain public start "
                        + "nodes and are supposed to create an output via an interaction node while " + "process "
                        + "pipelines are used to perform processes and should finish in end nodes only."));
        return list;
    }

    public Object doGetPropertyValue(Object id) throws CoreException
    {
        if (PROP_ID_PIPELINE_TYPE.equals(id))
        {
            String pipelineType = getPipeline().getPipelineType();
            // "backoffice" and "job" are shown as "process", the nearest selectable label. Every
            // other value, including null, is returned unchanged.
            if ((pipelineType != null) && (pipelineType.equals("backoffice") || pipelineType
                    .equals("job")))
            {
                return "process";
            }
            else
            {
                return getPipeline().getPipelineType();
            }
        }
        else if (PROP_ID_PIPELINE_NAME.equals(id))
        {
            return getPipeline().getPipelineName();
        }
        else
        {
            return super.doGetPropertyValue(id);
        }
    }

    public void doSetPropertyValue(Object id, Object value) throws Exception
    {
        if (PROP_ID_PIPELINE_TYPE.equals(id))
        {
            // commit to indicate modification and check successful change op
            if (getPipeline().setPipelineType(value.toString()))
            {
                getDescribableElement().commit();
            }
        }
        else
        {
            super.doSetPropertyValue(id, value);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object getMainProperty()
    {
        return "DisplayName";
    }

    /**
     * Returns the start nodes of the pipeline as its similar children elements.
     *
     * @return set of the pipeline's start nodes
     */
    public Set getSimilarChildrenElements()
    {
        return new HashSet(Arrays.asList(getPipeline().getTypedNodes(CartridgePipelineStartNode.class)));
    }

    /**
     * Short cut to get describable element as a pipeline.
     *
     * @return describable element as CartridgePipeline type
     */
    protected CartridgePipeline getPipeline()
    {
        return (CartridgePipeline) getElement();
    }

    public List getEqualityTestPropertyIds()
    {
        List defList = new ArrayList(super.getEqualityTestPropertyIds());
        // The pipeline name takes part in equality tests in addition to the inherited properties.
        defList.add(CartridgePipelinePropertySourceAdapter.PROP_ID_PIPELINE_NAME);
        return defList;
    }

    /**
     * Returns the secondary property descriptors used to compare similar elements.
     *
     * @return List Returns a list of Property Descriptors.
     */
    public List getSecondarySimilarPropertyDescriptors()
    {
        List defList = new ArrayList(1);

        // The type is the only secondary property used to compare similar pipelines.
        defList.add(getPropertyDescriptorByID(PROP_ID_PIPELINE_TYPE));

        return defList;
    }
}
