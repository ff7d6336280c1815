package com.dralelor.studio.core.dictionary;

/**
 * This interface can be used if the provider or at least one of the host provider does not directly
 * define the DictionaryAccess Points which are directly related or stored dependent to the element
 * itself. This could be the case if somebody defines a DictionaryAccessSet dependent to the state
 * or other additional paramaters.
 * <p>
 * This interface should be used in addition to the interface IDictionaryProvider if necessary.
 * 
 * @see com.dralelor.studio.core.dictionary.IDictionaryProvider
 */
public interface IDictionarySetProvider
{

    /**
     * Returns the dictionary accesses of this provider.
     * 
     * @return Dictionary accesses for this provider.
     */
    public abstract DictionaryAccessSet getDictionaryAccessesSet();

}
