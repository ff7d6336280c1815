/*
 * Configures a search-view run that looks for elements similar to one given element. It records
 * that element as the context element so that every marker carries its handle. It builds a
 * SimilaritiesSearchRunnable wired to the operation's collector and labels the results with the
 * element's description and the context's user description.
 */
package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.search.ui.ISearchResultView;

public class SimilarSearchViewOperation extends SearchViewOperation
{
    private BeehiveElement element;
    
    public SimilarSearchViewOperation(ISearchResultView searchResultView, BeehiveElement element, BeehiveElementSearchContext cartridgeSearchContext)
    {
        super(searchResultView, cartridgeSearchContext);
        
        this.element = element;
        
        this.setContextElement(element);
    }

    protected SearchRunnable createRunnable()
    {        
        return new SimilaritiesSearchRunnable(getContext(), getSearchCollector(), element);
    }

    protected String getPluralLabel()
    {
        return "{0} Similar Elements of "+getElementDescription(element)+" in "+ getContext().toUserDescription() +" found";
    }
    
    protected String getSingularLabel()
    {
        return "One Similar Element of "+getElementDescription(element)+" in "+ getContext().toUserDescription() +" found";
    }
    
    /**
     * Matches arrive as SimilaritySearchEntry objects. An entry with no differing children or
     * properties adds no extra attribute; any difference marks the marker as a potential match.
     */
    protected Map getExtraSearchMarkerAttributes(Object searchMatch)
    {
        Map markerAttributes;
        
        SimilaritySearchEntry similaritySearchEntry = (SimilaritySearchEntry) searchMatch;
        
        if (similaritySearchEntry.getNonExactChildren().isEmpty() && similaritySearchEntry.getNonExactPropertiesMap().isEmpty())
        {
            markerAttributes = null;
        }
        else
        {
            markerAttributes = new HashMap();
            markerAttributes.put("potentialMatch", Boolean.TRUE);
        }
            
        return markerAttributes;
    }
}
