/*
 * Supplies text and images for search result view entries. Each getText or getImage call wraps the
 * entry in a BeehiveElementSearchResultEntry, which picks the element to show, and then asks the
 * inner BeehiveLabelProvider for that element's label or image. The text is extended with the
 * element's resource name, the base file it is described in and its cartridge. Listener
 * registration and disposal are mirrored onto the inner provider, so both share the viewer's
 * listeners and lifetime. Any exception while resolving or labelling gives an empty label or no
 * image instead of propagating.
 */
package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;
import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.search.ui.ISearchResultViewEntry;
import org.eclipse.swt.graphics.Image;

/**
 * Labels search view entries by resolving each entry to its BeehiveElement and delegating text and
 * image to a BeehiveLabelProvider.
 */
public class SearchViewLabelProvider extends LabelProvider
{
    /**
     * Each instance owns its own inner provider, which is released only in dispose.
     */
    private BeehiveLabelProvider beehiveLabelProvider = new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY);

    public SearchViewLabelProvider()
    {
        super();
    }

    /**
     * Listeners are also registered on the inner provider, so its label changes reach the viewer.
     */
    @Override
    public void addListener(ILabelProviderListener listener)
    {
        super.addListener(listener);
        
        beehiveLabelProvider.addListener(listener);
    }
    
    @Override
    public void removeListener(ILabelProviderListener listener)
    {
        super.removeListener(listener);
        
        beehiveLabelProvider.removeListener(listener);
    }
 
    @Override
    public String getText(Object element)
    {
        try
        {
            BeehiveElementSearchResultEntry searchResultEntry = getBeehiveElementSearchResultEntry(element);
 
           String fileNameSegment = "";
            
            IResource resource = (IResource) searchResultEntry.beehiveElement.getAdapter(IResource.class);
                        
            if (resource != null)
            {
                // A resource named "a.xml" gives " (a.xml) ", padded on both sides.
                fileNameSegment = " ("+ resource.getName() +") "; 
            }
            
             String describingFileName =  "";
        
            if (searchResultEntry.beehiveElement instanceof BeehiveDescribableElement)
            {
                BeehiveDescribableBaseElement baseElement = ((BeehiveDescribableElement) searchResultEntry.beehiveElement).getDescribableBaseElement();               
                
                // Only an element that is not its own base element names the base file, for
                // example " in b.xml".
                if (searchResultEntry.beehiveElement != baseElement)
                {
                    describingFileName = " in " + baseElement.getBaseFileName();
                }
            }
            
            // The cartridge itself gets no cartridge suffix. A null cartridge throws here and
            // falls into the catch, which gives an empty label.
            if (searchResultEntry.beehiveElement != searchResultEntry.beehiveElement.getCartridge())
            {
                describingFileName =  describingFileName + " [Cartridge "+ searchResultEntry.beehiveElement.getCartridge().getIdentifyingName() +"]";
            }

            // For example, label "Foo", resource "a.xml", base file "b.xml" and cartridge "C" give
            // "Foo:  (a.xml)  in b.xml [Cartridge C]", with doubled spaces where the padded
            // segments meet.
            return beehiveLabelProvider.getText(searchResultEntry.beehiveElement) + ": " + fileNameSegment + describingFileName;
        }
        catch (Exception e)
        {
            // Also reached when the entry cannot be resolved, so unresolvable input shows as blank
            // text.
            return "";
        }
    }
    
    @Override
    public Image getImage(Object element)
    {
        try
        {
            BeehiveElementSearchResultEntry searchResultEntry = getBeehiveElementSearchResultEntry(element);
            
            return beehiveLabelProvider.getImage(searchResultEntry.beehiveElement);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * The inner provider is disposed before this one.
     */
    public void dispose()
    {
        beehiveLabelProvider.dispose();
        
        super.dispose();
    }    
    
    protected BeehiveElementSearchResultEntry getBeehiveElementSearchResultEntry(Object element) throws Exception
    {
        // A new entry is built on every call, so nothing is cached between getText and getImage.
        return new BeehiveElementSearchResultEntry(element);
    }
           
    /**
     * Pairs a search view entry with the element it shows. The group-by key wins over the marker's
     * element whenever the key is a BeehiveElement.
     */
    class BeehiveElementSearchResultEntry
    {
        ISearchResultViewEntry searchResultViewEntry;
        
        BeehiveElement beehiveElement;
        
        BeehiveElementSearchResultEntry(Object element) throws Exception
        {            
            if (element instanceof ISearchResultViewEntry)
            {
                searchResultViewEntry = (ISearchResultViewEntry) element;
                
                // The selected marker gives the default element. If it yields null, only a
                // BeehiveElement group-by key can still supply one.
                beehiveElement = BeehiveMarkerManager.getBeehiveElement(searchResultViewEntry.getSelectedMarker());
                
                Object groupByKey = searchResultViewEntry.getGroupByKey();
                
                // The key is taken only when it is a BeehiveElement. Any other key type leaves the
                // marker's element in place.
                if ((groupByKey instanceof BeehiveElement) && (groupByKey != beehiveElement))
                    beehiveElement = (BeehiveElement) groupByKey;
            }
            
            // Covers non-entry input as well as markers without an element. Callers catch this and
            // fall back to an empty label or no image.
            if ((searchResultViewEntry == null) || (beehiveElement == null))
            {
                throw new Exception("searchResultViewEntry == "+ searchResultViewEntry +" || beehiveElement == "+ beehiveElement);
            }
        }
    }
}
