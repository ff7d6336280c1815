package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Represents an entry in a similarity search result.
 * 
 * 
 */
class SimilaritySearchEntry implements IAdaptable
{
    BeehiveElement element;
    /**
     * May be null; the getters substitute empty immutable collections, so read these fields
     * through the getters.
     */
    Map nonExactPropertiesMap;
    List nonExactChildren;

    /**
     * Creates a new instance
     * 
     * @param element
     * @param nonExactPropertiesMap
     * @param nonExactChildren
     */
    SimilaritySearchEntry(BeehiveElement element, Map nonExactPropertiesMap, List nonExactChildren)
    {
        super();
        this.element = element;
        this.nonExactPropertiesMap = nonExactPropertiesMap;
        this.nonExactChildren = nonExactChildren;
    }

    /**
     * @return the element
     */
    public BeehiveElement getElement()
    {
        return element;
    }

    /**
     * @return the non exact children list
     */
    public List getNonExactChildren()
    {
        // A null list becomes the shared immutable empty list, so callers must not add to what
        // this returns.
        return nonExactChildren != null ? nonExactChildren : Collections.EMPTY_LIST;
    }

    /**
     * @return the non exact properties map
     */
    public Map getNonExactPropertiesMap()
    {
        return nonExactPropertiesMap != null ? nonExactPropertiesMap : Collections.EMPTY_MAP;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter)
    {
        // Adapts to the element itself for BeehiveElement and to a new property source on every
        // call for IPropertySource. Any other type yields null.
        return (BeehiveElement.class == adapter) ? element : (IPropertySource.class == adapter) ? new SimilaritySearchEntryPropertySource(this) : null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return this.element + " " + this.getNonExactPropertiesMap() + " " + this.getNonExactChildren(); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
