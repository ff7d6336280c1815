/*
 * Connects a search runnable to the Eclipse search result view and turns each accepted match into
 * a search marker shown there. run asks the subclass for a runnable, announces the search to the
 * view with the labels, image, grouping and actions from the overridable getters, runs the
 * runnable on the same monitor, and then sends searchFinished. Subclasses build their runnable
 * with getSearchCollector, whose collector forwards each accepted match to addMatch. addMatch
 * reads the runnable field that run has just set, so it relies on run having started.
 */
package com.dralelor.studio.core.common.search;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IOpenable;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.view.action.GotoSearchMarkerAction;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.search.ui.IActionGroupFactory;
import org.eclipse.search.ui.IGroupByKeyComputer;
import org.eclipse.search.ui.ISearchResultView;
import org.eclipse.ui.model.IWorkbenchAdapter;

public abstract class SearchViewOperation implements IRunnableWithProgress
{
    /**
     * Marker attribute holding the class name of the runnable that produced the match.
     */
    public static final String SEARCH_MARKER_CREATOR = "searchCreator";

    /**
     * Marker attribute holding the handle identifier of the element the search started from. It is
     * written only when a context element is set.
     */
    public static final String SEARCH_MARKER_CONTEXT_ELEMENT = "contextElement";
    
    private ISearchResultView searchResultView;
    
    private ISearchCollector collector;
    
    private BeehiveElement contextElement;
    
    private BeehiveElementSearchContext context;

    private SearchRunnable runnable;
    
    public SearchViewOperation(ISearchResultView searchResultView, BeehiveElementSearchContext context)
    {
        this.searchResultView = searchResultView;
        
        this.context = context; 
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {       
        // A new runnable is created on every run. When the view or the runnable is missing, the
        // method returns before touching the monitor, so neither searchStarted nor searchFinished
        // is sent.
        runnable = createRunnable();
        
        if ((searchResultView == null) || (runnable == null))
        {
            return;
        }

        try
        {
            if (monitor == null)
                monitor = new NullProgressMonitor();
            
            monitor.beginTask("", 1);
            
            searchResultView.searchStarted(getActionGroupFactory(), getSingularLabel(), getPluralLabel(), getImageDescriptor(),
                        getPageID(), getLabelProvider(), getGotoAction(), getGroupByKeyComputer(), runnable);   
            
            runnable.run(monitor);             
        }
        finally
        {
            monitor.done();
            
            searchResultView.searchFinished();
        }
    }

    protected BeehiveElementSearchContext getContext()
    {
        return context;
    }

    protected String getSingularLabel()
    {
        return "Item Found.";
    }
    
    protected String getPluralLabel()
    {
        // Message pattern in which {0} receives the match count.
        return "{0} Items Found.";
    }

    protected ImageDescriptor getImageDescriptor()
    {
        return BeehivePlugin.getImageDescriptor("search_cartridge.gif");
    }

    protected IActionGroupFactory getActionGroupFactory()
    {
        return null;
    }

    protected Action getGotoAction()
    {
        return new GotoSearchMarkerAction();
    }

    protected IGroupByKeyComputer getGroupByKeyComputer()
    {
        return new BeehiveElementGroupByKeyComputer();
    }

    protected abstract SearchRunnable createRunnable();

    protected String getPageID()
    {
        return "NoPageID";
    }
    
    protected LabelProvider getLabelProvider()
    {
        return new SearchViewLabelProvider();
    }

    protected ISearchResultView getSearchResultView()
    {
        return searchResultView;
    }

    /**
     * Returns false when creating the marker throws a CoreException. The collector from
     * getSearchCollector passes this back as a rejected match.
     */
    protected boolean addMatch(Object searchMatch)
    {
        IMarker marker;
        try
        {
            BeehiveElement beehiveElement = AdapterTool.getAdaptedBeehiveElement(searchMatch);

            // The standard attributes below are added directly into the map an override returns.
            Map markerAttributes = getExtraSearchMarkerAttributes(searchMatch);

            if (markerAttributes == null)
                markerAttributes = new HashMap(1);

            if (searchMatch instanceof BeehiveElementPosition)
            {
                markerAttributes.put(IMarker.CHAR_START, new Integer(
                            ((BeehiveElementPosition) searchMatch).getOffset()));

                // CHAR_END is the offset plus the length; for example, offset 10 and length 5 give
                // 15.
                markerAttributes.put(IMarker.CHAR_END, new Integer(
                            ((BeehiveElementPosition) searchMatch).getOffset()
                                        + ((BeehiveElementPosition) searchMatch).getLength()));

                markerAttributes.put(IMarker.LINE_NUMBER, new Integer(
                            ((BeehiveElementPosition) searchMatch).getLineNr()));

            }
                        
            markerAttributes.put(SEARCH_MARKER_CREATOR, runnable.getClass().getName());
            
            if (this.contextElement != null)
                markerAttributes.put(SEARCH_MARKER_CONTEXT_ELEMENT, contextElement.getHandleIdentifier());
            
            marker = BeehiveMarkerManager.createSearchMarker(beehiveElement, markerAttributes);

            // The view entry is grouped by getGroup and tied to the marker's resource.
            searchResultView.addMatch("Item",
                        getGroup(beehiveElement), marker.getResource(), marker);
        }
        catch (CoreException e)
        {
            return false;
        }
        
        return true;
    }

    protected Map getExtraSearchMarkerAttributes(Object searchMatch)
    {
        return null;
    }

    protected String getElementDescription(BeehiveElement beehiveElement)
    {
        IWorkbenchAdapter adapter = (IWorkbenchAdapter) beehiveElement.getAdapter(IWorkbenchAdapter.class);

        if (adapter != null)
        {
            return adapter.getLabel(beehiveElement);
        }

        return beehiveElement.getIdentifyingName();
    }

    /**
     * Groups matches under the element's openable container when it has one, and otherwise under
     * the element itself.
     */
    protected Object getGroup(BeehiveElement beehiveElement)
    {
        IOpenable openable = beehiveElement.getOpenableBeehiveElement();
        
        if (openable != null)
            return openable;

        return beehiveElement;
    }

    /**
     * Created lazily and kept for later calls, so every runnable built from this operation shares
     * one collector. Its match first applies the base collector's test and only then adds the
     * match to the view, returning false if that step fails.
     */
    protected ISearchCollector getSearchCollector()
    {
        if (this.collector == null)
        {
            this.collector = new SimpleSearchCollector()
            {
                public boolean match(Object matchedObject)
                {
                    if (super.match(matchedObject))
                    {
                        // We did find a match. Try to add it to the search
                        // result view.
                        return SearchViewOperation.this.addMatch(matchedObject);
                    }
                    else
                    {
                        return false;
                    }
                }
            };
        }
           
        return collector;
    }

    /**
     * The element's handle identifier is written into every marker created after this call.
     */
    public void setContextElement(BeehiveElement contextElement)
    {
        this.contextElement = contextElement;
    }
}
