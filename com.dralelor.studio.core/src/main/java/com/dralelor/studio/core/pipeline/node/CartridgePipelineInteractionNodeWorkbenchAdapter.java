/*
 * Supplies the icon and label shown for interaction nodes. The icon is the base image plus an
 * overlay for a required transaction and another for the XML processor. The label is the fixed
 * XSLT text for XML processor nodes; otherwise it is the template name, or "[dynamic]" for a
 * dynamic template. Each lookup goes through getDInteractionNode, which logs and throws when the
 * element does not wrap an interaction node.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DInteractionNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DTemplate;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineInteractionNodeWorkbenchAdapter
    extends CartridgePipelineNodeWorkbenchAdapter
{
    /*
     * (non-Javadoc)
     *
     * @see com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeWorkbenchAdapter#getBaseImageDescriptor(com.dralelor.studio.core.common.BeehiveElement)
     */
    @Override
    public ImageDescriptor getBaseImageDescriptor(BeehiveElement domainElement)
    {
        BeehiveImageDescriptor imageDescriptor = new BeehiveImageDescriptor(BeehivePlugin
            .getImageDescriptor(getImageName()));

        if (getDInteractionNode(domainElement).isTransactionRequired())
        {
            imageDescriptor.addOverlayImage(BeehivePlugin
                .getImageDescriptor("ovr/transaction_required.gif")); //$NON-NLS-1$
        }

        if ( (getDInteractionNode(domainElement).getInteractionProcessor() != null)
            && (getDInteractionNode(domainElement).getInteractionProcessor()
                .equals("XMLInteractionProcessor")))
        {
            // The XML overlay is placed at the right-middle position rather than the default one
            // used for the transaction overlay.
            imageDescriptor.addOverlayImage(BeehivePlugin
                .getImageDescriptor("ovr/xml.gif"),
                BeehiveImageDescriptor.RIGHT,
                BeehiveImageDescriptor.MIDDLE); //$NON-NLS-1$
        }

        return imageDescriptor;
    }

    @Override
    public String getLabel(Object o)
    {

        if ( (getDInteractionNode(o).getInteractionProcessor() != null)
            && (getDInteractionNode(o).getInteractionProcessor()
                .equals("XMLInteractionProcessor")))
        {
            // This text names the two dictionary entries that CartridgePipelineInteractionNode
            // reports as read when it uses the XML processor.
            return "XSLT(dict(DN_XML_DOM), dict(DN_XSLT_DOM))";
        }
        String s = null;
        DTemplate t = getDInteractionNode(o).getTemplate();
        if (t != null)
        {
            s = t.getTemplateName();

            // For a dynamic template the name is a dictionary key, so it is replaced by a marker.
            // With no template or no name the label is "".
            if (t.isDynamic())
            {
                s = "[dynamic]"; //$NON-NLS-1$
            }
        }
        return s != null ? s : ""; //$NON-NLS-1$

    }

    /**
     * Helper to safely kick out of code if the dnode is not of type
     * DInteractionNode.
     */
    protected DInteractionNode getDInteractionNode(Object o)
    {
        DNode node = getDNode(o);
        if ( !(node instanceof DInteractionNode))
        {
            IllegalStateException cce = new IllegalStateException("DNode not of expexted type DInteractionNode: " //$NON-NLS-1$
                + (node != null
                    ? node.getClass().getName() : "null"));
            // Logs before throwing, so the failure is recorded even if a caller catches the
            // exception.
            BeehivePlugin.getLogger().log(cce);
            throw cce;
        }

        return (DInteractionNode) node;
    }

    protected String getImageName()
    {
        return "pipeline_interaction_node.gif";
    }
}
