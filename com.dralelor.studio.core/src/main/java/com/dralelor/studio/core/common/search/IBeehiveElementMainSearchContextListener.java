package com.dralelor.studio.core.common.search;

/**
 * listener for changes of the main beehive element search context
 * 
 * 
 */
public interface IBeehiveElementMainSearchContextListener
{

    /**
     * allows to react on changes of the global beehive element
     * search context
     * 
     * @param oldContext the old search context, may be null if not set yet
     * @param newContext the new search context
     */
    public void contextChanged(BeehiveElementSearchContext oldContext,
                               BeehiveElementSearchContext newContext);

}
