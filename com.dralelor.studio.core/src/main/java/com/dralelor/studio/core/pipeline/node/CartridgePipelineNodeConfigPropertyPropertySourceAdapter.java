/*
 * Supplies property-sheet entries for a pipelet node configuration property by combining the
 * descriptors of its pipelet property's own property source with one extra descriptor for the
 * configured value. The pipelet property's adapter is looked up once, in the constructor. Reads
 * try the configured value first, then that adapter, then the base class. Writes go through the
 * pipelet node's property source adapter and fall back to the base class. The id of the extra
 * descriptor is remembered so getMainProperty can report it, which works only after
 * getPropertyDescriptorList has run.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehivePropertySourceAdapter;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This is used to delegate the property source adapter requests to the adaptable
 * that is typically its underlying <code>CartridgePipeletProperty</code> input object.
 * In addition to that it also adds the <code>CartridgePipletProperty</code>
 * property that allows modifying of the configured value of the property.
 *
 */
public class CartridgePipelineNodeConfigPropertyPropertySourceAdapter extends BeehivePropertySourceAdapter
{
    /**
     * Property source of the pipelet property; stays null when the config property had no pipelet
     * property at construction time, and is never refreshed afterwards.
     */
    private BeehivePropertySourceAdapter adapter = null;
	/**
	 * Id of the configured-value descriptor; null until getPropertyDescriptorList has built one.
	 */
	private Object mainID;
    
    public CartridgePipelineNodeConfigPropertyPropertySourceAdapter(BeehiveElement targetElement)
    {
        super(targetElement);
        
        if (getConfigProperty().getPipeletProperty() != null) {
            // The cast throws ClassCastException if the pipelet property answers with a property
            // source of another type.
            adapter = (BeehivePropertySourceAdapter) getConfigProperty().getPipeletProperty().getAdapter(IPropertySource.class);
        }
    }
    
    protected List getPropertyDescriptorList()
    {
        List list = new ArrayList();

        if(adapter != null)
        {
            list.addAll(Arrays.asList(setPropertyDescriptorsInReadOnlyMode(adapter.getPropertyDescriptors())));
        }

        // now add pipelet property for configured value
        CartridgePipeletProperty property = getConfigProperty().getPipeletProperty();
        if( property != null )
        {
            // A fresh node adapter is created on this element only to build the descriptor and is
            // not kept.
            CartridgePipelinePipeletNodePropertySourceAdapter nodePropertiesAdapter = new CartridgePipelinePipeletNodePropertySourceAdapter( getElement() );
            IPropertyDescriptor descriptor = nodePropertiesAdapter.getPropertyDescriptorForPipeletConfigProperty(
                property, 
                getElement().getJavaProject()
            );
            list.add(descriptor);
            mainID = descriptor.getId();
        }
                
        return list;
    }

    /* 
     * Look first if there's an value for a configured pipelet property
     */
    public Object doGetPropertyValue(Object id) throws CoreException
    {
        Object retVal = null;
        // Built anew on each call; a non-null config value for this id takes priority over
        // anything the pipelet property adapter or the base class would report.
        CartridgePipelinePipeletNodePropertySourceAdapter nodePropertiesAdapter = new CartridgePipelinePipeletNodePropertySourceAdapter( getElement() );
        retVal = nodePropertiesAdapter.getPropertyValueForConfig( 
            (String)id, 
            ((CartridgePipelineNodeConfigProperty)getElement()).getPipeletNode()
        );
        if( retVal != null )
        {
            return retVal;
        }
            
        if (adapter != null)
        {
            retVal = adapter.getPropertyValue(id);
        }
        else
        {
            retVal = super.doGetPropertyValue(id);
        }
        return retVal;
    }
    
    /**
     * Delegate set request to either the adapted object or the <code>BeehiveElement</code> super
     * class.
     */
    public void doSetPropertyValue(Object id, Object value) throws Exception
    {
        // Unlike the read path, this uses the adapter registered on the pipelet node, so a node
        // adapter of any other class, or a false result, sends the write to the base class.
        IPropertySource nodeAdapter = (IPropertySource)getConfigProperty().getPipeletNode().getAdapter(IPropertySource.class);
        boolean handled = false;
        if( nodeAdapter instanceof CartridgePipelinePipeletNodePropertySourceAdapter )
        {
            if( ((CartridgePipelinePipeletNodePropertySourceAdapter)nodeAdapter).setPropertyValueForConfigProperty( (String)id, value ) )
            {
                handled = true;
            }
        }
        if(!handled)
        {
            super.doSetPropertyValue(id, value);
        }
    }
    
    protected CartridgePipelineNodeConfigProperty getConfigProperty()
    {
        return (CartridgePipelineNodeConfigProperty)getElement();
    }
    
    public Object getMainProperty()
    {
        return mainID;
    }
}
