package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;

/**
 * a search filter for traversing a search hierarchy
 * 
 * 
 */
interface ISearchFilter
{
    /**
     * return true to accept object, false to reject
     * 
     * subclasses override method select
     * 
     * @param toTest BeehiveElement
     * @return boolean
     */
    boolean select(BeehiveElement toTest);

}
