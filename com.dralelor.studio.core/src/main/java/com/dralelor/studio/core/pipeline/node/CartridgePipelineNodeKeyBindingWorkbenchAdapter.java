package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.core.common.IWorkbenchAdapterExtension;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A PipeletKeyBinding can exist in either one of the following relationships
 * with a pipeline:
 * 
 *      CartridgePipeline --> PipeletNode --> PipeletKeyBinding
 * 
 */
public class CartridgePipelineNodeKeyBindingWorkbenchAdapter 
	extends BeehiveWorkbenchAdapter 
	implements IWorkbenchAdapterExtension
{
    		
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement input) throws Exception
	{
		CartridgePipelineNodeKeyBinding binding = getCartridgePipelineNodeKeyBinding(input);
		
		ImageDescriptor imageDescriptor = null;
		// The null test runs first. Aliases that are neither null nor quoted constants use the
		// default element image.
		if (binding.isNull())
		{
			imageDescriptor = BeehivePlugin.getImageDescriptor("element/pipeline_pipelet_node_key_binding_null.gif");
		}
		else if (binding.isConstants())
		{
			imageDescriptor = BeehivePlugin.getImageDescriptor("element/pipeline_pipelet_node_key_binding_constant.gif");
		}
		else
		{
			imageDescriptor = super.getBaseImageDescriptor(input);
		}
				
		return imageDescriptor;
	}

	public String getLabel(Object element)
	{
	    // label depends on the binding kind (null, constant, alias) and on the
	    // status flags of the associated pipelet property (FLAG_TYPE_IN and FLAG_TYPE_OUT)
	    CartridgePipelineNodeKeyBinding binding = getCartridgePipelineNodeKeyBinding(element);
	    CartridgePipeletProperty property = binding.getPipeletProperty();
	    // Without a matching pipelet property the status stays 0, so neither bit is set and the
	    // plain forms below are used.
	    int propertyStatus = 0;
	    if(property != null)
	    {
	        propertyStatus = property.getPropertyStatus();
	    }
		if(binding.isNull())
		{
		    // FLAG_TYPE_IN is tested before FLAG_TYPE_OUT in every branch, so when both bits are
		    // set the FLAG_TYPE_IN form wins.
		    if((propertyStatus & CartridgePipeletProperty.FLAG_TYPE_IN) != 0)
		    {
		        return binding.getKey() + " = null";
		    }
            else if((propertyStatus & CartridgePipeletProperty.FLAG_TYPE_OUT) != 0)
            {
                return "dict(" + binding.getKey() + ") = null";
            }
            else
            {
                return binding.getKey() + " = null";
            }
		}
		else if(binding.isConstants())
		{
            if((propertyStatus & CartridgePipeletProperty.FLAG_TYPE_IN) != 0)
            {
                return binding.getKey() + " = " + binding.getConstantPart();
            }
            else if((propertyStatus & CartridgePipeletProperty.FLAG_TYPE_OUT) != 0)
            {
                return "dict(" + binding.getKey() + ") = " + binding.getConstantPart();
            }
            else
            {
                return binding.getKey() + " = " + binding.getConstantPart();
            }
		} 
		else
		{
		    // Example with key Product and alias Prod: FLAG_TYPE_IN gives "Product = dict(Prod)",
		    // FLAG_TYPE_OUT gives "dict(Prod) = Product", and neither gives "Product<->Prod".
		    if((propertyStatus & CartridgePipeletProperty.FLAG_TYPE_IN) != 0)
		    {
		        return binding.getKey() + " = dict(" + binding.getAlias() + ")";
		    }
		    else if((propertyStatus & CartridgePipeletProperty.FLAG_TYPE_OUT) != 0)
		    {
		        return "dict(" + binding.getAlias() + ") = " + binding.getKey();
		    }
		    else
		    {
		        return binding.getKey() + "<->" + binding.getAlias(); 
		    }
		}
	}
	
	
	private CartridgePipelineNodeKeyBinding getCartridgePipelineNodeKeyBinding(Object element)
	{
		return (CartridgePipelineNodeKeyBinding)element;
	}	
	
	public String getDescription(Object element)
	{
        CartridgePipelineNodeKeyBinding binding = getCartridgePipelineNodeKeyBinding(element);
        // The property is null when no dictionary property matches the key, and it is passed on as
        // is.
        CartridgePipeletProperty property = binding.getPipeletProperty();
        return AdapterTool.getDescription(property);
	}
}
