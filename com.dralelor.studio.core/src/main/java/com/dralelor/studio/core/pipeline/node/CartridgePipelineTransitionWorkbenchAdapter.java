/*
 * Supplies tree labels, icons, children and parents for pipeline transitions in the workbench
 * views. Every method first resolves its argument through getTransition, which unwraps adaptables
 * until it finds a CartridgePipelineTransition or returns null. The icon depends on whether the
 * transition is the default successor and on its transaction-control value. Only non-default
 * transitions get a label and children, and those children are the default path that starts at
 * their target node.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.ui.viewsupport.BeehiveTreeItem;
import com.dralelor.studio.ui.viewsupport.IBeehiveTreeContext;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineTransitionWorkbenchAdapter extends CartridgePipelineNodeWorkbenchAdapter 
{
    /**
     * Returns null for anything that is neither a transition nor adaptable, and the other methods
     * here call members on the result without a null check, so they need arguments that resolve to
     * a transition.
     */
    public CartridgePipelineTransition getTransition(Object object) 
    {
        if(object instanceof CartridgePipelineTransition)
        {
            return (CartridgePipelineTransition) object;
        }
        else if (object instanceof IAdaptable)
        {
            // An adaptable is asked for its BeehiveElement and the answer goes through the same
            // checks, so a chain of adapters is followed until a transition or a non-adaptable
            // value turns up.
            return getTransition(((IAdaptable) object).getAdapter(BeehiveElement.class));
        }
        return null;
    }
    
    
    @Override
    public ImageDescriptor getBaseImageDescriptor(BeehiveElement element) 
    {
        DTransition dt = getTransition(element).getDTransition();
        BeehiveImageDescriptor descriptor = 
        	new BeehiveImageDescriptor(
        			BeehivePlugin.getImageDescriptor(
        					getTransition(element).isDefaultSuccessor() ? 
        							"pipeline_transition.gif": "pipeline_non_default_transition.gif"));
        // A null transaction control keeps the plain transition icon; each of the four known
        // values adds one overlay centred above it, and any other value leaves the icon unchanged.
        if (dt.getTransactionControl() != null) 
        {
            if (dt.getTransactionControl().equals("begin")) 
            {
                descriptor.addOverlayImage(
                    BeehivePlugin.getImageDescriptor("ovr/transaction_begin.gif"),
                    BeehiveImageDescriptor.MIDDLE, BeehiveImageDescriptor.ABOVE);
            } 
            else if (dt.getTransactionControl().equals(
                "commit")) 
            {
                descriptor.addOverlayImage(
                    BeehivePlugin.getImageDescriptor("ovr/transaction_commit.gif"),
                    BeehiveImageDescriptor.MIDDLE, BeehiveImageDescriptor.ABOVE);
            } 
            else if (dt.getTransactionControl().equals(
                "rollback")) 
            {
                descriptor.addOverlayImage(
                    BeehivePlugin
                        .getImageDescriptor("ovr/transaction_rollback.gif"),
                    BeehiveImageDescriptor.MIDDLE, BeehiveImageDescriptor.ABOVE);
            } 
            else if (dt.getTransactionControl().equals(
                "savepoint")) 
            {
                descriptor.addOverlayImage(
                    BeehivePlugin
                        .getImageDescriptor("ovr/transaction_savepoint.gif"),
                    BeehiveImageDescriptor.MIDDLE, BeehiveImageDescriptor.ABOVE);
            }
        }
        return descriptor;
    }
    
    
    
    @Override
    protected  Object[] getChildrenList(BeehiveElement element)
    {
        if(!getTransition(element).isDefaultSuccessor())
        {
            // The default path from the target node is computed by the owning pipeline's tool; the
            // transition's parent must be a CartridgePipeline or the cast throws.
            BeehiveElement[] elements = ((CartridgePipeline) getTransition(element).getParent()).getPipelineTool().getDefaultPath(getTransition(element).getToNode());
            if(elements.length != 0)
            {
                BeehiveElement o = elements[elements.length-1];
                // The last array slot is replaced in place by a marker item that wraps that
                // transition, so the path ends with the marker instead of the transition itself.
                if(o instanceof CartridgePipelineTransition)
                {
                    // a transition at the end of the default path leads back into it
                    elements[elements.length-1] = new BeehiveTreeItem("(Circle)", o, null, BeehivePlugin.getImageDescriptor("ellipse.gif"));
                }
                return elements;
            }
            else return elements;
        }
        
        // Default-successor transitions have no children, and null is returned rather than an
        // empty array.
        return null;
    }
    
    @Override
    public Object[] getChildren(Object object, IBeehiveTreeContext context) 
    {
        return super.getChildren(object, context);
    }

    @Override
    public String getLabel(Object object) 
    {
        String result = "";
        
        // Default successors get an empty label, while the others show the name of the connector
        // they leave from.
        if(!getTransition(object).isDefaultSuccessor())
        {
            result = getTransition(object).getDTransition().getFromConnector();
        }
        return result;
    }

    @Override
    public boolean isSortableOnLabel(Object object) 
    {
        // Transitions keep the order in which they are supplied instead of being sorted by these
        // labels.
        return false;
    }

    /**
     * For a default-predecessor transition the <b>from node</b>
     * is returned as the parent; otherwise the parent is
     * resolved from the from node.
     */
    @Override
    public Object getParent(Object object) 
    {
        CartridgePipelineTransition transition = getTransition(object);

        if (transition.isDefaultPredecessor()) 
        {
            return transition.getFromNode();
        }
        else 
        {
            return super.getParent(transition.getFromNode());
        }
    }

}
