package com.dralelor.studio.common.tools.cache;

/**
 * An LRU cache whose entries must be closed before they leave it to make space. An entry that
 * cannot be closed now (close returns false) stays, so the cache may hold more entries than its
 * limit until a later put finds entries that can be closed; the entry being put is never the one
 * to go. Entries removed explicitly are not closed.
 */
public abstract class OverflowingLRUCache extends LRUCache
{
	private final int overflowGrowth;

	public OverflowingLRUCache(int size)
	{
		this(size, 0);
	}

	/**
	 * @param size the number of entries the cache shrinks back to
	 * @param overflowGrowth the number of entries the cache may grow beyond its size before it
	 *            shrinks
	 */
	public OverflowingLRUCache(int size, int overflowGrowth)
	{
		super(size);
		this.overflowGrowth = overflowGrowth;
	}

	/**
	 * Closes the entry's objects before the entry leaves the cache.
	 *
	 * @return true if closed, false if the entry must stay
	 */
	protected abstract boolean close(LRUCacheEntry entry);

	protected void makeSpace(int newEntries)
	{
		if (size() + newEntries > getSpaceLimit() + overflowGrowth)
		{
			super.makeSpace(newEntries);
		}
	}
}
