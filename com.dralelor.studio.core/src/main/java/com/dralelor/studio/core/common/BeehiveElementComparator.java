package com.dralelor.studio.core.common;

import com.dralelor.studio.view.LocalizedStringPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base comparator for {@link BeehiveElement} objects; other objects are compared by their string value.
 */
public class BeehiveElementComparator implements Comparator
{
	
	@Override
	public int compare(final Object o1, final Object o2)
	{
		// Only two elements use the element comparison; any other pair is ordered by string value.
		if ((o1 instanceof BeehiveElement) && (o2 instanceof BeehiveElement))
		{
			return compare((BeehiveElement)o1, (BeehiveElement)o2);
		}
		else
		{
			// String.valueOf turns null into the text "null", so a null is ordered as that word.
			return String.valueOf(o1).compareTo(String.valueOf(o2));
		}
	}
	
	/**
	 * Compare two {@link BeehiveElement}.
	 * @param beehiveElement1 the first {@link BeehiveElement}
	 * @param beehiveElement2 the second {@link BeehiveElement}
	 * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater
	 *         than the second.
	 */
	protected int compare(final BeehiveElement beehiveElement1, final BeehiveElement beehiveElement2)
	{
		// All elements are equal here; the stable Collections.sort then keeps input order unless a
		// subclass overrides this.
		return 0;
	}
	
	/**
	 * Compare two {@link String}.
	 * @param string1 the first {@link String}
	 * @param string2 the second {@link String}
	 * @param ignoreCase true if the comparison should be case insensitive, false otherwise
	 * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater
	 *         than the second.
	 */
	public static int compare(final String string1, final String string2, final boolean ignoreCase)
	{
		// A null on either side compares as equal to anything.
		if ((string1 != null) && (string2 != null))
		{
			String upper1 = string1;
			String upper2 = string2;
			if (ignoreCase)
			{
				upper1 = string1.toUpperCase(LocalizedStringPreferences.getDefaultLocale());
				upper2 = string2.toUpperCase(LocalizedStringPreferences.getDefaultLocale());
			}
			return LocalizedStringPreferences.getCollator().compare(upper1, upper2);
		}
		return 0;
	}
	
	/**
	 * Sort a list of objects.
	 * @param arg the object's list to sort
	 * @return the sorted list.
	 */
	public List getSorted(final Collection arg)
	{
		List list = new ArrayList(arg);
		Collections.sort(list, this);
		return list;
	}
	
	/**
	 * Sort an array of objects.
	 * @param arg the array's list to sort
	 * @return the sorted list.
	 */
	public List getSorted(final Object[] arg)
	{
		// Copied because sorting the Arrays.asList view would reorder the caller's array.
		List list = new ArrayList(Arrays.asList(arg));
		Collections.sort(list, this);
		return list;
	}
	
}
