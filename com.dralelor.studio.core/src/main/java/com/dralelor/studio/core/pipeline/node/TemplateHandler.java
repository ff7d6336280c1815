/*
 * Reads and writes the template settings of a pipeline element's digital object (name, dynamic,
 * buffered) through a DTemplateHandler chosen by the object's runtime class. Handlers are cached
 * in a static map shared by all instances. getDTemplate reads the DTemplate through one of them
 * and creates and stores a new one only when a write asks for it. The property methods claim only
 * ids that start with "template": reads fall back to a default DTemplate without storing it, and
 * each claimed write commits the owning pipeline. Through doSetPropertyValue, a non-null name
 * turns dynamic off, and turning dynamic on clears the name.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DTemplate;
import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;
import com.dralelor.studio.core.common.BeehiveDigitalObjectElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.pipeline.IPipelineElement;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.TemplatePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.TemplatePropertyDescriptorValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This handler wraps the template attributes stored on pipeline nodes. These
 * attributes are template name, buffered and dynamic.
 * 
 * All calls to get and set methods operate on the underlying DigitalObject of
 * the pipeline element.
 * 
 */
public class TemplateHandler
{

    /**
     * Map of handlers by their digital object class.
     */
    static Map               handlers = new HashMap();
    /**
     * Must be a BeehiveDigitalObjectElement, because every template access casts it to reach the
     * digital object.
     */
    private final IPipelineElement pipelineChild;

    public TemplateHandler(IPipelineElement pipelineChild)
    {
        this.pipelineChild = pipelineChild;
        // fail early if the element carries no digital object
        ((BeehiveDigitalObjectElement) pipelineChild).getDigitalObject().getClass();
    }

    public List getPropertyDescriptorList()
    {
        List descriptorList = new ArrayList();

        DTemplate template = getDTemplate(false);

        // The Template name descriptor is offered only when no template is stored or the stored
        // one is not dynamic. The two boolean descriptors are always added.
        if (template == null || !template.isDynamic())
        {
            List cartridges = new ArrayList();
            // Limits the template chooser to the element's own cartridge.
            cartridges.add(pipelineChild.getCartridge());

            descriptorList
                    .add(new TemplatePropertyDescriptor("templateName", //$NON-NLS-1$
                            "Template",
                            "Template Properties", //$NON-NLS-1$
                            null,
                            null,
                            false,
                            "Template", //$NON-NLS-1$ 
                            "Choose the template for this node.", //$NON-NLS-1$
                            cartridges,
                            "Name of the template"));
        }

        descriptorList.add(new BooleanPropertyDescriptor("templateDynamic", //$NON-NLS-1$
                "Dynamic Template", "Template Properties", null, //$NON-NLS-1$
                null, false));

        descriptorList
                .add(new BooleanPropertyDescriptor("templateBuffered", //$NON-NLS-1$
                        "Buffered Output", "Template Properties", null, //$NON-NLS-1$
                        AbstractPropertySourceAdapter.EXPERT_FILTER, false,
                        "'true' if the template output is completely generated before being sent to the client"));

        return descriptorList;
    }

    public Object getPropertyValue(Object id)
    {
        // check if this is the correct handler for the property id of the
        // value to return
        if (id.toString().startsWith("template")) //$NON-NLS-1$
        {
            DTemplate template = getDTemplate(false);

            // If the digitalobject does not have any template specified, then
            // fall back to a new DTemplate with its default values.
            if (template == null)
            {
                // Defaults are read from an unsaved DTemplate, so reading never adds a template to
                // the object.
                template = new DTemplate();
            }

            if (id.equals("templateName")) //$NON-NLS-1$
            {
                // A name that resolves in the cartridge template registry is returned as that
                // template. Otherwise the raw stored name is wrapped, and this also covers a
                // dynamic template, since getCartridgeTemplate returns null for it.
                if (getCartridgeTemplate() != null)
                {
                    return new TemplatePropertyDescriptorValue(
                            getCartridgeTemplate());
                } else
                {
                    return new TemplatePropertyDescriptorValue(
                            template.getTemplateName());
                }
            } else if (id.equals("templateBuffered")) //$NON-NLS-1$
            {
                return new Boolean(template.isBuffered());
            } else if (id.equals("templateDynamic")) //$NON-NLS-1$
            {
                return new Boolean(template.isDynamic());
            }
        }
        // Null both for ids without the template prefix and for unrecognised template ids such as
        // templateFoo.
        return null;
    }

    public boolean doSetPropertyValue(Object id, Object value) throws Exception
    {// check if this is the correct handler for the property id of the
        // value to set.
        if (id.toString().startsWith("template")) //$NON-NLS-1$
        {
            // when setting template properties, a template is always created.
            DTemplate template = getDTemplate(true);

            if (id.equals("templateName")) //$NON-NLS-1$
            {
                String newTemplateName = (String) value;
                // A null name changes nothing, but the template has already been created and the
                // commit below still runs.
                if (newTemplateName != null)
                {
                    newTemplateName = newTemplateName.trim();
                    // Names are stored trimmed and without one leading slash, so " /foo/bar"
                    // becomes "foo/bar".
                    if (newTemplateName.startsWith("/")) //$NON-NLS-1$
                    {
                        newTemplateName = newTemplateName.substring(1);
                    }
                    template.setTemplateName(newTemplateName);
                    template.setDynamic(false);
                }
            }

            if (id.equals("templateBuffered")) //$NON-NLS-1$
            {
                // The value must be a non-null Boolean; a null would throw when unboxed.
                template.setBuffered(((Boolean) value).booleanValue());
            }

            if (id.equals("templateDynamic")) //$NON-NLS-1$
            {
                boolean isDynamic = ((Boolean) value).booleanValue();
                template.setDynamic(isDynamic);

                // a dynamic template has no name set on the node
                if (isDynamic)
                {
                    // Clearing the name means getCartridgeTemplate and the Template descriptor no
                    // longer apply.
                    template.setTemplateName(null);
                }
            }

            // Commits through the owning pipeline rather than the element itself.
            this.pipelineChild.getPipeline().commit();

            // True tells the caller the id was handled. This also holds for an unrecognised
            // template id, which still creates a template and commits.
            return true;
        }

        return false;
    }

    public String getTemplateName()
    {
        DTemplate t = getDTemplate(false);
        return t != null ? t.getTemplateName() : null;
    }

    public boolean isDynamic()
    {
        // A missing template counts as not dynamic.
        return (getDTemplate(false) != null && getDTemplate(false).isDynamic());
    }

    public boolean isStreamed()
    {
        // Streamed means a template exists and is not buffered, so with no template the result is
        // false.
        return (getDTemplate(false) != null && !getDTemplate(false)
                .isBuffered());
    }

    public CartridgeTemplate getCartridgeTemplate()
    {
        // Dynamic templates have no fixed name, so no registry lookup is made for them.
        if (!isDynamic())
        {
            String templateName = getTemplateName();
            if (templateName != null)
            {
                CartridgeTemplateRegistry registry = CartridgeTemplateRegistry
                        .getCartridgeTemplateRegistry(
                                (BeehiveElement) this.pipelineChild);

                return registry.getCartridgeTemplateByTemplateRef(templateName);
            }
        }
        return null;
    }

    /**
     * @see com.dralelor.studio.core.common.BeehiveElement.getReferencedBeehiveElements
     */
    public Object[] getReferencedBeehiveElements()
    {
        CartridgeTemplate cartridgeTemplate = getCartridgeTemplate();
        // Returns null rather than an empty array when nothing resolves.
        return cartridgeTemplate != null ? new Object[] { cartridgeTemplate }
                : null;
    }

    /**
     * @see com.dralelor.studio.core.common.BeehiveElement.getReferencedBeehiveElements
     */
    public Object[] getReferencedBeehiveElements(BeehiveElementSearchContext context)
    {
        // Unlike the overload, this skips the dynamic check and passes the stored name, possibly
        // null, to the registry together with the search context.
        CartridgeTemplate cartridgeTemplate = CartridgeTemplateRegistry
                .getCartridgeTemplateRegistry(
                        (BeehiveElement) this.pipelineChild)
                .getCartridgeTemplateByTemplateRef(getTemplateName(), context);
        return cartridgeTemplate != null ? new Object[] { cartridgeTemplate }
                : null;
    }

    public void setTemplateName(String templateName)
    {
        DTemplate template = getDTemplate(true);

        // Unlike doSetPropertyValue, this does not trim, does not clear dynamic and does not
        // commit; a null name throws here.
        if (templateName.startsWith("/")) //$NON-NLS-1$
        {
            templateName = templateName.substring(1);
        }

        template.setTemplateName(templateName);
    }

    private DTemplate getDTemplate(boolean create)
    {
        try
        {
            // The handler maps the digital object to its DTemplate, and null means none is stored.
            DTemplate template = getHandler().get(
                    ((BeehiveDigitalObjectElement) this.pipelineChild).getDigitalObject());
            if (create && template == null)
            {
                // create & store a initialized new object.
                template = new DTemplate();
                getHandler().set(((BeehiveDigitalObjectElement) this.pipelineChild).getDigitalObject(),
                        template);
            }
            return template;
        } catch (Exception e)
        {
            // Any failure is rethrown unchecked with only its message; the original exception is
            // not attached as the cause.
            throw new IllegalStateException(e.getMessage());
        }
    }

    private DTemplateHandler getHandler() throws Exception
    {
        // Lazily caches one handler per digital object class. The map is static, so every element
        // whose object has the same class reuses that handler.
        DTemplateHandler handler = (DTemplateHandler) handlers
                .get(((BeehiveDigitalObjectElement) this.pipelineChild).getDigitalObject().getClass());
        if (handler == null)
        {
            handler = new DTemplateHandler(((BeehiveDigitalObjectElement) this.pipelineChild)
                    .getDigitalObject().getClass());
            handlers.put(((BeehiveDigitalObjectElement) this.pipelineChild).getDigitalObject().getClass(),
                    handler);
        }

        return handler;
    }
}
