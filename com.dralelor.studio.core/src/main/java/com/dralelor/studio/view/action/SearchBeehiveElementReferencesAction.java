/*
 * Search action that finds references to the selected Beehive element. It supplies a
 * ReferencesSearchViewOperation to the base class, which handles the selection, progress and error
 * reporting. The label, explanation and context are passed to the base constructor unchanged.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.ReferencesSearchViewOperation;
import com.dralelor.studio.core.common.search.SearchViewOperation;

import org.eclipse.search.ui.ISearchResultView;

/**
 * Action for finding references to Beehive elements.
 *
 */
public class SearchBeehiveElementReferencesAction extends SearchBeehiveElementAction
{
    public SearchBeehiveElementReferencesAction(SelectionDispatchAction searchActionContext, String label,
            String explanation, BeehiveElementSearchContext context)
    {
        super(searchActionContext, label, explanation, context);
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.SearchBeehiveElementAction#createSearchViewOperation(org.eclipse.search.ui.ISearchResultView, com.dralelor.studio.core.common.BeehiveElement, com.dralelor.studio.core.common.search.BeehiveElementSearchContext)
     */
    protected SearchViewOperation createSearchViewOperation(ISearchResultView searchResultView,
            BeehiveElement beehiveElement, BeehiveElementSearchContext searchContext)
    {
        // The view, element and context go straight into the operation; the base class runs it
        // through the operation manager as a forked, cancelable task.
        return new ReferencesSearchViewOperation(searchResultView, beehiveElement, searchContext);
    }

}
