package com.dralelor.studio.common.tools.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Eviction of the caches: the plain LRU cache (Java type cache, descriptor cache) and the
 * overflowing one that closes the digital objects of pipelines and pipelets it lets go.
 */
class LRUCacheTest
{
	@Test
	void evictsTheLeastRecentlyUsedEntry()
	{
		LRUCache cache = new LRUCache(3);
		cache.put("a", "A"); //$NON-NLS-1$ //$NON-NLS-2$
		cache.put("b", "B"); //$NON-NLS-1$ //$NON-NLS-2$
		cache.put("c", "C"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("A", cache.get("a")); // a is now used more recently than b //$NON-NLS-1$ //$NON-NLS-2$
		cache.put("b", "B2"); // replacing counts as use and takes no more space //$NON-NLS-1$ //$NON-NLS-2$
		cache.put("d", "D"); //$NON-NLS-1$ //$NON-NLS-2$

		assertNull(cache.get("c")); //$NON-NLS-1$
		assertEquals("A", cache.get("a")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("B2", cache.get("b")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("D", cache.get("d")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(3, cache.size());

		cache.flush("a"); //$NON-NLS-1$
		assertNull(cache.get("a")); //$NON-NLS-1$
		assertEquals(2, cache.size());
	}

	/**
	 * Closes every entry except those whose key starts with "open" (like a working copy).
	 */
	static class ClosingCache extends OverflowingLRUCache
	{
		final List<Object> closed = new ArrayList<Object>();

		ClosingCache(int size, int overflowGrowth)
		{
			super(size, overflowGrowth);
		}

		protected boolean close(LRUCacheEntry entry)
		{
			if (((String) entry._fKey).startsWith("open")) //$NON-NLS-1$
			{
				return false;
			}
			closed.add(entry._fKey);
			return true;
		}
	}

	@Test
	void overflowingCacheClosesWhatItEvictsAndKeepsWhatCannotBeClosed()
	{
		ClosingCache cache = new ClosingCache(2, 0);
		cache.put("open1", "W"); //$NON-NLS-1$ //$NON-NLS-2$
		cache.put("x", "X"); //$NON-NLS-1$ //$NON-NLS-2$
		cache.put("y", "Y"); //$NON-NLS-1$ //$NON-NLS-2$

		// open1 is the oldest but refuses, so x goes instead
		assertEquals(List.of("x"), cache.closed); //$NON-NLS-1$
		assertNotNull(cache.get("open1")); //$NON-NLS-1$

		cache.put("open2", "W2"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("x", "y"), cache.closed); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, cache.size());

		// nothing old can be closed now: the cache overflows, keeping the new entry too
		cache.put("z", "Z"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(3, cache.size());
		assertEquals("Z", cache.get("z")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("x", "y"), cache.closed); //$NON-NLS-1$ //$NON-NLS-2$

		// an explicit remove does not close
		cache.remove("z"); //$NON-NLS-1$
		assertEquals(2, cache.size());
		assertEquals(List.of("x", "y"), cache.closed); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void overflowGrowthDelaysShrinkingToTheSize()
	{
		ClosingCache cache = new ClosingCache(2, 1);
		cache.put("a", "A"); //$NON-NLS-1$ //$NON-NLS-2$
		cache.put("b", "B"); //$NON-NLS-1$ //$NON-NLS-2$
		cache.put("c", "C"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(3, cache.size());
		assertEquals(List.of(), cache.closed);

		cache.put("d", "D"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, cache.size());
		assertEquals(List.of("a", "b"), cache.closed); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
