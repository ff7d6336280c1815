/*
 * Runs one search over a search context and counts the matches it reports, turning that count into
 * the progress monitor's task name. run opens the monitor with one unit per context element,
 * starts the collector, hands control to the subclass's performSearch, and in its finally block
 * closes both the monitor and the collector, even when the search is interrupted or fails.
 * Subclasses report candidates through addPotentialMatch, which filters them by the context's
 * working set and asks the collector to accept them; each accepted candidate raises the count and
 * updates the monitor text.
 */
package com.dralelor.studio.core.common.search;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class SearchRunnable implements IRunnableWithProgress
{
    private ISearchCollector collector;
    private BeehiveElementSearchContext context;
    
    /**
     * Counts matches the collector has accepted. It only grows, and once it is above zero
     * getMonitorString switches to the "Found" text.
     */
    private int matchCount = 0;
    
    private String monitorPrefix;
    
    private String matchDescription;

    public SearchRunnable(BeehiveElementSearchContext context, ISearchCollector collector)
    {
        this.context = context;
        
        this.collector = collector;
    }

    public final void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        try
        {
            // A null monitor is replaced as the first step of the try body, so the finally block
            // can call done on it.
            if (monitor == null)
                monitor = new NullProgressMonitor();
            
            monitor.beginTask("", getContext().getContextElements().length);

            if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_SEARCH)
                BeehivePlugin.beginTrace("beehiveElementSearch", "context: "+getContext());
            
            getCollector().start();
            
            performSearch(monitor);
        }
        finally
        {
            monitor.done();
            
            getCollector().done();
            
            if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_SEARCH)
                BeehivePlugin.endTrace("beehiveElementSearch", "context: "+getContext());
        }
    }

    protected abstract void performSearch(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
    
    public Object getResultDescription(BeehiveElement beehiveElement)
    {
        // Use a default implementation
        return null;
    }

    public ISearchCollector getCollector()
    {
        return collector;
    }

    public BeehiveElementSearchContext getContext()
    {
        return context;
    }
   
    /**
     * Returns false without asking the collector when a working set is present and does not select
     * the object. Otherwise the result is whatever the collector's match returns.
     */
    protected boolean addPotentialMatch(Object o, IProgressMonitor monitor, String matchDescription)
    {
        if ((context.getWorkingSet() != null) && (!WorkingSetHandler.select(context.getWorkingSet(), o)))
        {
            return false;
        }
        
        if (getCollector().match(o))
        {
            indicateMatch(monitor, matchDescription);
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    protected void indicateMatch(IProgressMonitor monitor, String matchDescription)
    {
        matchCount++;
        
        this.matchDescription = matchDescription;
        
        monitor.setTaskName(getMonitorString());
    }
    
    protected void setMonitorPrefix(String monitorPrefix)
    {
        this.monitorPrefix = monitorPrefix;
    }
    
    /**
     * Rewrites matchDescription in place, wrapping it in parentheses or turning null into an empty
     * string. Example: two matches with description "X" give "Found : 2 matches (X)". With no
     * matches it returns the prefix from setMonitorPrefix unchanged, which is null if none was
     * set.
     */
    protected String getMonitorString()
    {
        StringBuilder s;
        
        if (this.matchDescription != null)
        {
            this.matchDescription = " ("+ this.matchDescription +")";
        }
        else
        {
            this.matchDescription = "";
        }
        
        if (matchCount > 0)
        {
            this.monitorPrefix = "Found ";
            
            String matchGrammar;
            
            if (matchCount == 1)
            {
                matchGrammar = " match";
            }
            else
            {
                matchGrammar = " matches";
            }
            
            s = new StringBuilder(this.monitorPrefix);
            s.append(": "+ matchCount + matchGrammar + this.matchDescription);
        }
        else
        {
            return this.monitorPrefix;
        }
        
        return s.toString();
    }
}
