/*
 * Holds two removal options for one pipelet, stored on the pipelet itself under a custom key.
 * getOptions hands out the stored instance, or creates and stores one with both options false.
 * dispose removes it, so the next getOptions starts again from the defaults.
 */
package com.dralelor.studio.core.pipelet.java;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

public class PipeletDictionaryAccessCreationOptions
{
    /**
     * Key on the pipelet; getOptions and dispose use the same key.
     */
    private static final String CUSTOM_PROPERTY_DICTIONARY_ACCESS_CREATION_OPTIONS = "dictionaryAccessCreationOptions";

    private CartridgePipelet pipelet;

    /**
     * Both options start false and change only through their setters.
     */
    private boolean removeJavaInitAccesses = false;

    private boolean removeJavaDictionaryAccessed = false;

    /**
     * Lazy per-pipelet singleton; the private constructor makes this the only way to get an
     * instance.
     */
    public static PipeletDictionaryAccessCreationOptions getOptions(CartridgePipelet pipelet)
    {

        PipeletDictionaryAccessCreationOptions property = (PipeletDictionaryAccessCreationOptions) pipelet
                .getProperty(CUSTOM_PROPERTY_DICTIONARY_ACCESS_CREATION_OPTIONS);
        if (property == null)
        {
            property = new PipeletDictionaryAccessCreationOptions(pipelet);
            pipelet.setProperty(CUSTOM_PROPERTY_DICTIONARY_ACCESS_CREATION_OPTIONS, property);
        }
        return property;
    }

    /**
     * Only detaches the options from the pipelet. Values set before this are lost for later
     * getOptions calls.
     */
    public void dispose()
    {
        // set options cached in pipelet to null
        pipelet.setProperty(CUSTOM_PROPERTY_DICTIONARY_ACCESS_CREATION_OPTIONS, null);

    }

    private PipeletDictionaryAccessCreationOptions(CartridgePipelet pipelet)
    {
        this.pipelet = pipelet;
    }

    public boolean isRemoveJavaDictionaryAccessed()
    {
        return removeJavaDictionaryAccessed;
    }

    public void setRemoveJavaDictionaryAccessed(boolean removeJavaDictionaryAccessed)
    {
        this.removeJavaDictionaryAccessed = removeJavaDictionaryAccessed;
    }

    public boolean isRemoveJavaInitAccesses()
    {
        return removeJavaInitAccesses;
    }

    public void setRemoveJavaInitAccesses(boolean removeJavaInitAccesses)
    {
        this.removeJavaInitAccesses = removeJavaInitAccesses;
    }

}
