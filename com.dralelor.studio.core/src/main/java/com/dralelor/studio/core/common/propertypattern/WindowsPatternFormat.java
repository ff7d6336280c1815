package com.dralelor.studio.core.common.propertypattern;

/**
 * Windows pattern uses %VARIABLENAME% as it's pattern
 */
public class WindowsPatternFormat extends PatternFormat
{

    /**
     * Returns true if the character is the start quotation char
     * 
     * For Windows value %
     *  
     * @param tmpChar The char to test against
     * @return The true or false
     */
    public boolean isStartQuote(Character tmpChar)
    {
        boolean result = false;
        if (tmpChar != null)
        {
            // getStartQuote returns a new Character each call, so the comparison has to be equals,
            // not ==.
            if (tmpChar.equals(getStartQuote()))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true if the character is the end quotation char
     *  
     * @param tmpChar The char to test against
     * @return The true or false
     * 
     * @remarks: Windows uses %PROPERTY% -> start and end quote are the same
     */
    public boolean isEndQuote(Character tmpChar)
    {
        // Start and end quote are the same char, so the second '%' always closes the pattern
        // opened by the first.
        boolean result = false;
        if (tmpChar != null)
        {
            if (tmpChar.equals(getEndQuote()))
            {
                result = true;
            }
        }
        return result;    
    }

    /**
     * Returns the start quotation char
     *  
     * @return The start quotation char
     */
    public Character getStartQuote()
    {
        return new Character('%');
    }
    

    /**
     * Returns the end quotation char
     *  
     * @return The end quotation char
     */
    public Character getEndQuote()
    {
        return new Character('%');
    }

}
