/*
 * Declares the sink that search runnables hand each matching occurrence to, through match.
 */
package com.dralelor.studio.core.common.search;

/**
 * search collector interface
 *
 */
public interface ISearchCollector
{
    public void start();

    public boolean match(Object occurrence);

    public void done();
    
    

}
