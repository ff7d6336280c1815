package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;

/**
 *         Base Search Runnable that receives the search context of a
 *         beehiveElement the search is to be run on.
 *         
 *         
 */
public abstract class BeehiveElementBaseSearchRunnable extends
        BeehiveElementSearchInContextRunnable
{
    /**
     * Stored separately from the search context and may be null; getBeehiveElement returns it
     * unchanged.
     */
    private BeehiveElement element;

    /**
     * @param element
     *        beehiveElement to search on
     */
    public BeehiveElementBaseSearchRunnable(BeehiveElement element)
    {
        // Passes a null context and a null collector to the superclass, so only the element is set
        // here.
        this(null, null, element);
    }

    /**
     * @param context
     *        search context
     * @param collector
     *        result collector
     * @param element
     *        beehiveElement to search on
     */
    public BeehiveElementBaseSearchRunnable(BeehiveElementSearchContext context,
            ISearchCollector collector, BeehiveElement element)
    {
        super(context, collector);
        this.element = element;
    }

    /**
     * @return search beehiveElement
     */
    public BeehiveElement getBeehiveElement()
    {
        return element;
    }
}
