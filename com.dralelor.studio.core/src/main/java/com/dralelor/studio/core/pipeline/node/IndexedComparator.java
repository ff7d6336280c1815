package com.dralelor.studio.core.pipeline.node;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders objects by the index registered for them through addItem. A null or unregistered object
 * compares as -1 whichever side it is on.
 */
class IndexedComparator implements Comparator {

	private HashMap map = new HashMap();

	Map getMap() {
		return map;
	}

	/**
	 * Add an item to the indexed comparator
	 * 
	 * @param obj the object to add,
	 * @param index the index of the item
	 */
	public void addItem(Object obj, int index) {

		if (obj != null) {
			// Null objects are ignored. Adding the same object again replaces its earlier index.
			this.map.put(obj, new Integer(index));
		}
	}

	/**
	 * compare method
	 * 
	 * @param obj1 the object 1
	 * @param obj2 the object 2
	 * 
	 * @return - the difference of the indexes of obj1 and obj2, or -1 if one of them is null or has no index.
	 */
	public int compare(Object obj1, Object obj2) {
		int value = -1;

		if ((obj1 != null) && (obj2 != null)) {
			Integer index1 = (Integer) this.map.get(obj1);
			Integer index2 = (Integer) this.map.get(obj2);

			if ((index1 != null) && (index2 != null)) {
				// Example: index 3 against index 5 gives -2, so obj1 sorts first.
				value = index1.intValue() - index2.intValue();
			}
		}

		return value;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		boolean value = false;

		if ((obj != null) && (obj instanceof IndexedComparator)) {
			value = this.map.equals(((IndexedComparator) obj).getMap());
		}

		return value;
	}

}
