/*
 * Makes the generic element-search action look for elements similar to the searched-for one. Menu
 * text, search context and selection handling all stay in the superclass; only the operation
 * factory below differs.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.SearchViewOperation;
import com.dralelor.studio.core.common.search.SimilarSearchViewOperation;

import org.eclipse.search.ui.ISearchResultView;

public class SearchSimilarBeehiveElementAction extends SearchBeehiveElementAction
{
	public SearchSimilarBeehiveElementAction(SelectionDispatchAction action, String text, String description, BeehiveElementSearchContext searchContext)
	{
		super(action, text, description, searchContext);
	}

	/**
	 * Called by the superclass with its view, element and context, and returns an operation that
	 * searches for similar elements in that context.
	 */
	protected SearchViewOperation createSearchViewOperation(ISearchResultView view, BeehiveElement searchedForBeehiveElement, BeehiveElementSearchContext searchContext) {
		return new SimilarSearchViewOperation(view, searchedForBeehiveElement, searchContext);
	}

}
