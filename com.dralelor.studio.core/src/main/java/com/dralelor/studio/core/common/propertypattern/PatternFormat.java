package com.dralelor.studio.core.common.propertypattern;

import com.dralelor.studio.cartridge.BeehiveServer;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 *  Abstract Base-Class for pattern formats. Formats are used to substitute patterns like $this$, %ProgramFiles% or %TEMP%. Each
 *  pattern including the quotation chars (in this case $ or %) have to be substituted through a value that could
 *  be found in the BeehiveServerProperty. The BeehiveServerProperty is mainly filled out from the configuration files
 *  like classlib.properties. During the substitution the patterns that can't be substituted are collected
 *  as faults.
 *    
 */
public abstract class PatternFormat
{
    /**
     * Each pattern text that could not be resolved, stored once with its quote chars and in the
     * order found. Nothing shown clears it, so it grows across calls on the same instance.
     */
    private Vector faults = new Vector();
    
    /**
     * Keys whose values are being expanded right now, so that a cycle of references ends.
     */
    private Vector expanding = new Vector();
    
    /**
     * Substitutes patterns in item through values from properties. If the pattern can not be substituted from
     * property than we check if a value could be found in the BeehiveServerProperties. If no value could be found than 
     * the item remains.
     * 
     * @param properties
     * @return new Properties that has entries that could be substituted from properties and the 
     * BeehiveServerProperties 
     */
    public Properties substitutePatterns(Properties properties)
    {
        // do not allow substitution with empty properties
        if (properties == null) 
        {
            // A null input gives null rather than an empty Properties.
            return null;
        }
        // Entries whose value is blank, whitespace only or not a String are left out of the
        // result, because substituteItem returns null for them.
        Properties result = new Properties();
        
        // loop over all items to substitute all patterns
        Enumeration enumeration = properties.keys();
        while (enumeration.hasMoreElements()) 
        {
            Object myKey = enumeration.nextElement();
            String change = properties.getProperty((String) myKey);
            String value = substituteItem(change, properties);
            if (value != null)
            {
                result.put(myKey, value);
            }
        }
        return result;
    }
    
    /**
     * Substitutes a item through its original value properties.
     *  
     */
    private String substituteItem(String item, Properties properties)
    {
            
        if (item == null || item.trim().length() < 1) 
        {
            return null;
        }
        if (properties == null) 
        {
            return null;
        }
        StringBuffer result = new StringBuffer();
        StringBuffer pattern = null;
        boolean isNoPattern = true;
        boolean isPattern = false;
        boolean endOfAll = false;
        Character nextChar = null;
        
        int idx = 0;
        
        // Two-state scanner: isNoPattern copies chars to result, isPattern collects chars into
        // pattern. The two flags are always opposite.
        while (!endOfAll) 
        {
            
            if (idx < item.length()) 
            {
                // A real NUL char inside item is read as end of string too, so any text after it
                // is dropped.
                nextChar = new Character(item.charAt(idx));
            } 
            else 
            {
                // Char 0 past the last index is the end sentinel that isEndOfString looks for.
                nextChar = new Character((char) 0);
            }
            
            if (isNoPattern) 
            {
                //is no pattern but end? -> copy to result and finish
                if (isEndOfString(nextChar)) 
                {
                    endOfAll = true;
                } 
                else 
                {
                    // is no pattern and found start character? -> open new pattern
                    if (isStartQuote(nextChar)) 
                    {
                        pattern = new StringBuffer(""); //$NON-NLS-1$
                        pattern.append(nextChar);
                        isNoPattern = false;
                        isPattern = true;
                    } 
                    else 
                    {
                        // is not pattern -> copy to result
                        result.append(nextChar);
                    }
                    // idx moves only when a char is consumed. A Unix terminator is not consumed by
                    // the pattern branch, so it is read again here and copied. Example:
                    // "$HOME/bin" gives pattern "$HOME", then '/' is copied.
                    idx++;
                }
            } 
            else 
            {
                if (isPattern)
                {
                    // found a pattern and copy next char to pattern
                    if (isEndQuote(nextChar) || isEndOfString(nextChar)) 
                    {
                        //copy end char into pattern too if this the quoter is set
                        // (also happens if the new pattern starts inside another pattern)
                        if (isEndQuote(nextChar) && getEndQuote() != null) 
                        {
                            // Only a real end quote (Windows '%') is consumed and kept in the
                            // pattern. For Unix the terminating char stays in item.
                            pattern.append(nextChar);
                            idx++;
                        }
                        
                        // if there is no end quoter in the pattern we have to set this as pattern char 
                        // - that will come from the beehive server properties
                        if (isEndOfString(nextChar) && getEndQuote() != null) 
                        {
                            // An unterminated Windows pattern at end of input is closed
                            // artificially: "%TEMP" is looked up as "%TEMP%". If it cannot be
                            // resolved, "%TEMP%" is what ends up in the result.
                            pattern.append(getEndQuote());
                        }
                        
                        // do the pattern substitution
                        if (pattern.length() > 0)
                        {
                            pattern.toString();
                            // A null substitution keeps the pattern text unchanged, so unresolved
                            // variables stay visible in the value.
                            String mySubstitution = substitute(pattern.toString(), properties);
                            if (mySubstitution == null) 
                            {
                                // append pattern without change to the string
                                result.append(pattern.toString());
                            } 
                            else 
                            {
                                // append substitution to the result
                                result.append(mySubstitution);
                            }
                            
                        }
                        // only at end of quote we have to check for if this has been
                        // the end of the string
                        if (!isEndOfString(nextChar)) 
                        {
                            // Back to copy mode. If the closing char was not consumed, the next
                            // pass reads it again.
                            isNoPattern = true;
                            isPattern = false;
                            // reset current pattern
                            pattern = null;
                        } 
                        else 
                        {
                            // stop here -> end of string
                            endOfAll = true;
                        }
                    
                    } 
                    else 
                    {
                        // when not end quote or end of string than copy item to pattern
                        pattern.append(nextChar);
                        idx++;
                    }
                }
            }
        }
        return result.toString();
    }
    
    /**
     * Substitutes a single string through its original value properties.
     * 
     * @param item
     * @param properties
     * @return String is the conversion pattern if found. If none found then null
     */
    private String substitute(String item, Properties properties)
    {
        if (item == null || item.trim().length() < 1) 
        {
            return null; 
        }
        if (properties == null) 
        {
            return null;
        }
        String result = null;
        // The lookup key is the name without quotes: "%TEMP%" and "$TEMP" both give "TEMP".
        String pKey = removeQuotationChars(item);
        result = null;
        result = properties.getProperty(pKey, null);
        // A value that is just the same pattern again (TEMP=%TEMP%, case-insensitive) counts as no
        // value, which prevents endless self-substitution. Any other value is expanded
        // recursively, so nested patterns resolve. A key met again while it is still being
        // expanded also counts as no value.
        if (result != null)
        {
            //is a pattern and does substitute from pattern to pattern
            if ((isPattern(result) && removeQuotationChars(result).equalsIgnoreCase(pKey)) || expanding.contains(pKey))
            {
                result = null;    
            }
            else
            {
                // do a substitution of the lookup result itself
                expanding.addElement(pKey);
                try
                {
                    result = substituteItem(result, properties);
                }
                finally
                {
                    expanding.removeElement(pKey);
                }
            }
        }
                
        // Falls back to the server property under the same unquoted key when the given properties
        // have no usable value.
        if (result == null)
        {
            // no result so look up BeehiveServerProperties
            result = BeehiveServer.getInstance().getServerProperty(pKey);
        }
        
        // The fault keeps the quoted text, for example "%TEMP%". The contains check keeps each one
        // listed only once.
        if (result == null)
        {
            //found no result add it to the faults also there must be pattern with no end quotation char at the end
            if (!faults.contains(item))
            {
                faults.addElement(item);
            }
        }
        return result;
    }
    
    /**
     * Checks if the string a pattern
     *
     * @param item
     * @return boolean true if item seems to be a pattern
     */
    private boolean isPattern(String item)
    {
        // The shortest accepted pattern is three chars, for example "%A%" or "$AB". The length is
        // checked on trimmed text, but the quotes are checked on the raw first and last chars.
        Character tempChar;
        // needs at least three characters
        if (item == null || item.trim().length() < 3)
        {
            return false;
        }
        
        tempChar = new Character(item.charAt(0));
        if (!isStartQuote(tempChar))
        {
            return false;
        }
        
        // may have a end quotation char
        if (getEndQuote() != null)
        {
            tempChar = new Character(item.charAt(item.length()-1));
            if (!isEndQuote(tempChar))
            {
                return false;
            } 
        }
        return true;
    }

    /**
     * Removes non pattern chars (quotation chars) from item
     * 
     * @param item The item to remove the quotation signs
     * @return String with removed start and end quotations char
     */
    
    private String removeQuotationChars(String item)
    {
        if (item == null || item.trim().length() < 1) 
        {
            return null;
        }
        // The result stays null unless the first char is the start quote. Both callers pass only
        // text that begins with one.
        String result = null;
        
        // if start char exists than remove it
        if (item.charAt(0) == getStartQuote().charValue())
        {
            result =  item.substring(1, item.length());
        } 
        
        // if there is a end quotation char than check if the last char is a end quote
        if (getEndQuote() == null)
        {
            return result;
        }
        // Strips the trailing end quote: "%TEMP%" minus '%' gives "TEMP%", and then gives "TEMP".
        if (item.charAt(item.length()-1) == getEndQuote().charValue())
        {
            result =  result.substring(0, result.length()-1);        
        }
        
        return result; 
    }
    
    /**
     * Returns true if the character is the start quotation char
     *  
     * @param tmpChar The char to test against
     * @return The true or false
     */
    public abstract boolean isStartQuote(Character tmpChar);
    
    /**
     * Returns true if the character is the end quotation char
     *  
     * @param tmpChar The char to test against
     * @return The true or false
     * 
     * @remarks: This may be null. Than a new pattern start will
     * be interpret as the end of the old one. 
     */
    public abstract boolean isEndQuote(Character tmpChar);
    
    /**
     * Returns the start quotation char
     *  
     * @return The start quotation char
     */
    public abstract Character getStartQuote();

    /**
     * Returns the end quotation char -> may be null
     *  
     * @return The end quotation char
     * 
     * @remarks: This may be null. Than a new pattern start will
     * be interpret as the end of the old one. 
     */
    public abstract Character getEndQuote();
    
    /**
     * Returns true if tmpChar is representing a null char 
     * 
     * @param tmpChar
     * @return boolean true if tmpChar is end char from String
     */
    private boolean isEndOfString(Character tmpChar)
    {
        // Char 0 is the sentinel substituteItem uses once the index passes the end of the item.
        boolean result = false;
        if (tmpChar != null)
        {
            if (tmpChar.charValue() == (char) 0)
            {
                result = true;
            }
        }
        return result;     
    }

    

}
