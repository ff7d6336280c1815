package com.dralelor.studio.core.common.propertypattern;

/**
 * Unix pattern are used as $VARNAME so far. We look for that first and then match the VARNAME only or 
 * match bash environment rules to find the name of the variable e.g. break when none character,digit or one
 * symbol of '_*@#?-!' couldn't be found.
 */
public class UnixPatternFormat extends PatternFormat
{
    /**
     * Returns true if the character is the start quotation char. For Unix always $
     * 
     * @param tmpChar The char to test against
     * @return The true or false
     */
    public boolean isStartQuote(Character tmpChar)
    {
        boolean result = false;
        if (tmpChar != null)
        {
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
     */
    public boolean isEndQuote(Character tmpChar)
    {
        // A name continues over letters (Character.isLetter, so not only ASCII), digits and the
        // listed symbols. Any other char, including the NUL sentinel, ends the name. tmpChar must
        // not be null, because it is unboxed here.
        if (Character.isLetter(tmpChar.charValue()))
        {
            return false;
        }
        if (Character.isDigit(tmpChar.charValue()))
        {
            return false;
        }
        //allowed to used in env variables
        if ("_*@#?-!".indexOf(tmpChar.charValue()) > -1) //$NON-NLS-1$
        {
            return false;    
        }
        return true;
    }

    /**
     * Returns the start quotation char
     *  
     * @return The start quotation char
     */
    public Character getStartQuote()
    {
        return new Character('$');
    }

    /**
     * Returns the end quotation char
     *  
     * @return The end quotation char
     */
    public Character getEndQuote()
    {
        // With no end quote, the char that ends a name is never part of the pattern and stays in
        // the output.
        return null;
    }

}
