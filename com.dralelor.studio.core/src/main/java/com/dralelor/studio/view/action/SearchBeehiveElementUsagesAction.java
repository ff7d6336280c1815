/*
 * Search action that finds usages of the selected Beehive element. It supplies a
 * UsagesSearchViewOperation to the base class, which handles the selection, progress and error
 * reporting. The label, explanation and context are passed through unchanged.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.SearchViewOperation;
import com.dralelor.studio.core.common.search.UsagesSearchViewOperation;

import org.eclipse.search.ui.ISearchResultView;

/**
 * Action for finding usage of Beehive elements.
 *
 */
public class SearchBeehiveElementUsagesAction extends SearchBeehiveElementAction
{
    public SearchBeehiveElementUsagesAction(SelectionDispatchAction action, String label, String explanation,
            BeehiveElementSearchContext context)
    {
        super(action, label, explanation, context);
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.SearchBeehiveElementAction#createSearchViewOperation(org.eclipse.search.ui.ISearchResultView, com.dralelor.studio.core.common.BeehiveElement, com.dralelor.studio.core.common.search.BeehiveElementSearchContext)
     */
    protected SearchViewOperation createSearchViewOperation(ISearchResultView searchResultView,
            BeehiveElement beehiveElement, BeehiveElementSearchContext searchContext)
    {
        // The view, element and context go straight into the operation, which the base class then
        // runs with a progress dialog.
        return new UsagesSearchViewOperation(searchResultView, beehiveElement, searchContext);
    }

}
