/*
 * Supplies a fixed array to a structured viewer, taken from the constructor or from a Collection
 * or Object[] input; getElements ignores its argument and returns that array, or an empty one when
 * none was given.
 */
package com.dralelor.studio.ui.viewsupport;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SimpleListContentProvider implements IStructuredContentProvider {
	private static Object[] EMPTY_CHILDREN = new Object[]{};

	private Object[] list = null;
	
	public SimpleListContentProvider() {
		
	}
	
	public SimpleListContentProvider(Collection list) {
		if ( list != null ) {
			this.list = list.toArray();
		}		
	}
	
	public SimpleListContentProvider(Object[] list) {
		if ( list != null ) {
			// The array is held as given, not copied.
			this.list = list;
		}		
	}
	
	public Object[] getElements(Object inputElement) {
		return list != null ? list : EMPTY_CHILDREN;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Null or other input types keep the current elements.
		if ( newInput != null ) {
			if (newInput instanceof Collection) {
				list = ((Collection)newInput).toArray();
			} else if ( newInput instanceof Object[]) {
				list = (Object[])newInput;
			}
		}
	}

}
