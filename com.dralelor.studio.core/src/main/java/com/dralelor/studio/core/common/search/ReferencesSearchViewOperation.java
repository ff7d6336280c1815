package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.search.ui.ISearchResultView;

/**
 * class implementing search view operating for references
 * 
 * 
 */
public class ReferencesSearchViewOperation extends SearchViewOperation
{
    private BeehiveElement element;

    /**
     * constructor
     * 
     * @param view the search view
     * @param element the referenced element
     * @param context the search context
     */
    public ReferencesSearchViewOperation(
                                         ISearchResultView view,
                                         BeehiveElement element,
                                         BeehiveElementSearchContext context)
    {
        super(view, context);
        this.element = element;
        // the referenced element is also set as context element of the operation
        setContextElement(element);
    }

    /**
     * Method createRunnable.
     * 
     * @return SearchRunnable
     * @see com.dralelor.studio.core.common.search.SearchViewOperation#createRunnable()
     */
    protected SearchRunnable createRunnable()
    {
        // a new runnable on every call, built from the current context and collector
        return new ReferencesSearchRunnable(getContext(), getSearchCollector(),element);
    }

    /**
     * Method getPluralLabel.
     * 
     * @return String
     * @see com.dralelor.studio.core.common.search.SearchViewOperation#getPluralLabel()
     */
    protected String getPluralLabel()
    {
        // {0} is left in the label for the match count; the singular label has no placeholder
        return "{0} References of " + getElementDescription(element)+
                        " in " + getContext().toUserDescription() + " found";
    }

    /**
     * Method getSingularLabel.
     * 
     * @return String
     * @see com.dralelor.studio.core.common.search.SearchViewOperation#getSingularLabel()
     */
    protected String getSingularLabel()
    {
        return "One Reference of " + getElementDescription(element) +
                        " in " + getContext().toUserDescription() + " found";
    }

}
