package com.dralelor.studio.core.common.search;

/**
 *         Partial implementation of ISearchCollector.
 *         
 *         
 */
public abstract class AbstractSearchCollector implements ISearchCollector
{
    /**
     * @see com.dralelor.studio.core.common.search.ISearchCollector#done()
     */
    public void done()
    {
    }

    /**
     * @see com.dralelor.studio.core.common.search.ISearchCollector#start()
     */
    public void start()
    {
    }
}
