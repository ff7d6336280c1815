package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElementInContext;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collects all elements that use the element specified in the "where used" search, can be
 * customized by implementing {@link IReferencesBeehiveElementInContext} or {@link IReferencesBeehiveElement} on
 * a BeehiveElement.
 * 
 * 
 */
public class UsagesSearchRunnable extends SearchRunnable
{
    private BeehiveElement element;
    
    /**
     * Creates a new instance of the search runnable.
     * @param context the search context
     * @param searchCollector the search collector
     * @param element the element to perform the usage search for
     */
    public UsagesSearchRunnable(BeehiveElementSearchContext context, ISearchCollector searchCollector, BeehiveElement element) {
        super(context, searchCollector);
        this.element = element;
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.search.SearchRunnable#performSearch(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void performSearch(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        Object[] referencedElements = null;
        
        // The context-aware interface is checked first, so an element implementing both interfaces
        // is asked with the search context.
        if(element instanceof IReferencesBeehiveElementInContext) {
            referencedElements = ((IReferencesBeehiveElementInContext)element).getReferencedBeehiveElements(getContext());
        }
        else if(element instanceof IReferencesBeehiveElement) {
            referencedElements = ((IReferencesBeehiveElement)element).getReferencedBeehiveElements();
        }
        
        // Elements implementing neither interface, or returning null or an empty array, produce no
        // matches.
        if(referencedElements == null || referencedElements.length == 0) return;
            
        for (int i = 0; i < referencedElements.length; i++)
        {
            // Each referenced element is handed to addPotentialMatch along with the monitor.
            addPotentialMatch(referencedElements[i], monitor, ""); //$NON-NLS-1$
        }
    }
}
