package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * This is the property source adapter for an end node (DEndNode).
 */
public class CartridgePipelineEndNodePropertySourceAdapter extends CartridgePipelineNodePropertySourceAdapter
{
	/**
	 * Creates a new property source adapter for the given end node.
	 * 
	 * @param element
	 *            the pipeline end node for which to create a property source
	 *            adapter, must not be <code>null</code>.
	 */
	public CartridgePipelineEndNodePropertySourceAdapter( final BeehiveElement element )
	{
		super(element);
	}

	// /////////// Properties, etc. ///////////////////

	/**
	 * This property is the external name of the end node.
	 */
	private static final String END_NODE_PROPERTY_NAME = "name"; //$NON-NLS-1$

	/**
	 * Apart from the properties defined by
	 * {@link CartridgePipelineNodePropertySourceAdapter#getPropertyDescriptorList()} it knows the
	 * following properties:
	 * <ol>
	 * <li>{@link #END_NODE_PROPERTY_NAME}</li>
	 * </ol>
	 */
	@Override
	protected List getPropertyDescriptorList()
	{
		// get all the parent property descriptors
		final List propertyDescriptorList = new ArrayList( super.getPropertyDescriptorList() );
		// The parent list is copied before adding, so the parent's list is not modified.
		propertyDescriptorList.add( new BeehivePropertyDescriptor( END_NODE_PROPERTY_NAME, "Name", "Properties",
			null, null, false, "External name of the end node" ) );
		return propertyDescriptorList;
	}

	@Override
	public Object doGetPropertyValue( final Object propertyID ) throws CoreException
	{
		if (propertyID.equals(END_NODE_PROPERTY_NAME))
		{
			final String endNodeName = ((DEndNode) getDNode()).getName();
			return endNodeName != null ? endNodeName : ""; //$NON-NLS-1$
		}
		else
		{
			return super.doGetPropertyValue(propertyID);
		}
	}

	@Override
	public void doSetPropertyValue( final Object propertyID, final Object value ) throws Exception
	{
		if (propertyID.equals(END_NODE_PROPERTY_NAME))
		{
			try
			{
				// The name change is bracketed. finishBeehiveElementChange runs even if setting or
				// committing throws.
				getElement().startBeehiveElementChange();
				((CartridgePipelineEndNode) getPipelineNode()).setEndNodeName((String) value);
				getDescribableElement().commit();
			}
			finally
			{
				getElement().finishBeehiveElementChange();
			}
		}
		super.doSetPropertyValue(propertyID, value);
	}

	/**
	 * The main property is the end node name.
	 */
	@Override
	public Object getMainProperty()
	{
		// The end node name is the main property.
		return END_NODE_PROPERTY_NAME;
	}
}
