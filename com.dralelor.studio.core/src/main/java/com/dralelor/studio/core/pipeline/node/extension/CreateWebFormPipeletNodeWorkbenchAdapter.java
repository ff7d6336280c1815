package com.dralelor.studio.core.pipeline.node.extension;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.ui.viewsupport.TypedElementsBeehiveTreeItem;

public class CreateWebFormPipeletNodeWorkbenchAdapter extends WebFormPipeletNodeWorkbenchAdapter
{
	public CreateWebFormPipeletNodeWorkbenchAdapter()
	{
	}

	/**
	 * @see com.dralelor.studio.core.pipeline.node.extension.WebFormPipeletNodeWorkbenchAdapter#getLabel(Object)
	 * Additional suffix attached to the label in the project explorer tree
	 */
	public String getLabel(Object element)
	{
		// Example: web form ID "login" turns label "X" into "X - login"; an empty ID leaves the
		// label unchanged.
		String label = super.getLabel(element);
		// retrieve the web form
		WebForm webForm = getWebForm(element);
		// append value of webform-id configuration property to label of the create web form pipelet node
		if(webForm != null && webForm.getWebformID().length() > 0)
		{
			label += " - " + webForm.getWebformID();
		}
		
		return label;
	}

	/**
	 * @see com.dralelor.studio.core.pipeline.node.extension.WebFormPipeletNodeWorkbenchAdapter#getChildrenList(BeehiveElement)
	 * Substitutes the 'Configuration' folder with the 'Web Form Parameters' folder which holds the configuration properties that compose the web form
	 */
	protected Object[] getChildrenList(BeehiveElement element)
	{
		// The array from the parent is changed in place. Only an item named "Configuration" is
		// swapped, for a tree item listing the web form's WebFormField children.
		Object[] children = super.getChildrenList(element);
		for( int i = 0; i < children.length; i++ )
		{
			if(children[i] instanceof TypedElementsBeehiveTreeItem)
			{
				TypedElementsBeehiveTreeItem typedTreeItem = (TypedElementsBeehiveTreeItem)children[i];
            	if("Configuration".equals(typedTreeItem.getIdentifyingName()))
            	{
            		children[i] = new TypedElementsBeehiveTreeItem(
            				"Web Form Parameters", 
            				getWebForm(element),
            				WebFormField.class, 
            				"Web Form Parameters",
            				IMAGE_CONFIGURATION_GROUP);
            	}
            }
        }
		
		return children;
	}
	
	/**
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#hasChildren(Object)
	 * @return true
	 */
	public boolean hasChildren(Object element)
	{
		// Always true, so the tree shows an expand marker without computing the children.
		return true;
	}
}
