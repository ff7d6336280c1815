/*
 * Supplies the entries of the Map given as viewer input, one Map.Entry per element, ignoring the
 * argument of getElements; before any Map input there are no elements, and a later non-Map input
 * keeps the previous map.
 */
package com.dralelor.studio.ui.viewsupport;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MapContentProvider implements IStructuredContentProvider {
	private Map map = null;
	private static Object[] EMPTY_ELEMENTS = new Object[]{};
	public void dispose() {
		//do nothing
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if ( newInput instanceof Map ) {
			map = (Map) newInput;
		}
	}

	public Object[] getElements(Object inputElement) {
		if ( map != null ) {
			return map.entrySet().toArray();
		}
		return EMPTY_ELEMENTS;
	}

}
