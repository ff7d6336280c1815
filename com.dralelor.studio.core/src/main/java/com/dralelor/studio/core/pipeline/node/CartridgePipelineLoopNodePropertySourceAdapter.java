/*
 * Exposes a loop node's iterator key and element key as two editable properties in the "Iterator
 * Definition" group, added to the properties inherited from the node adapter. Reads turn a null
 * key into an empty string. Writes store the value's string form on the node's DLoopNode and then
 * commit. Any other property id is passed to the superclass.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PipelineDictionaryKeyPropertyDescriptor;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class CartridgePipelineLoopNodePropertySourceAdapter extends CartridgePipelineNodePropertySourceAdapter 
{
	private static final String ID_ITERATORKEY = "iteratorKey";
	private static final String NAME_ITERATORKEY = "Iterator Key";
	private static final String ID_ELEMENTKEY = "elementKey";
	private static final String NAME_ELEMENTKEY = "Element Key";
	private static final String LOOP_GROUP = "Iterator Definition";
	
	public CartridgePipelineLoopNodePropertySourceAdapter(BeehiveElement node)
	{
		super(node);
	}

	/**
	 * Appends both loop descriptors to the list the superclass builds, so they follow the
	 * inherited ones. The iterator key descriptor also gets the pipeline node and the type name
	 * java.util.Iterator; the element key descriptor is a plain one.
	 */
	protected List getPropertyDescriptorList() 
	{
		List propertyDescriptorList = super.getPropertyDescriptorList();
		
		propertyDescriptorList.add( new PipelineDictionaryKeyPropertyDescriptor(
					ID_ITERATORKEY, 
			        NAME_ITERATORKEY, 
			        LOOP_GROUP, 
			        null, 
			        null,
			        false,
			        "Name of the dictionary item that shall be used as iterator. "
					+ "This item can be any Collection such as Array, List, or Set "
					+ "or an actual iterator from a Collection.",
			        new BeehiveElement[] { getPipelineNode() },
			        "java.util.Iterator" ));
		
		propertyDescriptorList.add( new BeehivePropertyDescriptor(
					ID_ELEMENTKEY, 
			        NAME_ELEMENTKEY, 
			        LOOP_GROUP, 
			        null, 
			        null,
			        false,
			        "Name of the dictionary item that will hold the current element" ) );
		
		return propertyDescriptorList;
	}


	public Object doGetPropertyValue( Object id ) throws CoreException 
	{
		String propertyId = (String)id;

		if( propertyId.equals(ID_ITERATORKEY) )
		{
			String key = ((CartridgePipelineLoopNode)getPipelineNode()).getDLoopNode().getIteratorKey();
			// A key that was never set is shown as an empty string rather than null.
			return key == null ? "" : key;
		}
		else if( propertyId.equals(ID_ELEMENTKEY) )
		{
			String key = ((CartridgePipelineLoopNode)getPipelineNode()).getDLoopNode().getElementKey();
			return key == null ? "" : key;
		}
		else
		{
			return super.doGetPropertyValue(id);
		}
	}

	public void doSetPropertyValue( Object id, Object value ) throws Exception 
	{
		String key = (String)id;
		// A null value changes nothing, neither the loop keys nor any inherited property, and
		// nothing is committed.
		if( value == null ) return;
		
		if( key.equals(ID_ITERATORKEY) ) 
		{			
			getLoopNode().getDLoopNode().setIteratorKey(value.toString());            
			// Each loop key change is committed at once; ids handed to the superclass are not
			// committed here.
			getDescribableElement().commit();
		}
		else if( key.equals(ID_ELEMENTKEY) )
		{
			getLoopNode().getDLoopNode().setElementKey(value.toString());
			getDescribableElement().commit();
		}	
		else
		{
			super.doSetPropertyValue(id, value);
		}
	}

	protected CartridgePipelineLoopNode getLoopNode() {
		return (CartridgePipelineLoopNode)getPipelineNode();
	}
}
