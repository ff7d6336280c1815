package com.dralelor.studio.core.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * A map of objects to arrays of BeehiveElements. Use this in place of any map in a BeehiveElement that maps to an array of
 * BeehiveElements.
 */
public class BeehiveElementArrayMap
{
  // you can keep using whatever underlying structure that you want, as long
  // as it follows the Map interface
  private final Map map;

  /**
  * Constructor. You have some flexibility over what kind of Map will be
  * used for the internal structure. Use <code>HashMap</code> by default.
  * The main facade interface is <code>Map</code>.
  * 
  * @param map underling datastructure
  */
  public BeehiveElementArrayMap(Map map)
  {
    // The given map is used directly, not copied, so changes through either reference are visible
    // in both.
    this.map = map;
  }

  /**
   * Copy constructor
   * 
   * @param map this map is not modified; its data is used to seed the new instance
   */
  public BeehiveElementArrayMap(BeehiveElementArrayMap map)
  {
    // Copies the mappings into a new HashMap whatever the source type, so firstKey returns null on
    // the copy. The arrays themselves are shared.
    this.map = new HashMap(map.map);
  }

  /**
  * See {@link java.util.Map#put}
  * 
  * @param key
  * @param value
  */
  public BeehiveElement[] put(Object key, BeehiveElement[] value)
  {
    // Stores the array as given, without copying it.
    return (BeehiveElement[])map.put(key, value);
  }

  /**
  * See {@link java.util.Map#get}
  * 
  * @param key
  * @return value under this key
  */
  public BeehiveElement[] get(Object key)
  {
    return (BeehiveElement[])map.get(key);
  }

  /**
  * Put the BeehiveElement value in a seperate array under the given key.
  * 
  * @param key
  * @param newValue
  */
  public void add(Object key, BeehiveElement newValue)
  {
    // A key that is absent or mapped to null gets a one-element array. A duplicate element is
    // ignored; otherwise the key gets a new, grown array.
    if(!map.containsKey(key))
    {
      put(key, new BeehiveElement[]{newValue});
    }
    else
    {
      BeehiveElement[] currentValue = get(key);
      if(currentValue == null)
        put(key, new BeehiveElement[]{newValue});
      else if (!BeehiveElementChildrenContainer.includesElement(currentValue, newValue))
      	put(key, BeehiveElementChildrenContainer.growAndAddToArray(currentValue, newValue));
    }
  }

  /**
  * Will not error out even if it didn't contain the element in the first place.
  * 
  * @param key the key
  * @param element the element
  */
  public void remove( Object key, BeehiveElement element )
  {
    if( map.containsKey( key ) )
    {
      BeehiveElement[] values = get( key );
      if( values != null && BeehiveElementChildrenContainer.includesElement( values, element ) )
      {
        BeehiveElement[] smallerValues = BeehiveElementChildrenContainer.removeAndShrinkArray( values, element );
        // Removing the last element drops the key, so this method never leaves a key mapped to an
        // empty array.
        if( smallerValues.length > 0 )
        {
          put( key, smallerValues );
        }
        else
        {
          remove( key );
        }
      }
    }
  }

  /**
   * See {@link java.util.Map#clear()}
   */
  public void clear()
  {
    map.clear();
  }

  /**
   * See {@link java.util.Map#containsKey(java.lang.Object)}
   */
  public boolean containsKey(Object key)
  {
    return map.containsKey(key);
  }

  public boolean isEmpty()
  {
    return map.isEmpty();
  }

  public Set keySet()
  {
    return map.keySet();
  }

  public Object firstKey()
  {
    if(map instanceof SortedMap)
      return((SortedMap)map).firstKey();
    else
      return null;
  }

  public void putAll( BeehiveElementArrayMap someMap )
  {
    // Copies array references, so both maps then share the same arrays.
    this.map.putAll(someMap.map);
  }

  public BeehiveElement[] remove(Object key)
  {
    return (BeehiveElement[])map.remove(key);
  }

  public int size()
  {
    return map.size();
  }

  /**
   * See {@link java.lang.Object#toString()}
   */
  public String toString()
  {
  	return map.toString();
  }

  public Collection values()
  {
    return map.values();
  }

}
