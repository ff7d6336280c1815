/*
 * Children container that also indexes the children of one exact class by identifying name.
 * addChild and removeChild keep the map in step with the superclass array, and childElementChanged
 * re-keys an entry when a "name" detail reports a rename. Lookups for any other class fall back to
 * the superclass's linear search.
 */
package com.dralelor.studio.core.common;

import java.util.HashMap;
import java.util.Map;

public class BeehiveElementChildrenByNameContainer extends BeehiveElementChildrenContainer
{
	/**
	 * Compared with ==, so subclasses of this class are not indexed.
	 */
	private Class byNameLookupClass;
	/**
	 * A later child with the same name replaces the earlier one in the map.
	 */
	private Map byNameMap = new HashMap();

	public BeehiveElementChildrenByNameContainer(Class byNameLookupClass)
	{
		super();
		this.byNameLookupClass = byNameLookupClass;
	}	
	
	
	@Override
	public void childElementChanged( IBeehiveElementChangeEvent event )
	{
		// working copies are not re-keyed
		if (byNameLookupClass == event.getBeehiveElement().getClass() && event.getBeehiveElement().getFlag( BeehiveElement.FLAG_WORKING_COPY ) == false)
		{
			// Example: a rename from "a" to "b" removes the entry under the old value "a" and
			// stores the element under "b".
			IBeehiveElementChangeEventDetail nameDetail = event.getEventDetailWithID( "name" );
			if (nameDetail != null)
			{	
				String oldName = (String)nameDetail.getOldValue();

				byNameMap.remove( oldName );					
				byNameMap.put( event.getBeehiveElement().getIdentifyingName(), event.getBeehiveElement() );
			
			}		
		}
		super.childElementChanged( event );
	}

	@Override
	public BeehiveElement getTypedChildByName( Class elementClass, String name )
	{
		if (elementClass == byNameLookupClass)
			return (BeehiveElement) byNameMap.get( name );
		else
			return super.getTypedChildByName( elementClass, name );
	}
	
	@Override
	public void addChild( BeehiveElement child )
	{
		if (child.getClass() == byNameLookupClass)
			byNameMap.put( child.getIdentifyingName(), child );
		super.addChild( child );
	}
	
	@Override
	public void removeChild( BeehiveElement child )
	{
		if (child.getClass() == byNameLookupClass)
			byNameMap.remove( child.getIdentifyingName() );
		super.removeChild( child );
	}
}
