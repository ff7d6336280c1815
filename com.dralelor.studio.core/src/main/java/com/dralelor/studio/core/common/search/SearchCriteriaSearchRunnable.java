package com.dralelor.studio.core.common.search;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * a search runnable usually created in the search dialog
 * 
 * 
 */
public class SearchCriteriaSearchRunnable extends
                BeehiveElementSearchInContextRunnable
{
    private BeehiveElementSearchCriteria criteria;

    /**
     * constructor
     * 
     * @param context the context
     * @param collector the search collector
     * @param criteria the criteria
     */
    public SearchCriteriaSearchRunnable(
                                        BeehiveElementSearchContext context,
                                        ISearchCollector collector,
                                        BeehiveElementSearchCriteria criteria)
    {
        super(context, collector);
        this.criteria = criteria;
    }
    

    /**
     * subclass implementation
     */
    public void doSearch(
                                  ISearchCollector collector,
                                  BeehiveElement element,
                                  Cartridge cartridge,
                                  IProgressMonitor monitor)
                    throws InterruptedException
    {
        // parent to search
        BeehiveElement parent = criteria.getParent();
        // if not set and the flag has been specifed
        // take this as actual context
        if (parent == null && criteria.isConsiderContextAsParent())
        {
            // the context element becomes the parent only when no parent was set and the flag is
            // on
            parent = element;
        }

        // list of filters to walk thru
        List filters = new ArrayList();

        // parent set?
        if (parent != null)
        {
            // add filter to select all children or direct children depending on flag
            filters.add(new ChildrenFilter(parent, criteria.isDirectChildsOnly()));
        }

        // pattern setup
        Pattern searchPattern = null;

        if (criteria.getSearchPattern() != null)
        {
            // construct a pattern
            try
            {
                // 0 means a case sensitive match
                int mask = 0;
                if (criteria.isIngnoreCase())
                    mask = Pattern.CASE_INSENSITIVE;
                searchPattern = Pattern.compile(criteria.getSearchPattern(), mask);
            }
            catch (PatternSyntaxException e)
            {
                // an invalid pattern matches no element
                if ( BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_SEARCH )
                    BeehivePlugin.trace("beehiveElementSearch"," invalid pattern "+e.getMessage());
                return;
            }
        }

        // name search
        if (searchPattern != null
                        && criteria.getLocalizedStringProperty() == null)
        {
            // with a localized property set, the pattern is applied to the localized value instead
            // of the name
            filters.add(new NameFilter(searchPattern));
        }

        // adding a localized search filter if a localized property has been set
        if (criteria.getLocalizedStringProperty() != null)
        {
            // a null pattern here accepts every element that declares the property
            filters.add(new LocalizedPropertyFilter(
                                                    criteria.getLocalizedStringProperty(),
                                                    searchPattern));
        }

        // apply class selection
        if (criteria.getSearchedForClass() != null)
        {
            // compatible classes are used only when the flag is set; otherwise only children of
            // the exact typed class are used
            if ( !criteria.isSearchForCompatibleClasses() )
            {
                processElements(
                                cartridge.getAllTypedChildren(criteria.getSearchedForClass()),
                                filters, monitor);
            }
            else
            {
                processElements(
                                cartridge.getAllTypedAndCompatibleChildren(criteria.getSearchedForClass()),
                                filters, monitor);
            }
        }
        else
        {
            // without a class every child of the cartridge is tested
            processElements(cartridge.getAllChildren(), filters, monitor);
        }
    }

    /**
     * process the elements
     * 
     * @param children the array of children to check
     * @param filters the filters to appply
     * @param monitor the progress monitor
     * @throws InterruptedException if cancelled
     */
    private void processElements(
                                 BeehiveElement[] children,
                                 List filters,
                                 IProgressMonitor monitor)
                    throws InterruptedException
    {
        for (int i = 0; i < children.length; i++)
        {
            // cancel is checked per element and again per filter
            if (monitor.isCanceled()) throw new InterruptedException();
            if (filterElement(children[i], filters, monitor))
            {
                // the collector's return value is ignored
                getCollector().match(children[i]);
            }
        }
    }

    /**
     * apply the filters on the given element
     * 
     * @param element the element to apply filters on
     * @param filters the fitler list
     * @param monitor the monitor
     * @return true filter approved selction for the given element
     * @throws InterruptedException if canceled
     */
    private boolean filterElement(
                                  BeehiveElement element,
                                  List filters,
                                  IProgressMonitor monitor)
                    throws InterruptedException
    {
        // every filter must accept; the first rejection ends the test, and an empty list accepts
        // every element
        for (int i = 0; i < filters.size(); i++)
        {
            if (monitor.isCanceled()) throw new InterruptedException();

            ISearchFilter filter = (ISearchFilter) filters.get(i);
            if (!filter.select(element))
            {
                if ( BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_SEARCH )
                    BeehivePlugin.trace("beehiveElementSearch"," filter "+filter+" unselected "+element);
                
                return false;
            }
        }
        return true;
    }
}
