package com.dralelor.studio.core.common.search;

import org.eclipse.search.ui.ISearchResultView;

/**
 * class implementing search view operatio 
 * 
 *
 */
public class SearchCriteriaSearchViewOperation extends SearchViewOperation
{
    private BeehiveElementSearchCriteria criteria;
    
    /**
     * constructor 
     * 
     * @param view the search view
     * @param criteria the search criteria
     * @param context the search context
     */
    public SearchCriteriaSearchViewOperation(ISearchResultView view, BeehiveElementSearchCriteria criteria, BeehiveElementSearchContext context)
    {
       super(view, context);
       this.criteria = criteria;
    }

    /**
     * Method createRunnable.
     * @return SearchRunnable
     * @see com.dralelor.studio.core.common.search.SearchViewOperation#createRunnable()
     */
    protected SearchRunnable createRunnable()
    {
        // a new runnable on every call, sharing this criteria instance
        return new SearchCriteriaSearchRunnable(getContext(),getSearchCollector(),criteria);
    }

    /**
     * Method getPluralLabel.
     * @return String
     * @see com.dralelor.studio.core.common.search.SearchViewOperation#getPluralLabel()
     */
    protected String getPluralLabel()
    {
        // {0} is left for the match count; both descriptions are read when the label is built, so
        // they follow the current criteria and context
        return "{0} Occurences of "+criteria.toUserDescription()+
                " in "+getContext().toUserDescription();
    }

    /**
     * Method getSingularLabel.
     * @return String
     * @see com.dralelor.studio.core.common.search.SearchViewOperation#getSingularLabel()
     */
    protected String getSingularLabel()
    {
        return "One Occurence of "+criteria.toUserDescription()+
        " in "+getContext().toUserDescription();
    }

}
