package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.core.common.BeehiveElement;

/**
 * The DictionaryAliasAccess class is used to store a transfer from an AliasObject to the next
 * element. This class is used when a dictionary access goes over a alias and provide the following
 * functionality: - By the alias the history array can be filtered by it. - if the alias has a type
 * hint and a ObjectPathVariable of the class DictionaryAlias is resolved the type hint can be used.
 */
public class DictionaryAliasAccessItem extends DictionaryAccessHistoryItem
{

    /** this value is the alias of this access */
    private String alias = null;

    /** this is the key to look for the alias */
    private String key = null;


    public String getAlias()
    {
        return alias;
    }


    public String getKey()
    {
        return key;
    }


    /**
     * Creates the alias access item.
     * 
     * @param owner The owner which created this key access.
     * @param alias The alias of the access.
     * @param key The key for the alias access.
     */
    public DictionaryAliasAccessItem( BeehiveElement owner, String alias, String key )
    {
        // The owner is the element that created this alias access.
        super( owner );

        this.key = key;
        this.alias = alias;
    }


    @Override
    public String toString()
    {
        // Includes only the alias, not the key.
        return "AliasAccess " + alias + " from " + super.toString();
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
        // Only the alias is compared; key and owner are ignored. The item must be a
        // DictionaryAliasAccessItem, and this item's alias must not be null.
        return ((DictionaryAliasAccessItem) item).alias.equals( alias );
    }
}
