package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.search.ui.ISearchResultView;

/**
 * Represents the "where used" usages search performed in the background 
 * and underlying results to search results view.
 * 
 */
public class UsagesSearchViewOperation extends SearchViewOperation {
	private BeehiveElement element;
	
	/**
	 * Creates a new instance of a "where used" search operation.
	 * @param view the search result view
	 * @param element The element that is used by all elements in results
	 * @param context the search context
	 */
	public UsagesSearchViewOperation(ISearchResultView view, BeehiveElement element, BeehiveElementSearchContext context) {
		super(view, context);
		this.element = element;
		// The searched element also becomes the operation's context element.
		setContextElement(element);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.search.SearchViewOperation#createRunnable()
	 */
	protected SearchRunnable createRunnable() {
		// A new runnable is built on each call, using the current context and collector.
		return new UsagesSearchRunnable(getContext(), getSearchCollector(), this.element);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.search.SearchViewOperation#getPluralLabel()
	 */
	protected String getPluralLabel() {
		// The {0} placeholder is left in the text for the caller to fill in.
		return "{0} Elements used by "+getElementDescription(element)+" in "+getContext().toUserDescription()+" found"; //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.search.SearchViewOperation#getSingularLabel()
	 */
	protected String getSingularLabel() {
		return "One Element used by "+getElementDescription(element)+" in "+getContext().toUserDescription()+" found"; //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$
	}	
}
