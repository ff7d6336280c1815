package com.dralelor.studio.core.dictionary;

import java.util.Arrays;

/**
 * The DictionaryAccess instances of any part of the source code should not be exchanged
 * but updated by means of the merge method of DictionaryAccess. Therefor we need a
 * collection to keep the changes made to accesses. NOTE that we do not use a Map. Our
 * important keys not only contain the string key on which the access is made but also
 * about IObjectPath. Each access has different history items associated to it. The history
 * items contain the object path of the respective result nodes in its execution tree.
 */
public class DictionaryAccessList 
{
	/**
	 * Stays null while empty. It is never a zero-length array, and isEmpty relies on that.
	 */
	private DictionaryAccess[]	accesses;
	
	private static final DictionaryAccess[]	EMPTY_ACCESSES	= new DictionaryAccess[0];
	
	public DictionaryAccessList()
	{
	}
	
	/**
	 * A shallow copy: the new array holds the same access instances.
	 */
	public DictionaryAccessList(DictionaryAccessList access)
	{
		if(access.accesses != null)
		{
			this.accesses = new DictionaryAccess[access.accesses.length];
			System.arraycopy(access.accesses, 0, this.accesses, 0, access.accesses.length);
		}
	}
	
	
	/**
	 * Adds a new DictionaryAccess to this list.
	 */
	public void add(DictionaryAccess a) 
	{
		int i;
		
		if(accesses != null)
		{
			for(i=0;i<accesses.length;i++)
			{
				if(a == accesses[i])
				{
					return;
				}

				// A matching entry is replaced by a copy before merging. Instances that other
				// lists may share are left unchanged.
				if (accesses[i].getKey().equals(a.getKey())) // Only match by key, as we allow more history items per access
				{
					// create working copy, then merge with new access.
					accesses[i] = accesses[i].toCopy();
					accesses[i].merge(a); 
					return;
				}
			}
			growAndAdd(a);
		}
		else
		{
			accesses = new DictionaryAccess[1];
			accesses[0] = a;
		}
	}
	
	/**
	 * Appends the given access at the end of the array.
	 */
	private void growAndAdd(DictionaryAccess a)
	{
		// Grows by exactly one slot on every append.
		DictionaryAccess[] newAccesses  = new DictionaryAccess[ accesses.length + 1 ];
		System.arraycopy(accesses, 0, newAccesses, 0, accesses.length);
		newAccesses[ accesses.length ] = a;
		this.accesses = newAccesses;
	}
	
	/**
	 * 
	 * Allows to combine DictionaryAccessList 
	 * MERGE means: Merge Heuristic -> optional(MAYBE) wins over Required(MUST), meaning required change to optional if source access is optional
	 * ADD (MERGE_MODE_SERIELL) means: accesses are added via add(DictionaryAccess)
	 */
	public void add(DictionaryAccessList access, int mode)
	{
		// MERGE_MODE_SERIELL means ADD. Every other value means MERGE.
		if (this == access) return;
		
		//two strategies: ADD or MERGE (with dumb merge flag handling for now)
		if( DictionaryAccessSet.MERGE_MODE_SERIELL == mode)
		{
			if (access.accesses != null)
			{
				for(int i = 0; i < access.accesses.length ; i++)
				{
					this.add(access.accesses[i]);
				} 
			}
		}
		else
		{
			if (this.accesses != null)
			{
				// The other list is empty, so every entry here becomes an optional copy.
				if(access.accesses == null)
				{
					for(int i = 0; i < this.accesses.length ; i++)
					{	
						//make a local access copy, no adaptation of history
						this.accesses[i] = this.accesses[i].toCopy();
						this.accesses[i].setOptional(true);
					}
					return;
				}
				
				//go create a local copy
				DictionaryAccess[] tmpAccesses = new DictionaryAccess[access.accesses.length];
				System.arraycopy(access.accesses, 0, tmpAccesses, 0, access.accesses.length);
				
				for(int i = 0; i < this.accesses.length ; i++)
				{
					for(int j = 0; j < tmpAccesses.length ; j++)
					{
						if(tmpAccesses[j] != null)
						{
							if (this.accesses[i].getKey().equals(tmpAccesses[j].getKey()))
							{
								//special merge heuristic here: if one access was optional, set new one to optional too
								boolean anOptional = (this.accesses[i].isOptional() || tmpAccesses[j].isOptional())?true:false;
								//make a local access copy, no adaptation of history...
								this.accesses[i] = this.accesses[i].toCopy();
								this.accesses[i].merge(tmpAccesses[j].toCopy());
								this.accesses[i].setOptional(anOptional);
								tmpAccesses[j] = null;
							}
						}
					}
				} 
				
				for (int j = 0; j < tmpAccesses.length; j++)
				{
					if (tmpAccesses[j] != null)
					{
						growAndAdd(tmpAccesses[j]);
					}
				}
				return;
			}
			// This list is empty, so the other's accesses come in as optional copies.
			if(access.accesses != null)
			{
				for(int i = 0; i < access.accesses.length ; i++)
				{
					//make a local access copy, no adaptation of history
					DictionaryAccess anAccess = access.accesses[i].toCopy();
					anAccess.setOptional(true);
					this.add(anAccess);
				}
			}
		}
	}

	public void removeAccess(String key)
	{
		int 	i;

		if (key == null || accesses == null) return;
		
		// Shifts the later entries left within the current array, then copies the first j-1. For
		// j=3 and i=0, two entries move and two are kept.
		int j = accesses.length;
		for(i=0;i<j;i++)
		{
			if(key.equals(accesses[i].getKey()))
			{
				if(1 == j)
				{
					this.accesses = null;
				}
				else
				{
					DictionaryAccess[] tmpAccesses = new DictionaryAccess[j-1];
					//copy the ones after
					if((j-i-1) > 0) System.arraycopy(accesses, i+1, accesses, i, j-i-1);
					//copy all before
					System.arraycopy(accesses, 0, tmpAccesses, 0, j-1);
					this.accesses = tmpAccesses; 
				}
				
				break;	
			}
		}
	}
	
	public DictionaryAccess[] getAccesses()
	{
		return this.accesses != null ? this.accesses : EMPTY_ACCESSES;
	}

	public DictionaryAccess getAccess(String accessKey)
	{
		
		if (accessKey == null || accesses == null) return null;
		for(int i=0;i<this.accesses.length;i++)
		{
			if(accessKey.equals(accesses[i].getKey()))
			{
				return accesses[i];
			}
		}

		return null;
	}
	
	public void clear()
	{
		this.accesses = null;
	}
	
	/**
	 * Returns <code>true</code> if and only if there are no entries in the list.
	 */
	public boolean isEmpty()
	{
		if (this.accesses == null)
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		int i;
		// A sum of key hashes, so order does not matter, just as in equals. For example, 17 plus
		// each key's hash.
		int hashRes = 17;
		if (this.accesses == null)
		{
			return hashRes;
		}
		
		for (i = 0; i < this.accesses.length; i++)
		{
			hashRes += accesses[i].hashCode();
		}
		return hashRes;
	}
	
	@Override
	public boolean equals(Object object)
	{
		if (this == object) return true;

		try
		{
			DictionaryAccessList c = (DictionaryAccessList)object;
			if (this.accesses == null && c.accesses == null)
			{
				return true;
			}
			
			// The same length, and every key here must appear in the other list, in any order.
			if (this.accesses.length != c.accesses.length)
			{
				return false;
			}
			for (int i = 0; i < this.accesses.length; i++)
			{
				boolean b = false;
				for (int j = 0; j < c.accesses.length; j++)
				{
					if (accesses[i].equals(c.accesses[j]))
					{
						b = true;
						break;
					}
				}
				if (!b)
				{
					return false;
				}
			}
			return true;
		}
		catch (ClassCastException cce)
		{
			return false;
		}
		catch (NullPointerException npe)
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		return accesses != null ? Arrays.asList(accesses).toString() : "[]";
	}
	
}
