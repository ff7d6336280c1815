package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;

/**
 * tooling can extend that class to tweak up the 
 * search experience
 * 
 *
 */
public class BeehiveElementSearchPropertiesHandler
{

    /**
     * contribute additional criteria fields
     * to the search dialogs
     * 
     * @param criteria the criteria
     * @return the parameter fields to show 
     */
    public SearchProperty[] getSearchProperties(Class criteria)
    {
        // the base handler adds no extra criteria fields; subclasses override this
        return new SearchProperty[0];
    }
    
    /**
     * match
     * 
     * @param element the element
     * @param property the property
     * @param value the value
     * @return true if match false otherwise 
     */
    public boolean match(BeehiveElement element, SearchProperty property, Object value)
    {
        // nothing matches by default; a subclass that adds properties in getSearchProperties
        // should also override this
        return false;
    }
}
