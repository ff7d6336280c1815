/*
 * Gives the workbench label and image for a pipelet node configuration property. The image comes
 * from the workbench adapter of the matching pipelet property, or a generic unknown image when
 * there is none. The label has the form key = value. When the pipelet property uses a
 * SelectionEditor, the raw value is replaced by the localized text of the item parameter whose
 * value matches.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditorParameter;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * A pipeline node configuration property can exist in either one of the following relationships
 * with a pipeline:
 * 
 *      CartridgePipeline --> PipeletNode --> PipeletNodeConfigProperty
 * 
 */
public class CartridgePipelineNodeConfigPropertyWorkbenchAdapter extends BeehiveWorkbenchAdapter
{
    public ImageDescriptor getBaseImageDescriptor(BeehiveElement input) throws Exception
    {
        CartridgePipelineNodeConfigProperty config = getCartridgePipelineNodeConfigProperty(input);
        CartridgePipeletProperty property = config.getPipeletProperty();
        ImageDescriptor imageDescriptor = null;
        if (property != null)
        {
            // The cast assumes the pipelet property's workbench adapter is a
            // BeehiveWorkbenchAdapter; any other type throws ClassCastException.
            BeehiveWorkbenchAdapter workbenchAdapter = (BeehiveWorkbenchAdapter) property.getAdapter(IWorkbenchAdapter.class);
            imageDescriptor = workbenchAdapter.getBaseImageDescriptor(property);
        }
        else
        {
        	imageDescriptor = BeehivePlugin.getImageDescriptor("unknown.gif");
        }
        return imageDescriptor;
    }

    public String getLabel(Object element)
    {
        CartridgePipelineNodeConfigProperty config = getCartridgePipelineNodeConfigProperty(element);
        CartridgePipeletProperty property = config.getPipeletProperty();
        // String.valueOf turns a null key into the text null instead of failing.
        StringBuffer name = new StringBuffer(String.valueOf(config.getKey()));
        name.append(" = ");
        if( config.getValue() != null &&
            property != null && 
            property.getPropertyEditor() != null &&
            "SelectionEditor".equals(property.getPropertyEditor().getDPropertyEditor().getEditorClass()) )
        {
            // need special handling here, if a "selection" property 
            // editor is associated with the property
            Set itemParameters = property.getPropertyEditor().getParametersByKey("item");
            Iterator it = itemParameters.iterator();
            while(it.hasNext())
            {
                CartridgePipeletPropertyEditorParameter parameter = (CartridgePipeletPropertyEditorParameter)it.next();
                // Example: value 2 with item parameters 1 and 2 stops at the second one, and the
                // label becomes key = its localized text, or key = 2 if that text is empty.
                if( config.getValue().equals(parameter.getValue()) )
                {
                    // now get localized string ....
                    String localizedValue = parameter.getLocalizedString("Value").getText();
                    if( !"".equals(localizedValue) )
                    {
                        name.append(localizedValue);
                    }
                    else
                    {
                        name.append(config.getValue());
                    }
                    return name.toString();
                }
            }
        }
        // Reached when there is no selection editor, the value is null, or no item matches; a null
        // value is appended as the text null.
        name.append(config.getValue());
        
        return name.toString();
    }
    
    private CartridgePipelineNodeConfigProperty getCartridgePipelineNodeConfigProperty(Object element)
    {
        return (CartridgePipelineNodeConfigProperty)element;
    }
}
