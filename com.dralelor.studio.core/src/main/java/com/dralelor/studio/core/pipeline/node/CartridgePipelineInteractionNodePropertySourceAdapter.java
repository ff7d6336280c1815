/*
 * Exposes an interaction node's settings as editable properties: template name, dynamic and
 * buffered flags, transaction flag and interaction processor. getPropertyDescriptorList picks
 * which properties appear from the node's current processor and dynamic flag. doGetPropertyValue
 * converts node state into the values those descriptors expect. doSetPropertyValue writes edits
 * back to the wrapped node and commits the element. Ids starting with "template" are applied to
 * the node's DTemplate, and ids not handled here fall through to the superclass.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DTemplate;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.MapPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PipelineDictionaryKeyPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.TemplatePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.TemplatePropertyDescriptorValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class CartridgePipelineInteractionNodePropertySourceAdapter
    extends CartridgePipelineNodePropertySourceAdapter
{
    /**
     * Maps stored processor names to display labels for the processor choice. The empty key stands
     * for "no processor": reading returns it when the node's processor is null, and writing turns
     * it back into null. This single static map is filled once and shared by all instances.
     */
    private static Map INTERACTION_PROCESSORS = new HashMap();

    static
    {
        INTERACTION_PROCESSORS.put("", "(default)");
        INTERACTION_PROCESSORS.put("XMLInteractionProcessor", "XML Interaction processor");
        INTERACTION_PROCESSORS.put("HTMLInteractionProcessor", "HTML Interaction processor");
    }

    public CartridgePipelineInteractionNodePropertySourceAdapter(BeehiveElement localDObject)
    {
        super(localDObject);
    }

    /**
     * @see com.dralelor.studio.view.propertysource.BeehiveElementPropertySourceAdapter#getPropertyDescriptorList()
     */
    @Override
    protected List getPropertyDescriptorList()
    {
        // Copies the superclass list so that adding this node's descriptors does not change the
        // list it returned.
        List propertyDescriptors = new ArrayList(super.getPropertyDescriptorList());

        String propertySection = "Properties";
        String templatePropertySection = "Template Properties";
        List cartridgeList = new ArrayList();
        // The template chooser is offered only the node's own cartridge.
        cartridgeList.add(this.getPipelineNode().getCartridge());
        DTemplate dtemplate = getPipelineInteractionNode().getDInteractionNode().getTemplate();

        String interactionProcessor = getPipelineInteractionNode().getDInteractionNode()
            .getInteractionProcessor();
        // With the XML processor the node has no template, so every template property is left out
        // and only the transaction and processor properties remain.
        if (interactionProcessor == null || !interactionProcessor.equals("XMLInteractionProcessor"))
        {
            // A missing or static template gets a template chooser. A dynamic one gets a
            // dictionary key editor scoped to this node and typed java.lang.String, since the name
            // then holds a key.
            if (dtemplate == null || !dtemplate.isDynamic())
            {
                propertyDescriptors.add(new TemplatePropertyDescriptor("templateName", "Template", //$NON-NLS-1$ //$NON-NLS-2$
                    templatePropertySection, null, null, false, "Template", //$NON-NLS-1$
                    "Choose the template for this interaction node.", cartridgeList, //$NON-NLS-1$
                    "Name of the template")); //$NON-NLS-1$

            }
            else
            {
                propertyDescriptors.add(new PipelineDictionaryKeyPropertyDescriptor("templateName", "Template Expression", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    templatePropertySection, null, null, false,
                    "Expression to determine the template name from the pipeline dictionary.", //$NON-NLS-1$
                    new BeehiveElement[] {this.getPipelineNode()}, "java.lang.String")); //$NON-NLS-1$
            }

            propertyDescriptors.add(new BooleanPropertyDescriptor("templateDynamic", "Dynamic Template", //$NON-NLS-1$ //$NON-NLS-2$
                templatePropertySection, null, null, false));

            propertyDescriptors.add(new BooleanPropertyDescriptor("templateBuffered", "Buffered Output", //$NON-NLS-1$ //$NON-NLS-2$
                templatePropertySection, null, EXPERT_FILTER, false,
                "'true' if the template output is completely generated before being sent to the client")); //$NON-NLS-1$
        }
        propertyDescriptors.add(new BooleanPropertyDescriptor("transactionRequired", "Transaction Required", propertySection, //$NON-NLS-1$ //$NON-NLS-2$

            null, EXPERT_FILTER, false, "'true' if the interaction requires a transaction")); //$NON-NLS-1$

        propertyDescriptors.add(new MapPropertyDescriptor("interactionProcessor", "Interaction Processor", //$NON-NLS-1$ //$NON-NLS-2$
            propertySection, null, EXPERT_FILTER, false, INTERACTION_PROCESSORS,
            "Interaction processor to process the template<br>default: HTMLInteractionProcessor")); //$NON-NLS-1$

        return propertyDescriptors;
    }

    /**
     * @see com.dralelor.studio.view.propertysource.BeehiveElementPropertySourceAdapter#doGetPropertyValue(java.lang.Object)
     */
    @Override
    public Object doGetPropertyValue(Object id)
        throws CoreException
    {
        // Any id whose text starts with "template" enters this branch; one that matches none of
        // the three names below drops out and continues to the checks after it.
        if ( (id.toString().startsWith("template")))
        {

            // getDTemplate attaches a template when the node has none, so reading a property can
            // create one on the node.
            DTemplate dt = getPipelineInteractionNode().getDTemplate();
            if (dt == null)
            {
                dt = new DTemplate();
            }
            if (id.equals("templateName"))
            {
                // For a static template it returns a wrapper around the resolved
                // CartridgeTemplate. When no registry knows the reference, it wraps the raw name
                // so the stored text is still shown.
                if ( !dt.isDynamic())
                {
                    CartridgeTemplate ct = getPipelineInteractionNode().getCartridgeTemplate();
                    if (ct != null)
                    {
                        return new TemplatePropertyDescriptorValue(ct);
                    }
                    else
                    {
                        return new TemplatePropertyDescriptorValue(dt.getTemplateName());
                    }

                }
                else
                {
                    // For a dynamic template it returns the dictionary key as a plain string, with
                    // "" when none is set.
                    if (dt.getTemplateName() != null)
                    {
                        return dt.getTemplateName();
                    }
                    else
                    {
                        return ""; //$NON-NLS-1$
                    }
                }
            }
            if (id.equals("templateBuffered"))
            {
                return new Boolean(dt.isBuffered());
            }
            if (id.equals("templateDynamic"))
            {
                return new Boolean(dt.isDynamic());
            }
        }
        if (id.equals("interactionProcessor"))
        {
            String iprocessor = getPipelineInteractionNode().getDInteractionNode()
                .getInteractionProcessor();
            return iprocessor != null ? iprocessor : ""; //$NON-NLS-1$
        }
        if (id.equals("transactionRequired"))
        {
            return new Boolean(getPipelineInteractionNode().getDInteractionNode()
                .isTransactionRequired());
        }
        return super.doGetPropertyValue(id);
    }

    /**
     * @see com.dralelor.studio.view.propertysource.BeehiveElementPropertySourceAdapter#doSetPropertyValue(java.lang.Object,
     *      java.lang.Object)
     */
    @Override
    public void doSetPropertyValue(Object id, Object value)
        throws Exception
    {
        if ( (id.toString().startsWith("template")))
        {

            DTemplate dt = getPipelineInteractionNode().getDTemplate();
            if (dt == null)
            {
                dt = new DTemplate();
                getPipelineInteractionNode().getDInteractionNode().setTemplate(dt);
            }
            if (id.equals("templateName"))
            {
                // value must be a String or null; null leaves the stored name unchanged.
                String name = (String) value;
                if (name != null)
                {
                    // Trims, then strips one leading slash, so " /shop/Cart " is stored as
                    // "shop/Cart".
                    name = name.trim();
                    if (name.startsWith("/"))
                    {
                        name = name.substring(1);
                    }
                    dt.setTemplateName(name);
                }
            }

            if (id.equals("templateBuffered"))
            {
                dt.setBuffered(((Boolean) value).booleanValue());
            }
            if (id.equals("templateDynamic"))
            {
                dt.setDynamic(((Boolean) value).booleanValue());
                // Toggling dynamic clears the name because the same field holds a template
                // reference when static and a dictionary key when dynamic.
                dt.setTemplateName(null);
            }
            // Commits after any template-prefixed id, including one that matched none of the names
            // above.
            getDescribableElement().commit();
            return;
        }
        if (id.equals("interactionProcessor"))
        {
            // The "(default)" entry has the empty key, which is stored as no processor at all.
            if (value.equals("")) //$NON-NLS-1$
            {
                getPipelineInteractionNode().getDInteractionNode().setInteractionProcessor(null);
            }
            else
            {
                getPipelineInteractionNode().getDInteractionNode().setInteractionProcessor(
                    (String) value);
                if ("XMLInteractionProcessor".equals(value))
                {
                    // Choosing the XML processor removes the template from the node. Switching
                    // back does not restore it; a later getDTemplate call attaches a blank one.
                    getPipelineInteractionNode().getDInteractionNode().setTemplate(null);
                }
            }
            getDescribableElement().commit();
            return;
        }
        if (id.equals("transactionRequired"))
        {
            // value must be a Boolean; the cast and unboxing throw otherwise.
            getPipelineInteractionNode().getDInteractionNode().setTransactionRequired(
                ((Boolean) value).booleanValue());
            getDescribableElement().commit();
            return;
        }
        super.doSetPropertyValue(id, value);
    }

    protected CartridgePipelineInteractionNode getPipelineInteractionNode()
    {
        return (CartridgePipelineInteractionNode) this.getPipelineNode();
    }

    /**
     * @see com.dralelor.studio.view.propertysource.BeehiveElementPropertySourceAdapter#getMainProperty()
     */
    @Override
    public Object getMainProperty()
    {
        // templateName is reported as the main property.
        return "templateName";
    }
}
