package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.core.common.BeehiveElement;

/**
 * A write access with no method access string, whose expected type is the type hint.
 */
public class DictionaryCastWriteAccess extends DictionaryWriteAccess
{

    /**
     * Creates a write access that only knows its key and a type hint, without a method access.
     * 
     * @param owner
     * @param key
     * @param typeHint
     * @param isOptional
     */
    public DictionaryCastWriteAccess( BeehiveElement owner, String key, String typeHint, boolean isOptional )
    {
        // Null takes the place of the method access string; the type hint is passed as the
        // expected type.
        super( owner, key, null, typeHint, isOptional );
    }


    /**
     * Creates a cast write access from a given one.
     * 
     * @param access
     */
    public DictionaryCastWriteAccess( DictionaryAccess access )
    {
        super( access );
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.dictionary.DictionaryWriteAccess#toCopy()
     */
    @Override
    public DictionaryAccess toCopy()
    {
        return new DictionaryCastWriteAccess( this );
    }


    @Override
    protected String getMainAccessStringPart( String name )
    {
        // The name is used as is.
        return name;
    }


    @Override
    protected String getMethodAccessStringPart( String name )
    {
        // There is no method part to show.
        return "";
    }

}
