package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;

import java.util.regex.Pattern;

/**
 * a filter for names
 * 
 * 
 */
class NameFilter implements ISearchFilter
{
    Pattern searchForPattern;
    
    /**
     * constructor
     * 
     * @param searchForPattern the search pattern
     */
    NameFilter(Pattern searchForPattern)
    {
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
        String name = null;
        // an element can supply its own search name; a null result falls back to the identifying
        // name
        if ( toTest instanceof ISearchName )
            name = ((ISearchName)toTest).getNameForSearch();
        
        if ( name == null )
            name = toTest.getIdentifyingName();
        
        // prefix match via lookingAt, e.g. "Cart" accepts "CartPage" but not "MyCart"; elements
        // without any name are rejected. The pattern must not be null
        if ( name != null && searchForPattern.matcher(name).lookingAt() )
        {
            return true;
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
        return "NameFilter: '"+searchForPattern+"'";
    }

}
