/*
 * Keys each search-result marker by the BeehiveElement that BeehiveMarkerManager links to it, so
 * the results from one element fall into one group.
 */
package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;

import org.eclipse.core.resources.IMarker;
import org.eclipse.search.ui.IGroupByKeyComputer;

/**
 *         Groups search results by the beehiveElement the results are contained
 *         in.
 *         
 *         
 */
public class BeehiveElementGroupByKeyComputer implements IGroupByKeyComputer
{
    /**
     * @see org.eclipse.search.ui.IGroupByKeyComputer#computeGroupByKey(org.eclipse.core.resources.IMarker)
     */
    public Object computeGroupByKey(IMarker marker)
    {
        BeehiveElement beehiveElement = BeehiveMarkerManager
                .getBeehiveElement(marker);
        // A marker with no linked element becomes its own key, so it forms a group of one.
        return (beehiveElement != null) ? (Object) beehiveElement
                : (Object) marker;
    }
}
