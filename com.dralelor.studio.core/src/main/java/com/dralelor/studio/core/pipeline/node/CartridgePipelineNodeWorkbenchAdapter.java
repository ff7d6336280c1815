/*
 * Adapts pipeline nodes for workbench display, such as tree views. Each method first turns its
 * argument into a CartridgePipelineNode, either directly or through IAdaptable. From that node it
 * derives the label, the children, the parent and a description. The children and the parent both
 * use the node's non-default transitions, so a node hangs in the tree beneath the transition that
 * leads to it.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveDescribableWorkbenchAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IWorkbenchAdapterExtension;
import com.dralelor.studio.ui.viewsupport.IBeehiveTreeContext;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineNodeWorkbenchAdapter extends BeehiveDescribableWorkbenchAdapter 
    implements IWorkbenchAdapterExtension
{
    public CartridgePipelineNodeWorkbenchAdapter()
    {
        super();
    }
    
    @Override
    public ImageDescriptor getBaseImageDescriptor(BeehiveElement element)
    {
        return BeehivePlugin.getImageDescriptor("pipeline_node.gif");
    }
    
    /**
     * Accepts the node itself, or an IAdaptable whose BeehiveElement adapter is a node. Anything
     * else throws IllegalArgumentException, so callers get either a node or an exception and never
     * null.
     */
    protected CartridgePipelineNode getNode(Object obj)
    {
        CartridgePipelineNode element = null;
        if (obj instanceof CartridgePipelineNode)
        {
            element = (CartridgePipelineNode) obj;
        }
        else if (obj instanceof IAdaptable)
        {
            Object adaptedElement = ((IAdaptable) obj).getAdapter(BeehiveElement.class);
            if (adaptedElement instanceof CartridgePipelineNode)
            {
                element = (CartridgePipelineNode) adaptedElement;
            }
        }
        
        if (element == null)
        {
            throw new IllegalArgumentException("Invalid object passed to pipeline node adapter: " + obj);
        }
        return element; 
    }
    
    /**
     * Unlike getNode, this returns null for an unsuitable object instead of throwing, so
     * getDescription can handle arbitrary input.
     */
    public CartridgePipelineChild getPipelineChild(Object obj)
    {
        if(obj instanceof CartridgePipelineChild){
            return (CartridgePipelineChild)obj;
        }
        
        Object adaptedElement = AdapterTool.getAdaptedBeehiveElement(obj);
        if(adaptedElement instanceof CartridgePipelineChild){
                return (CartridgePipelineChild) adaptedElement;
        }
        return null;
    }
    
    protected DNode getDNode(Object obj)
    {
        return getNode(obj).getDNode();
    }
    
    @SuppressWarnings("nls")
    @Override
    public String getLabel(Object object)
    {
        String name = getNode(object).getIdentifyingName();
        // Both a null name and an empty name fall back to the placeholder label, so the tree never
        // shows a blank entry.
        if (name == null || name.length() == 0)
        {
            name = "[unclassified]";
        }
        return name;
    }
    
    @Override
    protected Object[] getChildrenList(BeehiveElement element)
    {
        if (getNode(element) != null){
            // Only the non-default transitions become children; a default-successor transition is
            // not shown in the tree.
            return getNode(element).getNonDefaultTransitions();
        }
        return null;
    }
   
    @Override
    public boolean isSortableOnLabel(Object parent) {
    	// Children keep their given order in the tree instead of being sorted by label.
    	return false;
    }
    
    public Object[] getChildren(Object object, IBeehiveTreeContext context) {
    	return super.getChildren(object);
    }

    @Override
    public Object getParent(Object object)
    {
        BeehiveElement[] path = getNode(object).getPipeline()
                                               .getPipelineTool()
                                               .getFromPath(getNode(object));
        
        // A parent exists only when the path ends at a start node. The first non-default
        // transition on that path is returned, which mirrors getChildrenList. For example, with
        // path [node, transition(non-default), start] the transition is returned. If every
        // transition on the path is a default one, the start node is returned. Any other path
        // gives null.
        if (path[path.length - 1] instanceof CartridgePipelineStartNode){
             for (int i = 0; i < path.length; i++){   
            	 if (path[i] instanceof CartridgePipelineTransition &&  !((CartridgePipelineTransition) path[i]).isDefaultSuccessor()){
            		 return path[i];
            	 }
             }
             return path[path.length - 1];
        }
        else return null;
    }
    
    @Override
    public String getDescription(Object obj) {
    	// Fallback order for the description: the inherited description first. If that is empty
    	// and the element is a node, the referenced elements' non-empty descriptions are joined
    	// with newlines, so "A", "" and "B" give "A\nB". If the result is still empty, the
    	// associated text node's Description property is used.
    	String strDescription = super.getDescription(obj);
    	CartridgePipelineChild element = getPipelineChild(obj);
    	
    	if (element instanceof CartridgePipelineNode && (strDescription==null || "".equals(strDescription)))
    	{
    		CartridgePipelineNode pipelineNode = (CartridgePipelineNode) element; 
			Object[] refElements = pipelineNode.getReferencedBeehiveElements(); 
			if(refElements!=null){
    			for(int i = 0;i < refElements.length;i++){   
    				String refDescription = AdapterTool.getDescription(refElements[i]);
    				if (refDescription.length()>0){
    					if (strDescription==null || "".equals(strDescription))
    						strDescription = refDescription;
    					else
    						strDescription+= "\n" + refDescription;
    				}
    			}
    		}
			
			if (strDescription==null || strDescription.length()==0)
			{
	    		CartridgePipelineTextNode textNode = pipelineNode.getAssociatedTextNode(); 
	    		if (textNode != null)
	    		{
	    			strDescription = textNode.getLocalizableProperty("Description");
	        	}
			}
    	}
    	return strDescription;
    }
}
