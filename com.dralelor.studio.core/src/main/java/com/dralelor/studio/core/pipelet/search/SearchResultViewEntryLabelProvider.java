/*
 * Supplies text and images for search result entries by swapping each entry for the resource of
 * its selected marker. It then delegates to BeehiveLabelProvider.
 */
package com.dralelor.studio.core.pipelet.search;

import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import org.eclipse.search.ui.ISearchResultViewEntry;
import org.eclipse.swt.graphics.Image;

public class SearchResultViewEntryLabelProvider extends BeehiveLabelProvider
{
	public SearchResultViewEntryLabelProvider()
	{
		super(LOCAL_IMAGE_REGISTRY);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage( Object element )
	{
		return super.getImage( getResource(element) );
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText( Object element )
	{
		return super.getText( getResource(element) );
	}

	protected Object getResource(Object element)
	{
		// Other elements pass through unchanged, so the inherited provider labels them directly.
		if ( element instanceof ISearchResultViewEntry ) {
			element = ((ISearchResultViewEntry)element).getSelectedMarker().getResource();
		}
		return element;
	}
}
