package com.dralelor.studio.core.common.search;

/**
 * listener for changes in the search contexts
 * 
 *
 */
public interface IBeehiveElementSearchContextListener
{
    
    /**
     * allows to react on changes of the search context collection
     * 
     * @param context the added context ( may be null )
     */
    public void contextAdded(BeehiveElementSearchContext context);
    
    /**
     * allows to react on changes of the search context collection
     * 
     * @param context the removed context
     */
    public void contextRemoved(BeehiveElementSearchContext context);


}
