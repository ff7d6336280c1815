package com.dralelor.studio.view;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Represents a localized String object.
 *
 */
public class LocalizedString implements IAdaptable
{
    /**
     * The strings representating the actual values 
     */
    private String[] strings = null;
    
    /**
     * The array of locales which the localized strings belong to.
     * The array index correspond to the array index of the strings array.
     */
    private Locale[] locales = null;
    
    /**
     * Creates a localized string from another one.
     * 
     * @param str
     */
    public LocalizedString(LocalizedString str)
    {
        // create empty localized string
        this((Map)null);
        
        // copy
        copy(str);
    }
    
    /**
     * Creates an empty instance of a LocalizedString
     */
    public LocalizedString()
    {
        // Both arrays stay null, which every method reads as "no values for any locale".
        this((Map)null);
    }
    
    /**
     * Creates a new localized string from the given text,
     * stored for the default locale.
     * 
     * @param text
     */
    public LocalizedString(String text)
    {
        // The text is stored under the default locale; null text leaves the instance empty.
        setText(text);
    }
    
    /**
     * Creates an instance of LocalizedString.
     * The constructor will  create LocalizedString with values from the given
     * string map if available. The string map must contain the locale id 
     * or Locale objects as key and a corresponding String object as value.
     * 
     * @param stringMap a map containing localized string values for one or
     * more locales if available, otherwise null.
     */
    public LocalizedString(Map stringMap)
    {
        // A null map yields an empty instance.
        if (null != stringMap)
        {
            // iterate of the string map
            for (Iterator iterator = stringMap.entrySet().iterator(); iterator.hasNext();) 
            {
            	Locale locale = null;
                Map.Entry entry = (Map.Entry) iterator.next();    
                // Entries with a null key or a null value are skipped.
                if (null != entry.getKey() && null != entry.getValue())
                {
	                // if the key is a string, the key is the locale id
	                if (entry.getKey().getClass() == String.class)
	                {
	                    // String keys are parsed as locale ids such as "de_DE". Keys that are
	                    // neither String nor Locale leave locale null and are ignored.
	                    locale = LocalizedStringPreferences.getLocaleByID((String)entry.getKey());
	                }
	                // if it is a locale 
	                else if (entry.getKey().getClass() == Locale.class)
	                {
	                    locale = (Locale)entry.getKey();
	                }
	                
	                // set the text for the new locale
	                if (null != locale)
	                {
	                    // Non-String values are stored as their String.valueOf form. If two keys
	                    // resolve to the same locale, the one iterated later replaces the earlier
	                    // text.
	                    this.setText(locale, String.valueOf(entry.getValue()));
	                }
                }
            }
        }
    }
    
    /**
     * Copys the content of another localized string
     * to this localized string
     * 
     * @param str The LocalizedString to copy from
     */
    public synchronized void copy(LocalizedString str)
    {
        // A null locales array means the source holds no values, so this instance is emptied as
        // well.
        if (null == str.locales)
        {
            this.locales = null;
            this.strings = null;
        }
        else
        {
            // Fresh arrays are used so that a later setText on either instance does not change the
            // other. The locale at index i keeps owning the string at index i.
            this.locales = new Locale[str.locales.length];
            this.strings = new String[str.strings.length];
            System.arraycopy(str.locales, 0, this.locales, 0, str.locales.length);
            System.arraycopy(str.strings, 0, this.strings, 0, str.strings.length);
        }
    }
    
    /**
     * Returns a map containing all defined localized string
     * values for this localized string. The keys of the map are
     * the corresponding locales in which the key value pairs are stored. 
     * 
     * @return available localized String values for this object.
     */
    public Map getStringMap()
    {
        if (null != this.locales)
        {
            // A new map is built on every call and is keyed by Locale objects, not ids.
            Map result = new HashMap(this.locales.length);
            for (int i = 0; i < locales.length; i++)
            {
                result.put(locales[i], strings[i]);
            }
            return result;
        }
        // The empty case returns the shared immutable map, so callers must not modify it.
        return Collections.EMPTY_MAP;
    }
    
    /**
     * Returns the locales this localized string contains definitions for.
     * 
     * @return the locales the string values are defined.
     */
    public Locale[] getLocales()
    {
        // When values exist, this is the internal array itself and not a copy.
        return (this.locales != null) ? this.locales : new Locale[0];
    }
    
    /**
     * Returns the string for the default locale.
     * 
     * @return the string for the default locale.
     */
    public String getText()
    {
        return this.getText(LocalizedStringPreferences.getDefaultLocale());
    }
    
    /**
     * Returns the string for the specified locale id or, if no id
     * is given, for the default locale.
     * 
     * @return the string for the locale, or an empty string if none is defined.
     */
    public String getText(String locale)
    {
        if (null != locale)
        {
            return this.getText(LocalizedStringPreferences.getLocaleByID(locale));
        }
        else
        {
            return this.getText(LocalizedStringPreferences.getDefaultLocale());
        }
    }
    
    /**
     * Returns the string for the specified locale or, if no locale
     * is given, for the default locale.
     * 
     * @return the string for the locale, or an empty string if none is defined.
     */
    public String getText(Locale locale)
    {
        // get id for default locale
        if (null == locale)
        {
            // A null locale falls back to the default locale.
            locale = LocalizedStringPreferences.getDefaultLocale();
        }
        
        // return value for locale
        if (this.locales != null)
        {
            for (int i = 0; i < this.locales.length; i++)
            {
                // Matching uses Locale.equals, so "de" and "de_DE" are different entries. Stored
                // locales are never null because setText replaces null with the default locale.
                if (this.locales[i].equals(locale))
                {
                    return this.strings[i];
                }
            }
            // A missing locale yields "", not null, so a missing value looks the same as an empty
            // one.
            return ""; //$NON-NLS-1$
        }
        else
        {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Sets the text for the default locale.
     * 
     * @param text the string object.
     */
    public void setText(String text)
    {
        this.setText(null, text);
    }
    
    /**
     * Sets the localized String for the given locale.
     * 
     * @param locale the locale the string is defined for.
     * @param text the string.
     */
    public synchronized void setText(Locale locale, String text)
    {
        // Null text is ignored, so there is no way here to remove a locale once it is set.
        if (null != text)
        {
            // get id for default locale
            if (null == locale)
            {
                locale = LocalizedStringPreferences.getDefaultLocale();
            }
            
            // set text for locale
            if (this.locales != null)
            {
                // replace existing string for locale
                for (int i = 0; i < this.locales.length; i++)
                {
                    // An existing locale keeps its position and only its text is replaced.
                    if (locale.equals(this.locales[i]))
                    {
                        this.strings[i] = text;
                        return;
                    }
                }
                // add string for new locale
                String[] tmpStrings = new String[this.strings.length + 1];
                Locale[] tmpLocales = new Locale[this.locales.length + 1];
                System.arraycopy(this.strings, 0, tmpStrings, 0, this.strings.length);
                System.arraycopy(this.locales, 0, tmpLocales, 0, this.locales.length);
                this.strings = tmpStrings;
                this.locales = tmpLocales;
                this.strings[this.strings.length - 1] = text;
                this.locales[this.locales.length - 1] = locale;
            }
            else
            {
                // The first value creates both arrays at length 1.
                this.locales = new Locale[] {locale};
                this.strings = new String[] {text};
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // The hash uses only the current default-locale text, so it changes when that text or the
        // default locale changes. Equal instances still hash equally because their maps, and so
        // their default texts, match.
        return this.getText().hashCode();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object element)
    {
        if (element instanceof LocalizedString)
        {
            // Equality compares all locale/text pairs regardless of the order they were added.
            return this.getStringMap().equals(((LocalizedString)element).getStringMap());
        }
        else
        {
            return false;
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return this.getText();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter)
    {
        if (adapter == IWorkbenchAdapter.class) 
        {            
            // Every LocalizedString shares one adapter instance. Any other adapter type yields
            // null.
            return LocalizedStringWorkbenchAdapter.getInstance();
        }
        
        return null;
    }

}
