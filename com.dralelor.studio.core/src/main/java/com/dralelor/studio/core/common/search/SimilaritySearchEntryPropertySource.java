/*
 * Shows a similarity-search entry in the properties view by turning each non-exact property and
 * each non-exact child into a descriptor, then resolving values by descriptor id. Property ids are
 * the key prefixed with "~propDiff~", while child ids are Integer positions in the children list,
 * so getPropertyValue tells the two apart by type and prefix.
 */
package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Properties of search entry are properties which are non-exact matches.
 * 
 * 
 */
class SimilaritySearchEntryPropertySource extends AbstractPropertySourceAdapter
{

    /**
     * Creates one property source for one search entry.
     * 
     * @param input
     *            must be a {@link SimilaritySearchEntry}.
     */
    public SimilaritySearchEntryPropertySource(SimilaritySearchEntry input)
    {
        super(input);
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.AbstractPropertySourceAdapter#getPropertyDescriptorList()
     */
    protected List getPropertyDescriptorList()
    {
        List result = new ArrayList();

        SimilaritySearchEntry input = getSearchEntry();

        // The getters substitute empty collections for null, so these checks only skip empty
        // groups.
        if (!input.getNonExactPropertiesMap().isEmpty())
        {
            for (Iterator it = input.getNonExactPropertiesMap().entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry) it.next();

                // For example, key "color" yields id "~propDiff~color" with label "color".
                result.add(
                    new BeehivePropertyDescriptor(
                        ("~propDiff~" + entry.getKey()), String.valueOf(entry.getKey()), "Property Differences", null, null, true));
            }
        }

        if (!input.getNonExactChildren().isEmpty())
        {
            for (int i = 0; i < input.getNonExactChildren().size(); i++)
            {
                SimilaritySearchEntry childEntry = (SimilaritySearchEntry) input.getNonExactChildren().get(i);

                // A child whose parent is this entry's element goes under "Differences (A)"; any
                // other child goes under "Differences (B)".
                String category = "Differences (" + (childEntry.getElement().getParent() == input.getElement() ? "A" : "B") + ")";

                // The Integer id is the list index that getPropertyValue reads back, so the
                // children list must keep its order between the two calls.
                result.add(
                    new SimilaritySearchEntryChildDescriptor(
                        new Integer(i),
                        childEntry.getElement().getMetaData().getName() + " (" + childEntry.getElement().getIdentifyingName() + ")",
                        category,
                        childEntry));
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
     */
    public Object getPropertyValue(Object id)
    {
        SimilaritySearchEntry input = getSearchEntry();

        // Returns the nested entry itself, which its child descriptor labels through the entry's
        // element.
        if (id instanceof Integer) return input.getNonExactChildren().get(((Integer) id).intValue());

        else if (String.valueOf(id).startsWith("~propDiff~"))
        {
            // Stripping the prefix turns "~propDiff~color" back into "color"; the lookup uses that
            // String form of the key, and a missing value is shown as "".
            Object value = input.getNonExactPropertiesMap().get(String.valueOf(id).substring("~propDiff~".length()));
            return value != null ? value : ""; //$NON-NLS-1$
        }

        // Ids of neither form go to the base adapter.
        return super.getPropertyValue(id);
    }

    /**
     * Gets the input as a {@link SimilaritySearchEntry}.
     * 
     * @return the search entry
     */
    SimilaritySearchEntry getSearchEntry()
    {
        // The cast holds because the constructor accepts only a SimilaritySearchEntry.
        return (SimilaritySearchEntry) getInput();
    }
}
