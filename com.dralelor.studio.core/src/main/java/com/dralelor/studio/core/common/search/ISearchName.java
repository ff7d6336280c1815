package com.dralelor.studio.core.common.search;

/**
 * NameFilter falls back to the identifying name when getNameForSearch returns null
 */
public interface ISearchName
{
    /**
     * default implementation for filtering names
     * 
     * by default the name filter checks against the
     * identifying name - if this must be overriden the
     * corresponding search element can implement the search name interface
     * 
     * @return the name to check against
     */
    public String getNameForSearch();
}
