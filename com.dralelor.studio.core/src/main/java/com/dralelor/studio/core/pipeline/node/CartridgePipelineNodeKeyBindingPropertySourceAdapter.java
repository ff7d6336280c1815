/*
 * Builds the property-sheet entries for a key binding of a pipelet node. These are the descriptors
 * of the bound pipelet property's own property source, followed by one descriptor for that
 * property's dictionary binding on the node. Reading a value first asks a node property source
 * adapter for the dictionary value, then the pipelet property's adapter, then the base class.
 * Writing asks the pipelet node's registered adapter and otherwise the base class. getMainProperty
 * returns the id of the dictionary descriptor once getPropertyDescriptorList has created it, and
 * null before that.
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
 * that is typically its underlying <code>PipelieKeyBinding</code> input object.
 * In addition to that it also adds the <code>PipeletProperty</code>
 * property that allows modifying of the configured value of the property.
 * 
 */
public class CartridgePipelineNodeKeyBindingPropertySourceAdapter extends BeehivePropertySourceAdapter
{
    /**
     * Looked up only in the constructor; null when the binding's key matched no dictionary
     * property of the node's pipelet at that moment.
     */
    private BeehivePropertySourceAdapter adapter = null;
	/**
	 * Set on each call of getPropertyDescriptorList that finds a pipelet property; otherwise it
	 * keeps its previous value.
	 */
	private Object mainID;
    
    public CartridgePipelineNodeKeyBindingPropertySourceAdapter(BeehiveElement targetElement)
    {
        super(targetElement);

        if (getKeyBinding().getPipeletProperty() != null) {
            adapter = (BeehivePropertySourceAdapter) getKeyBinding().getPipeletProperty().getAdapter(IPropertySource.class);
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
        CartridgePipeletProperty property = getKeyBinding().getPipeletProperty();
        if( property != null )
        {
            CartridgePipelinePipeletNodePropertySourceAdapter nodePropertiesAdapter = new CartridgePipelinePipeletNodePropertySourceAdapter( getElement() );
            // Unlike the config property variant, the descriptor also takes the pipelet node,
            // taken from the binding's parent.
            IPropertyDescriptor descriptor = nodePropertiesAdapter.getPropertyDescriptorForPipeletDictionaryProperty( 
                getKeyBinding().getPipeletNode(), 
                property, 
                getElement().getJavaProject()
            );
            list.add(descriptor);
            mainID = descriptor.getId();
        }
                
        return list;
    }

    /* 
     * Look first if there's an value for a configured dictionary property
     */
    public Object doGetPropertyValue(Object id) throws CoreException
    {
        Object retVal = null;
        // Any non-null dictionary value returns at once, so the adapter and the base class are
        // consulted only when this yields null.
        CartridgePipelinePipeletNodePropertySourceAdapter nodePropertiesAdapter = new CartridgePipelinePipeletNodePropertySourceAdapter( getElement() );
        retVal = nodePropertiesAdapter.getPropertyValueForDictionary( 
            (String)id, 
            ((CartridgePipelineNodeKeyBinding)getElement()).getPipeletNode()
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
        // A false result from setPropertyValueForKeyBinding, or a node adapter of another class,
        // falls back to the base class setter.
        IPropertySource nodeAdapter = (IPropertySource)getKeyBinding().getPipeletNode().getAdapter(IPropertySource.class);
        boolean handled = false;
        if( nodeAdapter instanceof CartridgePipelinePipeletNodePropertySourceAdapter )
        {
            if( ((CartridgePipelinePipeletNodePropertySourceAdapter)nodeAdapter).setPropertyValueForKeyBinding( (String)id, value ) )
            {
                handled = true;
            }
        }
        if(!handled)
        {
            super.doSetPropertyValue(id, value);
        }
    }
    
    /**
     * The cast throws ClassCastException if this adapter was created for an element that is not a
     * key binding.
     */
    protected CartridgePipelineNodeKeyBinding getKeyBinding()
    {
        return (CartridgePipelineNodeKeyBinding)getElement();
    }
    
    public Object getMainProperty()
    {
        return mainID;
    }
}
