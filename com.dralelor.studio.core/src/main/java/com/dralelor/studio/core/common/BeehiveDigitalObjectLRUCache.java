package com.dralelor.studio.core.common;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.studio.common.tools.cache.LRUCache;
import com.dralelor.studio.common.tools.cache.OverflowingLRUCache;

/** 
 * Cache for DDescribableObjects with finite size which automatically closes an object belonging to the digital object which is 
 * removed from cache.
 */
public class BeehiveDigitalObjectLRUCache extends OverflowingLRUCache
{
	/**
	 * ctor
	 *
	 * @param iMaxSize  
	 */
	public BeehiveDigitalObjectLRUCache ( int iMaxSize )
	{
		// When the cache overflows, evicted entries are closed through close(entry).
		super( iMaxSize );
	}
  
	/**
	 * ctor
	 *
	 * @param iMaxSize  
	 * @param overflowGrowth
	 */
  private BeehiveDigitalObjectLRUCache ( int iMaxSize, int overflowGrowth )
  {
    // Only reached through newInstance, so copies keep this subclass's close behaviour.
    super( iMaxSize, overflowGrowth );
  }

	/**
	 * ensures to call close() on the element when its entry is removed from this cache..
	 * 
	 * @param entry the entry to close
	 * @return true, if the element was sucessfully closed, false otherwise
	 */
	protected boolean close( LRUCache.LRUCacheEntry entry )
	{
		// Keys must be BeehiveDescribableBaseElement. Eviction closes the key element and returns
		// its result.
		return ((BeehiveDescribableBaseElement)entry._fKey).close();		
	}
  
  protected LRUCache newInstance( int iInitialCapacity, int overflowGrowth )
  {
    return new BeehiveDigitalObjectLRUCache( iInitialCapacity, overflowGrowth );
  }

	/**
	 * The element is the key and the object is the value, so the element gets closed when the
	 * entry is evicted.
	 */
	public void setDigitalObject(BeehiveDescribableBaseElement element, DDescribableObject obj )
	{
		put( element, obj );
	}
	
	public DDescribableObject getDigitalObject(BeehiveDescribableBaseElement element)
	{
		return (DDescribableObject)get(element);
	}
	

}
