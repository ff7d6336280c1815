package com.dralelor.studio.core.pipeline.node.extension;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNodePropertySourceAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Property source for CreateWebForm pipelet nodes. It shows the web form's descriptors in place of
 * the plain configuration properties and routes the main property to the web form.
 */
public class CreateWebFormPipeletNodePropertySourceAdapter extends CartridgePipelinePipeletNodePropertySourceAdapter
{
	/**
	 * Constructor for  CreateWebFormPipeletNodePropertySourceAdapter
	 */
	public CreateWebFormPipeletNodePropertySourceAdapter(BeehiveElement element)
	{
		super(element);
	}

	/**
	 * Getter for the web form extension point
	 * @return WebForm
	 */
	protected WebForm getWebForm()
	{
		return (WebForm)getPipelineNode().getExtensionElement(WebForm.EXTENSION_ID);
	}
	
	/**
	 * @see com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNodePropertySourceAdapter#getConfigPropertiesDescriptors(CartridgePipelet)
	 * This implementation adds the WebForm property source descriptors
	 */
	protected List getConfigPropertiesDescriptors(CartridgePipelet pipelet)
	{
 		// The pipelet argument is not used. The list is empty when there is no web form property
 		// source.
 		List properties = new ArrayList();
 		
 		// add the property descriptor categories provided by the web form property source
 		IPropertySource webFormPropertySource = getWebFormPropertySource();
 		if(webFormPropertySource != null)
 		{
 			properties.addAll(Arrays.asList(webFormPropertySource.getPropertyDescriptors()));
 		}
 		
		return properties;
	}
	
	/**
	 * Return the WebForm property source
	 * @return IPropertySource
	 */
	protected IPropertySource getWebFormPropertySource()
	{
		return getWebForm() != null ? (IPropertySource)getWebForm().getAdapter(IPropertySource.class) : null;
	}
	
	/**
	 * @see com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNodePropertySourceAdapter#doGetPropertyValue(Object)
	 * This implementation delegates request of a property value to the web form property source
	 */
	public Object doGetPropertyValue(Object propertyID) throws CoreException
	{
		// Only the "_configWebForm_" ID is answered by the web form; every other ID goes to the
		// base adapter.
		if(getMainProperty().equals(propertyID))
		{
 			IPropertySource webFormPropertySource = getWebFormPropertySource();
 			return webFormPropertySource != null ? webFormPropertySource.getPropertyValue(propertyID) : null;
 		}
 		else
 		{
 			return super.doGetPropertyValue(propertyID);
 		}
	}
	
	/**
	 * @see com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNodePropertySourceAdapter#doSetPropertyValue(Object, Object)
	 * This implementation delegates the update of the main property value to the web form property source
	 */
	public void doSetPropertyValue(Object propertyID, Object value) throws Exception
	{
		if(getMainProperty().equals(propertyID))
		{
			IPropertySource webFormPropertySource = getWebFormPropertySource();
			webFormPropertySource.setPropertyValue(propertyID, value);
		}
		else
		{
			super.doSetPropertyValue(propertyID, value);
		}
	}
	
	/**
	 * @see com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNodePropertySourceAdapter#getMainProperty()
	 */
	public Object getMainProperty()
	{
		// The routing in doGetPropertyValue and doSetPropertyValue keys on this ID, so changing it
		// changes which property goes to the web form.
		return "_configWebForm_";
	}
}
