/*
 * Wraps a pipeline interaction node so the studio can edit its template settings, resolve the
 * template reference to a cartridge template, and report which pipeline dictionary entries the
 * node reads. Most accessors go through getDTemplate, which attaches an empty DTemplate to the
 * wrapped node when it has none, so even reading the template name or flags can change the
 * underlying node. Template resolution asks the registry of the owning pipeline's cartridge first,
 * then the registry of each cartridge the CartridgeManager returns, and stops at the first match.
 * The node offers the default "in" anchor and no outgoing anchors.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DInteractionNode;
import com.dralelor.beehive.core.rapi.pipeline.DTemplate;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElementInContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryReadAccess;
import com.dralelor.studio.core.pipeline.dataflow.IDictionaryAccessor;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;

/**
 * DomainElement class for the interaction node
 */
@SuppressWarnings("synthetic-access")
public class CartridgePipelineInteractionNode extends CartridgePipelineNode
    implements
      IDictionaryAccessor, IReferencesBeehiveElementInContext
{

    /*
     * (non-Javadoc)
     *
     * @see com.dralelor.studio.core.common.BeehiveElement#applyDefaults()
     */
    @Override
    public void applyDefaults()
    {
        // Goes through getDTemplate, so a node without a template gets a new one before buffering
        // is switched on; isStreamed then reports false for the node.
        getDTemplate().setBuffered(true);
    }

    public DInteractionNode getDInteractionNode()
    {
        // The cast throws ClassCastException if the wrapped node is not a DInteractionNode.
        return (DInteractionNode) getDNode();
    }

    /**
     * @return the DTemplate object. Creates a new DTemplate if the wrapped
     *         interaction node has none.
     */
    public DTemplate getDTemplate()
    {
        // Reads the template directly from the wrapped node, because calling getDTemplate here
        // would recurse.
        DInteractionNode dNode = getDInteractionNode();
        if (dNode.getTemplate() == null)
        {
            // Attaching the new template to the node means later calls return this same object, so
            // settings written through it are kept.
            dNode.setTemplate(new DTemplate());
        }
        return dNode.getTemplate();
    }

    /**
     * @return beehive xml format for non-dynamic templates: cartridge/template.
     *         for dynamic templates return an expression referencing the output
     *         dictionary entry that holds the template name
     */
    public String getTemplateName()
    {
        DTemplate dTem = getDTemplate();
        if (dTem != null)
        {
            // The template always exists at this point, but its name may still be null when
            // nothing has been set.
            return dTem.getTemplateName();
        }
        return null;
    }

    public boolean isDynamic()
    {
        if (getDTemplate() != null && getDTemplate().isDynamic())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @return the transactionRequired
     */
    public boolean isTransactionRequired()
    {
        return getDInteractionNode().isTransactionRequired();
    }

    public boolean isStreamed()
    {
        // Streamed is the inverse of buffered: true only when the template's buffered flag is off.
        if (getDTemplate() != null && !getDTemplate().isBuffered())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public CartridgeTemplate getCartridgeTemplate()
    {
        CartridgeTemplate templ = null;
        // A dynamic template holds a dictionary key rather than a template reference, so no lookup
        // is attempted and the method returns null.
        if (!isDynamic())
        {
            String nameRef = getTemplateName();
            if (nameRef != null)
            {
                // The owning pipeline's cartridge is searched first, so its templates win over
                // templates with the same reference in other cartridges.
                BeehiveElement c = getCartridgePipeline().getCartridge();
                CartridgeTemplateRegistry reg = CartridgeTemplateRegistry.getCartridgeTemplateRegistry(c);
                if (reg != null)
                {
                    templ = reg.getCartridgeTemplateByTemplateRef(nameRef);
                    if (templ != null)
                    {
                        return templ; // abort search
                    }
                }
                reg = null;

                // Fallback search in the order the manager returns its cartridges; the first
                // registry that knows the reference supplies the result.
                CartridgeManager manager = CartridgeManager.getInstance();
                BeehiveElement cI[] = manager.getCartridges();
                for (int mci = 0; mci < cI.length; mci++)
                {
                    reg = CartridgeTemplateRegistry.getCartridgeTemplateRegistry(cI[mci]);
                    // Cartridges without a template registry are skipped instead of ending the
                    // search.
                    if (reg == null)
                    {
                        continue;
                    }
                    templ = reg.getCartridgeTemplateByTemplateRef(nameRef);
                    if (templ != null)
                    {
                        return templ;
                    }
                }
            }

        }
        return null;
    }

    public Object[] getReferencedBeehiveElements()
    {
        Object o = getCartridgeTemplate();
        // Returns null rather than an empty array when no template resolves.
        return o != null ? new Object[]{o} : null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dralelor.studio.core.common.IReferencesBeehiveElementInContext#getReferencedBeehiveElements(com.dralelor.studio.core.common.search.BeehiveElementSearchContext)
     */
    public Object[] getReferencedBeehiveElements(BeehiveElementSearchContext context)
    {
        // Unlike the context-free variant, this asks only the registry found for this node and
        // passes the search context to it. The dynamic flag is not checked, so for a dynamic
        // template the dictionary key is passed as the reference.
        CartridgeTemplateRegistry reg = CartridgeTemplateRegistry.getCartridgeTemplateRegistry(this);
        if (reg == null)
        {
            return null;
        }
        CartridgeTemplate templ = reg.getCartridgeTemplateByTemplateRef(getTemplateName(), context);
        if (templ != null)
        {
            return new Object[]{templ};
        }
        return null;
    }

    /**
     * nameRef must not be null, since startsWith would throw.
     */
    public void setTemplateName(String nameRef)
    {
        DTemplate dTem = getDTemplate();
        if (dTem == null)
        {
            dTem = new DTemplate();
            getDInteractionNode().setTemplate(dTem);
        }
        if (nameRef.startsWith("/"))
        {
            // Strips one leading slash, so "/shop/Cart" is stored as "shop/Cart", matching what
            // the property adapter stores.
            nameRef = nameRef.substring(1);
        }
        dTem.setTemplateName(nameRef);
    }

    @Override
    public ConnectionAnchorDescription[] getInConnectionAnchors()
    {
        return ConnectionAnchorDescription.DEFAULT_IN_ARRAY;
    }

    @Override
    public ConnectionAnchorDescription[] getOutConnectionAnchors()
    {
        return null;
    }

    @Override
    public String getDefaultInConnectorName()
    {
        return "in";
    }

    @Override
    public String getDefaultOutConnectorName()
    {
        return null;
    }

    /**
     * @see com.dralelor.studio.core.pipeline.dataflow.IDictionaryAccessor#getDictionaryAccesses(java.lang.String)
     */
    public DictionaryAccess[] getDictionaryAccesses(String connectorName)
    {
        // Reads the wrapped node's template directly instead of calling getDTemplate, so asking
        // for accesses never attaches a template. The connector name is not used. Cases: dynamic
        // with a non-empty name gives one read of that key typed java.lang.String; dynamic with a
        // null or empty name gives null; static gives EMPTY_ACCESS_LIST.
        if (getDInteractionNode().getTemplate() != null)
        {
            if (getDInteractionNode().getTemplate().isDynamic())
            {
                if ( (getDInteractionNode().getTemplate().getTemplateName() != null)
                && (getDInteractionNode().getTemplate().getTemplateName().length() > 0))
                {
                    return new DictionaryAccess[]
                    {
                      new DictionaryReadAccess(this, getDInteractionNode().getTemplate().getTemplateName(), null,
                          "java.lang.String", false) // $NON-NLS-1$ //$NON-NLS-2$
                    };
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return EMPTY_ACCESS_LIST;
            }
        }
        else
        {
            // With no template, only the XML processor reads the dictionary: two Document entries,
            // DN_XML_DOM and DN_XSLT_DOM. Every other processor, including none, falls through and
            // returns null.
            if ( (getDInteractionNode().getInteractionProcessor() != null)
            && (getDInteractionNode().getInteractionProcessor().equals("XMLInteractionProcessor")))
            {
                return new DictionaryAccess[]
                {
                    new DictionaryReadAccess(this, "DN_XML_DOM",
                        null, "org.w3c.dom.Document", false), // $NON-NLS-1$ //$NON-NLS-2$
                    new DictionaryReadAccess(this, "DN_XSLT_DOM",
                        null, "org.w3c.dom.Document", false)
                }; // $NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return null;
    }

}
