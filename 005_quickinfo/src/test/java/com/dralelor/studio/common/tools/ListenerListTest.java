package com.dralelor.studio.common.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The listener lists of the element managers, made with an expected size as the managers do.
 */
class ListenerListTest
{
	@Test
	void holdsEachListenerOnceInOrderOfAdding()
	{
		Object first = new Object();
		Object second = new Object();
		ListenerList listeners = new ListenerList(3);
		listeners.add(first);
		listeners.add(second);
		listeners.add(first);
		assertArrayEquals(new Object[] { first, second }, listeners.getListeners());

		Object[] notified = listeners.getListeners();
		listeners.remove(first);
		listeners.remove(second);
		// a copy being notified is not changed by removals
		assertArrayEquals(new Object[] { first, second }, notified);
		assertTrue(listeners.isEmpty());
	}
}
