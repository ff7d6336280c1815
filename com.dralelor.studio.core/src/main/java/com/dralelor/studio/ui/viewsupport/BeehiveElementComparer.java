/*
 * Lets JFace viewers treat two BeehiveElement objects as the same item when their handle
 * identifiers are equal, and falls back to the objects' own equals and hashCode otherwise.
 */
package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.viewers.IElementComparer;

/**
 * Comparator for Beehive element handles. It compares by handle identifier
 */
public class BeehiveElementComparer implements IElementComparer {

	@Override
	public boolean equals(Object a, Object b) {

		if (a instanceof BeehiveElement && b instanceof BeehiveElement) {

			return ((BeehiveElement)a).getHandleIdentifier().equals(((BeehiveElement)b).getHandleIdentifier());
		}
		else {

			return a.equals(b);
		}
	}

	@Override
	public int hashCode(Object element) {

		try {

			// A failed cast marks an element that is not a BeehiveElement, which then uses its own
			// hash.
			return ((BeehiveElement)element).getHandleIdentifier().hashCode();
		}
		catch(ClassCastException e) {

			return element.hashCode();
		}
	}
}
