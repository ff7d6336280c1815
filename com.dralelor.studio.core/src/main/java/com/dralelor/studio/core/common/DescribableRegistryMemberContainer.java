/*
 * Indexes its describable children by base file name so they can be looked up by that name. The
 * index is kept in step with additions, removals and base-name change events; other children go
 * straight to the superclass.
 */
package com.dralelor.studio.core.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Container whose describable elements are registered by their base file names.
 */
public class DescribableRegistryMemberContainer extends BeehiveElementChildrenByNameContainer {

	private Map byBaseNameMap = new HashMap();

	public DescribableRegistryMemberContainer(Class registrationType) {
		super(registrationType);
	}

	/**
	 * The first element with a given base name wins: a later one with the same name is neither
	 * indexed nor added as a child.
	 */
	public void addChild(BeehiveElement element) {
		if (element instanceof BeehiveDescribableBaseElement) {
			BeehiveDescribableBaseElement base = (BeehiveDescribableBaseElement) element;
			String baseName = base.getBaseFileName();
			
			// Check to make sure that no duplicate base name is available
			if( !byBaseNameMap.containsKey(baseName))
			{
				byBaseNameMap.put(baseName, element);
				
				super.addChild(element); 
			}
		} else {
			super.addChild(element);
		}
	}

	public void childElementChanged(IBeehiveElementChangeEvent event) {
		// Re-keys the element when a base_file_name detail arrives. Working copies keep
		// their old key.
		if (event.getBeehiveElement() instanceof BeehiveDescribableBaseElement && !event.getBeehiveElement().getFlag(BeehiveElement.FLAG_WORKING_COPY) )
		{
			IBeehiveElementChangeEventDetail base_file_name_event = event
					.getEventDetailWithID("base_file_name");

			if (base_file_name_event != null) {
				String oldBaseName = (String) base_file_name_event.getOldValue();
				// A key is removed only while it still maps to this element, and the new key is
				// taken only if it is free. A name clash therefore leaves this element unindexed
				// and the other holder in place.
				if (byBaseNameMap.get(oldBaseName) == event.getBeehiveElement())
					byBaseNameMap.remove(oldBaseName);
				String newBaseName = ((BeehiveDescribableBaseElement)event.getBeehiveElement()).getBaseFileName();
				if (!byBaseNameMap.containsKey(newBaseName))
					byBaseNameMap.put(newBaseName, event.getBeehiveElement());
			}

		}
		super.childElementChanged(event);
	}

	public void removeChild(BeehiveElement element) {
		if (element instanceof BeehiveDescribableBaseElement) {
			BeehiveDescribableBaseElement base = (BeehiveDescribableBaseElement) element;
			if (byBaseNameMap.get(base.getBaseFileName()) == element)
				byBaseNameMap.remove(base.getBaseFileName());
		}
		super.removeChild(element);
	}

	public BeehiveDescribableBaseElement getElementByBaseFileName(String baseName) {
		return (BeehiveDescribableBaseElement) byBaseNameMap.get(baseName);
	}

	/**
	 * Returns the HashMap's key view, which reflects later changes to the index; removing a key
	 * through the set also removes it from the index.
	 */
	public Set getBaseFileNames() {
		return byBaseNameMap.keySet();
	}

}
