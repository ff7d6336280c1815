package com.dralelor.studio.common.tools.cache;

import java.util.LinkedHashMap;

/**
 * A map of limited size that forgets its least recently used entries: before a put of a new key
 * would make it hold more entries than its limit, the entries that were least recently put or got
 * are removed until the new one fits. Keys are compared with equals/hashCode.
 */
public class LRUCache
{
	/**
	 * One entry of the cache.
	 */
	public static class LRUCacheEntry
	{
		public final Object _fKey;
		public Object _fValue;

		LRUCacheEntry(Object key, Object value)
		{
			_fKey = key;
			_fValue = value;
		}
	}

	private static final int DEFAULT_SIZE = 100;

	/**
	 * Entries in access order, the least recently used first.
	 */
	private final LinkedHashMap<Object, LRUCacheEntry> entries = new LinkedHashMap<Object, LRUCacheEntry>(16, 0.75f, true);
	private final int spaceLimit;

	/**
	 * A cache of 100 entries.
	 */
	public LRUCache()
	{
		this(DEFAULT_SIZE);
	}

	public LRUCache(int size)
	{
		spaceLimit = size;
	}

	/**
	 * The value for the key, or null. A hit makes the entry the most recently used one.
	 */
	public synchronized Object get(Object key)
	{
		LRUCacheEntry entry = entries.get(key);
		return entry != null ? entry._fValue : null;
	}

	/**
	 * Stores the value as the most recently used entry, replacing an earlier value of the key.
	 */
	public synchronized void put(Object key, Object value)
	{
		LRUCacheEntry entry = entries.get(key);
		if (entry != null)
		{
			entry._fValue = value;
		}
		else
		{
			makeSpace(1);
			entries.put(key, new LRUCacheEntry(key, value));
		}
	}

	/**
	 * Removes the entry of the key and returns its value, or null if there was none.
	 */
	public synchronized Object remove(Object key)
	{
		LRUCacheEntry entry = entries.remove(key);
		return entry != null ? entry._fValue : null;
	}

	/**
	 * Removes the entry of the key.
	 */
	public void flush(Object key)
	{
		remove(key);
	}

	/**
	 * The number of entries.
	 */
	public synchronized int size()
	{
		return entries.size();
	}

	protected int getSpaceLimit()
	{
		return spaceLimit;
	}

	/**
	 * Whether the entry may leave the cache to make space; the plain cache always lets it go, see
	 * OverflowingLRUCache for caches that ask their entries.
	 */
	protected boolean close(LRUCacheEntry entry)
	{
		return true;
	}

	/**
	 * Removes least recently used entries, as far as they may be closed, until the given number
	 * of new entries fits within the limit.
	 */
	protected void makeSpace(int newEntries)
	{
		int excess = entries.size() + newEntries - getSpaceLimit();
		if (excess <= 0)
		{
			return;
		}
		// Closing an entry may use the cache again, so the candidates are listed before.
		LRUCacheEntry[] candidates = entries.values().toArray(new LRUCacheEntry[entries.size()]);
		for (int i = 0; i < candidates.length && excess > 0; i++)
		{
			if (close(candidates[i]))
			{
				entries.remove(candidates[i]._fKey, candidates[i]);
				excess--;
			}
		}
	}
}
