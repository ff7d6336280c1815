package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.core.common.BeehiveElement;

/**
 * The DictionaryKeyAccess class is used to store a transfer from a object to the next element. This
 * class is used when a dictionary access goes over a key and provide the following functionality:
 * - By the key the history array can be filtered by it. - if the key has a type hint and a
 * ObjectPathVariable of the class DictionaryWriteAccess is resolved the type hint can be used.
 */
public class DictionaryKeyAccessItem extends DictionaryAccessHistoryItem
{

    /** this is the key to look for in the object */
    private String key = null;


    public String getKey()
    {
        return key;
    }


    /**
     * Creates the key access item.
     * 
     * @param owner The owner which created this key access.
     * @param key The key for the key access. Must not be null.
     */
    public DictionaryKeyAccessItem( BeehiveElement owner, String key )
    {
        super( owner );

        // The key must not be null because equals dereferences the other item's key.
        if (key == null) {
            throw new IllegalArgumentException( "Unable to create history item for key null" );
        }

        this.key = key;
    }


    @Override
    public String toString()
    {
        return "KeyAccess " + key + " from " + super.toString();
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.dictionary.DictionaryAccessHistoryItem#equals(com.dralelor
     * .studio.core.dictionary.DictionaryAccessHistoryItem)
     */
    @Override
    protected boolean equals( DictionaryAccessHistoryItem item )
    {
        // Only keys are compared; owner is ignored. The item must be a DictionaryKeyAccessItem.
        return ((DictionaryKeyAccessItem) item).key.equals( key );
    }
}
