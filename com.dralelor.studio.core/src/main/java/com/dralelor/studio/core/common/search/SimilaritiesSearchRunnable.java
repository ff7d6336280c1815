/*
 * Finds elements in a cartridge that resemble a sample element and describes how each one differs.
 * An element counts as similar when its main similar properties, read through the property source
 * extension adapter, equal those of the sample. Each similar candidate is then compared on its
 * secondary properties and, recursively, on its similar children, and the result is wrapped in a
 * SimilaritySearchEntry. processSearch reports each entry through addPotentialMatch, while
 * getResultDescription rebuilds the same entry for a single element on demand. The property and
 * child collections are fresh copies, so the comparison methods can change them.
 */
package com.dralelor.studio.core.common.search;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IPropertySourceExtension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class SimilaritiesSearchRunnable extends BeehiveElementBaseSearchRunnable {

	public SimilaritiesSearchRunnable(BeehiveElement beehiveElement) {
		super(beehiveElement);
	}

	public SimilaritiesSearchRunnable(BeehiveElementSearchContext context, ISearchCollector collector, BeehiveElement beehiveElement) {
		super(context, collector, beehiveElement);
	} 

	@Override
	public void doSearch(ISearchCollector collector, BeehiveElement beehiveElement, Cartridge cartridge, IProgressMonitor monitor) throws InterruptedException {
		// Always searches for elements similar to this runnable's own element.
		processSearch(getBeehiveElement(), cartridge, monitor);
	}
	
	protected void processSearch(BeehiveElement beehiveElement, Cartridge searchCartridge, IProgressMonitor monitor) throws InterruptedException {
		if (!beehiveElement.exists())
			/*
			 * Search does not make sense if the search object does not exist.
			 */
			return;
		
		monitor.beginTask(getMonitorString(), 3);
		
		Map mainSimilarPropertiesMap = getMainSimilarProperties(beehiveElement);
		
		// An empty main property map skips the search, since there is nothing to compare on.
		// Candidates are the cartridge's children of exactly the sample's runtime class.
		if (!mainSimilarPropertiesMap.isEmpty())
		{
			// De we have potential matches for this element ?
			BeehiveElement[] allTypedObjects = searchCartridge.getAllTypedChildren(beehiveElement.getClass());
		
			for (int i = 0; i < allTypedObjects.length; i++)
			{
				// Cancellation is checked once per candidate and surfaces as an
				// InterruptedException.
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
				
				BeehiveElement otherBeehiveElement = allTypedObjects[i];
				if (isSimilar(beehiveElement, otherBeehiveElement, monitor)) {
					// We have one that is potentially identical to our sample
					// element
					// All diffs in properties and child structure.
					Map secondarySimilarPropertiesDiff = getSecondarySimilarPropertiesDiff(beehiveElement, otherBeehiveElement, monitor);
					// All diffs in the recursive child structure below the
					// object.
					List similarChildrenDiffs = getSimilarChildrenDiff(beehiveElement, otherBeehiveElement, monitor);
					SimilaritySearchEntry similaritySearchEntry = new SimilaritySearchEntry(otherBeehiveElement,
							secondarySimilarPropertiesDiff, similarChildrenDiffs);
							// The candidate's identifying name becomes the match description shown
							// in the monitor text.
							addPotentialMatch(similaritySearchEntry, monitor, otherBeehiveElement.getIdentifyingName());
				}
			}
		}
	}
	
	/**
	 * Rebuilds the entry that processSearch would report for one element, using a fresh monitor.
	 * Returns null when the element is not similar or the comparison is interrupted.
	 */
	public Object getResultDescription(BeehiveElement otherBeehiveElement)
	{
		NullProgressMonitor monitor = new NullProgressMonitor();
		
		try
		{
			if (isSimilar(getBeehiveElement(), otherBeehiveElement, monitor)) 
			{ 
				Map secondarySimilarPropertiesDiff = getSecondarySimilarPropertiesDiff(getBeehiveElement(), otherBeehiveElement, monitor);
				List similarChildrenDiffs = getSimilarChildrenDiff(getBeehiveElement(), otherBeehiveElement, monitor);
				
				return new SimilaritySearchEntry(otherBeehiveElement, secondarySimilarPropertiesDiff, similarChildrenDiffs);
			}
		}
		catch (InterruptedException ie)
		{
			return null;
		}

		return null;
	}
	
	protected boolean isSimilar(BeehiveElement the,
			BeehiveElement other, IProgressMonitor monitor)
			throws InterruptedException {
		// An element is never similar to itself. The maps compare keys and values by equals:
		// {name=A} matches {name=A} but not {name=B} or a map with an extra key. Two different
		// elements that both lack main properties count as similar.
		if ((the == other) || (!getMainSimilarProperties(the).equals(
				getMainSimilarProperties(other))))
			return false;
		else
			return true;
	}

	/**
	 * Reports the first element's secondary properties that the other element lacks or holds with
	 * a different string form; keys found only on the other element are not reported. Example:
	 * mine {a=1, b=2} and other {a="1", c=3} give {b=2}, because both values of a print as 1. An
	 * empty result means no difference from this side.
	 */
	protected Map getSecondarySimilarPropertiesDiff(
			BeehiveElement beehiveElement,
			BeehiveElement otherBeehiveElement, IProgressMonitor monitor)
			throws InterruptedException {
		Map mySecondarySimilarProperties = getSecondarySimilarProperties(beehiveElement);
		Map otherSecondarySimilarProperties = getSecondarySimilarProperties(otherBeehiveElement);

		if (!mySecondarySimilarProperties.equals(otherSecondarySimilarProperties)) {
			for (Iterator iter = otherSecondarySimilarProperties.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();

				if (mySecondarySimilarProperties.containsKey(entry.getKey())) {
					// Values may be of any type, we only compare string
					// representations.
					if (String.valueOf(mySecondarySimilarProperties.get(entry
							.getKey())).equals(String.valueOf(entry.getValue())))
						mySecondarySimilarProperties.remove(entry.getKey());
				}
			}
		} else
			// We can clear it all if we compare equal.
			mySecondarySimilarProperties.clear();

		return mySecondarySimilarProperties;
	}

	/**
	 * Starts the recursive child comparison with an empty visited set.
	 */
	protected List getSimilarChildrenDiff(BeehiveElement beehiveElement,
			BeehiveElement otherBeehiveElement, IProgressMonitor monitor)
			throws InterruptedException {
		Set cache = new HashSet();
		return getRecSimilarChildrenDiff(beehiveElement, otherBeehiveElement, monitor, cache);
	}
	
	/**
	 * Returns null when nothing differs, when there are no children, or when this element was
	 * already visited, so callers treat null and an empty list alike. The visited set holds only
	 * elements from the first side and stops the walk from revisiting an element.
	 */
	private List getRecSimilarChildrenDiff(BeehiveElement beehiveElement,
			BeehiveElement otherBeehiveElement, IProgressMonitor monitor,
			Set cache) throws InterruptedException {
		List diffList = null;

		if (cache.contains(beehiveElement))
			return null;
		else
			cache.add(beehiveElement);

		Collection childrenObjects = getSimilarChildrenElements(beehiveElement);
		Collection otherChildrenObjects = getSimilarChildrenElements(otherBeehiveElement);

		for (Iterator iterator = childrenObjects.iterator(); iterator.hasNext();) {
			if (monitor.isCanceled())
				throw new InterruptedException();

			BeehiveElement child = (BeehiveElement) iterator.next();
			BeehiveElement identicalChild = null;

			// Each child is paired with the first similar child of the other element. That child
			// is removed from the copied set so it cannot pair twice, and the adapter's own set
			// stays unchanged.
			for (Iterator iterator2 = otherChildrenObjects.iterator(); iterator2
					.hasNext();) {
				if (monitor.isCanceled())
					throw new InterruptedException();

				BeehiveElement otherChild = (BeehiveElement) iterator2.next();

				if (isSimilar(child, otherChild, monitor)) {
					iterator2.remove();
					identicalChild = otherChild;
					break;
				}
			}

			// A paired child is listed only when its own properties or its subtree differ.
			if (identicalChild != null) {
				// In case we found a matching child, we recursively construct
				// the
				// diff list of this child.
				Map secondarySimilarPropertiesDiff = getSecondarySimilarPropertiesDiff(
						child, identicalChild, monitor);

				List recSimilarChildrenDiff = getRecSimilarChildrenDiff(child,
						identicalChild, monitor, cache);

				if ((!secondarySimilarPropertiesDiff.isEmpty())
						|| ((recSimilarChildrenDiff != null) && (!recSimilarChildrenDiff
						.isEmpty()))) {
					if (diffList == null)
						diffList = new ArrayList();

					SimilaritySearchEntry entry = new SimilaritySearchEntry(
							child, secondarySimilarPropertiesDiff,
							recSimilarChildrenDiff);

					diffList.add(entry);
				}
			} else {
				// No matching child, just a simple diff.
				if (diffList == null)
					diffList = new ArrayList();

				// An unpaired child is listed with all its main and secondary properties and no
				// child diffs. putAll lets a secondary value replace a main value with the same
				// id.
				Map childProperties = getMainSimilarProperties(child);
				childProperties.putAll(getSecondarySimilarProperties(child));
				diffList.add(new SimilaritySearchEntry(child,
						childProperties, null));
			}
		}

		// All that remains have additional objects that have no pendant in the
		// cartridge of the object to be compared with.
		for (Iterator iterator2 = otherChildrenObjects.iterator(); iterator2
				.hasNext();) {
			BeehiveElement child = (BeehiveElement) iterator2.next();
			if (diffList == null)
				diffList = new ArrayList();

			Map childProperties = getMainSimilarProperties(child);
			childProperties.putAll(getSecondarySimilarProperties(child));
			diffList.add(new SimilaritySearchEntry(child,
					childProperties, null));
		}

		return diffList;
	}
	
	/**
	 * Returns a new map on every call, so callers may add to it. The map is empty when the element
	 * has no property source extension adapter.
	 */
	protected Map getMainSimilarProperties(BeehiveElement beehiveElement)
    {
        HashMap map = new HashMap(3);
        
        IPropertySourceExtension propertySource = AdapterTool.getPropertySourceExtensionAdapter(beehiveElement);
        if (propertySource != null)
        {
            List similarPropsList = propertySource.getMainSimilarPropertyDescriptors();
            fillProperties(propertySource, map, similarPropsList);
        }
        
        return map;
    }
        
	protected Map getSecondarySimilarProperties(BeehiveElement beehiveElement)
    {
        HashMap map = new HashMap(3);
        
        IPropertySourceExtension propertySource = AdapterTool.getPropertySourceExtensionAdapter(beehiveElement);
        if (propertySource != null)
        {
            List similarPropsList = propertySource.getSecondarySimilarPropertyDescriptors();
            fillProperties(propertySource, map, similarPropsList);
        }    
        
        return map;
    }
	
	/**
	 * Always returns a new set, empty when there is no adapter or no children, so removals in the
	 * matching loop leave the adapter's set unchanged.
	 */
	protected Set getSimilarChildrenElements(BeehiveElement beehiveElement)
    {
        IPropertySourceExtension propertySource = AdapterTool.getPropertySourceExtensionAdapter(beehiveElement);
         
        Set set;
        
        if (propertySource != null)
        {
            Set similarChildrenElements = propertySource.getSimilarChildrenElements();
            if (similarChildrenElements != null)
            {
                set = new HashSet(similarChildrenElements);
            }
            else 
            {
                set = new HashSet(1);
            }
        }
        else
        {
            set = new HashSet(1);
        }
        
        return set;
    }
	
	/**
	 * Keys are descriptor ids and values are the property source's current values. Null
	 * descriptors are skipped, a null list adds nothing, and a repeated id keeps the last value.
	 */
	private void fillProperties(IPropertySource propertySource, Map map, List pds)
    {
        if (pds != null)
        {      
            IPropertyDescriptor descriptor;
            
            for (int i = 0; i < pds.size(); i++)
            {
                descriptor = (IPropertyDescriptor) pds.get(i);
                
                if (descriptor != null)
                    map.put(descriptor.getId(), propertySource.getPropertyValue(descriptor.getId()));
            }
        }
    }
}
