package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.core.common.BeehiveElement;

/**
 * A write access to the dictionary.
 */
public class DictionaryWriteAccess extends DictionaryAccess
{

    /**
     * Creates a write access from a given one.
     * 
     * @param access
     */
    public DictionaryWriteAccess( DictionaryAccess access )
    {
        super( access );
    }


    /**
     * Creates a write access with a given specification.
     * 
     * @param owner
     * @param key
     * @param methodAccessString
     * @param expectedType
     * @param isOptional
     */
    public DictionaryWriteAccess( BeehiveElement owner, String key, String methodAccessString, String expectedType,
                                  boolean isOptional )
    {
        super( owner, key, methodAccessString, expectedType, isOptional );
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dralelor.studio.core.dictionary.DictionaryAccess#createObjectPathVariable()
     */
    @Override
    protected ObjectPathVariable createObjectPathVariable()
    {
        // Write accesses get write-side object path variables.
        return new ObjectPathWriteAccessVariable( this );
    }


    @Override
    public DictionaryAccess toCopy()
    {
        // The copy's class is always DictionaryWriteAccess, so subclasses override toCopy to keep
        // their own class.
        return new DictionaryWriteAccess( this );
    }

}
