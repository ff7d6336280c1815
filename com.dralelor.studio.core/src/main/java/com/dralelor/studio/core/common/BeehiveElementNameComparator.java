/*
 * Orders beehive elements by their identifying names, handing both names and the flag true to the
 * inherited three-argument compare.
 */
package com.dralelor.studio.core.common;

public class BeehiveElementNameComparator extends BeehiveElementComparator {

	public static BeehiveElementComparator NAME_COMPARATOR = new BeehiveElementNameComparator();

	protected int compare(BeehiveElement element1, BeehiveElement element2) {
		String name1 = element1.getIdentifyingName();
		String name2 = element2.getIdentifyingName();
		return compare(name1, name2, true);
	}
}
