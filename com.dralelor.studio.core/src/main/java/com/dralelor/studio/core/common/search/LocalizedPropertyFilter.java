package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;

import java.util.regex.Pattern;

/**
 * a filter for localized properties
 * 
 * 
 */
class LocalizedPropertyFilter implements ISearchFilter
{
    String property;
    Pattern searchForPattern;
    
    /**
     * constructor
     * 
     * @param property the property id
     * @param searchForPattern the search pattern
     */
    LocalizedPropertyFilter(String property, Pattern searchForPattern)
    {
        this.property = property;
        this.searchForPattern = searchForPattern;
    }

    /**
     * select
     * 
     * @param toTest the object to test
     * @return true for accpt or false to reject
     */
    public boolean select(BeehiveElement toTest)
    {
        // only describable elements carry localized properties; all other elements are rejected
        if (toTest instanceof BeehiveDescribableElement)
        {
               // elements that do not declare the property as localizable are rejected before any
               // value is read
               if ( !((BeehiveDescribableElement)toTest).getLocalizableProperties().contains(property) ) return false;
               
               // if search pattern is null do not apply string filter
               if ( searchForPattern == null ) return true;
               
               // get property and check against search pattern
               String localized = ((BeehiveDescribableElement)toTest).getLocalizableProperty(property);
              
               // lookingAt anchors at the start but does not need a full match: pattern "ab"
               // accepts "abc" but not "xabc"; a null value never matches
               if ( localized != null && searchForPattern.matcher(localized).lookingAt() )
               {
                   return true;
               }
               else
               {
                   return false;
               }
            
        }
        else
        {
            return false;
        }
    }
    
    /**
     * toString
     * 
     * @return String
     */
    public String toString()
    {
        return "LocalizedPropertyFilter: '"+property+"'";
    }

}
