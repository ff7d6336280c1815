package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.core.common.BeehiveElement;

/**
 * The DictionaryMethodAccess class is used to store a transfer from an object to the next element.
 * This class is used when a dictionary access goes over a method and provide the following
 * functionality: - By the method the history array can be filtered by it. - The method access
 * string and expected type can be compared with the one of an ObjectPathVariable
 * (ObjectPathMethodReadVariable) - According to the DictionaryConstants for key and method access
 * the DictionaryAccess can be resolved with the best guess.
 */
public class DictionaryMethodAccess extends DictionaryAccessHistoryItem
{


    /** this value is the type of the method that was found by the method access string. */
    private String exptectedType = null;

    /** this value is the name of the function which is used to get the key object */
    private String methodAccessString = null;


    public String getMethodAccessString()
    {
        return methodAccessString;
    }


    public String getExpectedType()
    {
        return exptectedType;
    }


    /**
     * Neither string is checked for null here.
     */
    public DictionaryMethodAccess( BeehiveElement owner, String methodAccessString, String expectedType )
    {
        super( owner );

        this.exptectedType = expectedType;
        this.methodAccessString = methodAccessString;
    }


    @Override
    public String toString()
    {
        // Shows the method access string and expected type, followed by the history item's own
        // text.
        return "MethodAccess " + methodAccessString + " " + exptectedType + " from " + super.toString();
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
        // Only the method access string is compared; the expected type is ignored. It must not be
        // null on the other item.
        return ((DictionaryMethodAccess) item).methodAccessString.equals( methodAccessString );
    }
}
