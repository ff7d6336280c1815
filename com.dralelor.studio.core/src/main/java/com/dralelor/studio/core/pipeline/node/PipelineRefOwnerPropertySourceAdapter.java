/*
 * Exposes what a pipeline-reference-owning node calls as editable properties, in one of two modes
 * chosen by whether the element's dynamic pipeline reference is non-null: a direct start-node
 * reference or a dictionary key that holds the pipeline. The boolean Dynamic property switches
 * modes by setting one reference and clearing the other. The descriptor list, the equality ids and
 * the main property are each derived from that same null check. The setters leave at most one of
 * the two references non-null before committing, and ids not handled here go to the superclass.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PipelineDictionaryKeyPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PipelineStartNodePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PipelineStartNodePropertyDescriptorValue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Property source adapter implementation for the {@link IPipelineRefOwner}
 * interface.
 */
public abstract class PipelineRefOwnerPropertySourceAdapter extends CartridgePipelineNodePropertySourceAdapter
{

    /**
     * Property id of the directly referenced pipeline start node.
     */
    protected static final String            PROP_ID_PIPELINE_REF         = "pipelineRef";

    /**
     * Property id of the dictionary key that holds the pipeline; it is offered only while the
     * dynamic reference is non-null.
     */
    protected static final String            PROP_ID_DYNAMIC_PIPELINE_REF = "dynamicPipelineRef";
    /**
     * Id of the boolean mode switch; no field stores it, and its value comes from whether the
     * dynamic reference is non-null.
     */
    private static final String              CUST_PROP_ID_DYNAMIC         = "DYNAMIC_REFOWNER";

    /**
     * Assigned only in the direct-reference branch of getPropertyDescriptorList and not reset when
     * the element is dynamic.
     */
    private PipelineStartNodePropertyDescriptor startNodeDescriptor;

    /**
     * Ctor
     * 
     * @param pipelineRefOwner
     */
    public PipelineRefOwnerPropertySourceAdapter(BeehiveElement pipelineRefOwner)
    {
        super(pipelineRefOwner);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List getPropertyDescriptorList()
    {
        // Copies the superclass list so the additions below do not change it.
        List descriptors = new ArrayList(super.getPropertyDescriptorList());

        descriptors
                .add(new BooleanPropertyDescriptor(
                        CUST_PROP_ID_DYNAMIC,
                        "Dynamic",
                        "Properties", null, null, false,
                        "Select 'false' to specify a pipeline directly or 'true' to specify a dictionary item containing the pipeline."));

        // Only one of the two reference descriptors is added. An empty-string dynamic ref still
        // counts as dynamic, because only null selects the direct Pipeline descriptor.
        if (((IPipelineRefOwner) getElement()).getDynamicPipelineRef() != null)
        {
            PipelineDictionaryKeyPropertyDescriptor dynamicPipelineRefDescriptor = new PipelineDictionaryKeyPropertyDescriptor(
                    PROP_ID_DYNAMIC_PIPELINE_REF,
                    "Use Pipeline From Dictionary Key",
                    "Properties", null, null, false,
                    "Name of the dictionary item that contains the pipeline start node",
                    new BeehiveElement[] { getPipelineNode() }, "java.lang.String");
            descriptors.add(dynamicPipelineRefDescriptor);
        } else
        {
            // create the property descriptor for the pipeline property
            startNodeDescriptor = new PipelineStartNodePropertyDescriptor(
                    PROP_ID_PIPELINE_REF,
                    "Pipeline",
                    "Properties",
                    null, null,
                    false,
                    getElement(), "Called Pipeline",
                    null);

            // add the pipeline property descriptor
            descriptors.add(startNodeDescriptor);
        }

        return descriptors;
    }

    @Override
    public Object doGetPropertyValue(Object id) throws CoreException
    {

        Object res = null;

        if (id.equals(PROP_ID_PIPELINE_REF))
        {
            // determine the pipeline start node
            res = new PipelineStartNodePropertyDescriptorValue(
                    (IPipelineRefOwner) getElement());
        } else if (id.equals(PROP_ID_DYNAMIC_PIPELINE_REF))
        {
            res = ((IPipelineRefOwner) getElement()).getDynamicPipelineRef();
            // An unset dynamic reference reads as an empty string rather than null.
            return res != null ? res : "";
        } else if (id.equals(CUST_PROP_ID_DYNAMIC))
        {
            // The mode is derived, not stored: it is true exactly when a dynamic reference exists,
            // even an empty one.
            return new Boolean((((IPipelineRefOwner) getElement())
                    .getDynamicPipelineRef() != null));
        } else
        {
            res = super.doGetPropertyValue(id);
        }

        return res;
    }


    @SuppressWarnings("unchecked")
    @Override
    public List getEqualityTestPropertyIds()
    {
        List props = new ArrayList(super.getEqualityTestPropertyIds());
        props.add(CUST_PROP_ID_DYNAMIC);
        // The equality ids follow the current mode. A dynamic element compares by its dictionary
        // key, and a direct one compares by its pipeline reference.
        if ((Boolean) getPropertyValue(CUST_PROP_ID_DYNAMIC))
        {
            props.add(PROP_ID_DYNAMIC_PIPELINE_REF);
        } else
        {
            props.add(PROP_ID_PIPELINE_REF);
        }
        return props;
    }

    @Override
    public void doSetPropertyValue(Object id, Object value) throws Exception
    {

        // The three id checks are separate ifs, not else-ifs; at most one matches because the ids
        // differ.
        if (id.equals(PROP_ID_PIPELINE_REF))
        {
            // set pipeline
            ((IPipelineRefOwner) getElement()).setPipelineRef(value.toString());
            ((IPipelineRefOwner) getElement()).setDynamicPipelineRef(null);
            // commit
            getDescribableElement().commit();
        }
        // Setting a key puts the element in dynamic mode by clearing the direct reference. A null
        // value clears both references.
        if (id.equals(PROP_ID_DYNAMIC_PIPELINE_REF))
        {
            // set pipeline
            ((IPipelineRefOwner) getElement()).setDynamicPipelineRef((String) value);
            ((IPipelineRefOwner) getElement()).setPipelineRef(null);

            // commit
            getDescribableElement().commit();
        }
        if (id.equals(CUST_PROP_ID_DYNAMIC))
        {
            IPipelineRefOwner pipelineRefOwner = (IPipelineRefOwner) getElement();
            if (((Boolean) value).booleanValue())
            {
                // Switching to dynamic keeps an existing key and otherwise stores an empty one.
                // The dynamic reference then becomes non-null, so the descriptor list and
                // getMainProperty switch to the key.
                if (pipelineRefOwner.getDynamicPipelineRef() == null)
                {
                    pipelineRefOwner.setDynamicPipelineRef(""); //$NON-NLS-1$
                }
                pipelineRefOwner.setPipelineRef(null);
            } else
            {
                // Switching off only clears the key and leaves the direct reference as it is.
                pipelineRefOwner.setDynamicPipelineRef(null);
            }
            // commit
            getDescribableElement().commit();
        }
        // Runs for every id, including the three handled above, after any commit they made.
        super.doSetPropertyValue(id, value);
    }

    @Override
    public Object getMainProperty()
    {
        // Uses the same non-null test as the descriptor list, so the main property always matches
        // the reference descriptor on offer.
        return ((IPipelineRefOwner) getElement()).getDynamicPipelineRef() != null ? PROP_ID_DYNAMIC_PIPELINE_REF
                : PROP_ID_PIPELINE_REF;
    }
}
