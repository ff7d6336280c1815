package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.BeehiveOptions;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.ListenerList;

/**
 * The LocalizedStringPreferences class represents
 * the user preferences for how localized strings are 
 * displayed. The class also contains helper methods to 
 * configure the locale a localized string is created for,
 * if none is explicitly provided.
 * 
 */
public class LocalizedStringPreferences
{
	/**
	 * Locale delimiter
	 */
	private static final String LOCALE_DELIMITER = "~";
    
    /**
     * The listeners for default locale change events
     */
    private static ListenerList defaultLocaleChangeListeners = new ListenerList();
    
    /**
     * The default locale
     */
    private static Locale defaultLocale = null;
    
    /**
     * The configured locales
     */
    private static List configuredLocales = null;
    
    /**
     * The locale-specific collator
     */
    private static Collator defaultLocaleCollator = null;
    
    /**
     * Private constructor
     */
    private LocalizedStringPreferences()
    {
        // Only static members are used; no instances are created.
        super();
    }
    
    /**
     * Returns the locale object for a given locale id.
     * 
     * @param localeID the locale id.
     * 
     * @return the locale object for a given locale id.
     */
    public static Locale getLocaleByID(String localeID)
    {
    	Locale defaultLocale = null;
    	// The id is split on "_": "de" becomes language only, "de_DE" becomes language and
    	// country, and "ja_JP_JP" becomes language, country and variant. Tokens beyond the third
    	// are dropped.
    	StringTokenizer tokenizer = new StringTokenizer(localeID, "_");
    	if (1 == tokenizer.countTokens()) 
    	{
    	   defaultLocale = new Locale(tokenizer.nextToken(), "");
    	}
    	else if (2 == tokenizer.countTokens()) 
    	{
    	   defaultLocale = new Locale(tokenizer.nextToken(), tokenizer.nextToken());
    	}
    	else
    	{
    	   defaultLocale = new Locale(tokenizer.nextToken(), tokenizer.nextToken(), tokenizer.nextToken());
    	}
    	return defaultLocale;
    }
    
    /**
     * Returns the default locale used to represent 
     * strings.
     * 
     * @return the default locale used to represent strings.
     */
    public static Locale getDefaultLocale()
    {
        // The default is resolved once from the option and then cached until setDefaultLocale
        // replaces it.
        if (null == defaultLocale)
        {
        	String defaultLocaleID = BeehiveOptions.getString("com.dralelor.studio.options.locale.default");
        	if (null != defaultLocaleID && 0 < defaultLocaleID.length()) {
        		defaultLocale = getLocaleByID(defaultLocaleID);
        	} 
        	else 
        	{
        		// The JVM default locale is used when the option is unset or empty.
        		defaultLocale = Locale.getDefault();
        	}
        	
        	// get the default collator for the current default locale
        	Collator defaultCollator = Collator.getInstance(defaultLocale);
        	// The collator is refreshed together with the locale so getCollator always matches it.
        	defaultLocaleCollator = defaultCollator;
        }
        return defaultLocale;
    }
    
    /**
     * Returns a locale-specific collator.
     * @return locale-specific collator
     */
    public static Collator getCollator()
    {
    	if (null == defaultLocaleCollator)
    	{
    		// Resolving the default locale also creates the collator.
    		getDefaultLocale();
    	}
    	
		return defaultLocaleCollator;
    }
    
    /**
     * Sets the default locale.
     * 
     * @param defaultLocale the default locale.
     */
    public static void setDefaultLocale(Locale defaultLocale)
    {
        // A null locale or the current one is a no-op, and no listeners are notified. The
        // getDefaultLocale call fills the cache first, so the old locale read below still returns
        // the previous value even though the option has just been written. The option stores
        // Locale.toString, e.g. "de_DE", which getLocaleByID parses back.
        if (null != defaultLocale  && !getDefaultLocale().equals(defaultLocale))
        {
            // store the new default locale
            BeehiveOptions.setValue("com.dralelor.studio.options.locale.default", defaultLocale.toString());
            
            // get the old one
            Locale oldDefaultLocale = getDefaultLocale();
            
            // set the default locale
            LocalizedStringPreferences.defaultLocale = defaultLocale;
            
            // get the default collator for the current default locale
            Collator defaultCollator = Collator.getInstance(LocalizedStringPreferences.defaultLocale);
            // Configured locales are reset so the next read appends the new default if it is
            // missing.
            defaultLocaleCollator = defaultCollator;
            
            // invalidate configured locales
            configuredLocales = null;
            
            // notify listeners
            Object[] listenerList = LocalizedStringPreferences.defaultLocaleChangeListeners.getListeners();
            // Listeners are called over the array returned by getListeners.
            for (int idx = 0; idx < listenerList.length; idx++)
            {
                // Only IDefaultLocaleChangeListener instances are added through
                // addDefaultLocaleChangeListener.
                IDefaultLocaleChangeListener listener = (IDefaultLocaleChangeListener)listenerList[idx];
                try
                {
                    listener.defaultLocaleChanged(defaultLocale, oldDefaultLocale);
                }
                catch (Throwable ex)
                {
                    // A failing listener is logged and does not stop the remaining listeners from
                    // being notified.
                    BeehivePlugin.log(ex);
                }
            }
        }
    }
    
    
    /**
     * Returns the supported locales for localized string values.
     * 
     * @return the supported locales for localized string values.
     */
    public static Locale[] getConfiguredLocales()
    {
        // The option is parsed lazily and cached until a setter resets it. For example, "de~en_US"
        // with default "fr" gives [de, en_US, fr].
        if (null == LocalizedStringPreferences.configuredLocales)
        {
            LocalizedStringPreferences.configuredLocales = new ArrayList();
            
            // get the preference value and parse it, if configured
            String localePreference = BeehiveOptions.getString("com.dralelor.studio.options.locale.enabled");
            if (localePreference != null && localePreference.length() > 0) 
            {
            	StringTokenizer tokenizer = new StringTokenizer(localePreference, LOCALE_DELIMITER);
            	while (tokenizer.hasMoreTokens())
            	{
            		// Duplicate ids are kept as given.
            		LocalizedStringPreferences.configuredLocales.add(getLocaleByID(tokenizer.nextToken()));
            	}
            }
            
            // make sure the default locale is part of the configured locales
            if (!LocalizedStringPreferences.configuredLocales.contains(LocalizedStringPreferences.getDefaultLocale()))
            {
                // The default locale is always present and is appended last when it is absent from
                // the option.
                LocalizedStringPreferences.configuredLocales.add(LocalizedStringPreferences.getDefaultLocale());
            }
        }
        
        // Each call returns a new array.
        return (Locale[])LocalizedStringPreferences.configuredLocales.toArray(new Locale[0]);
    }
    
    /**
     * Set the configured locales.
     * 
     * @param locales the configured locales.
     */
    public static void setConfiguredLocales(List locales)
    {
        // A null list is ignored. An empty list stores "", which reads back as the default locale
        // alone.
        if (null != locales)
        {
        	// put the list of locales in a string separated by a specific delimiter
        	String localePreference = "";
        	for (Iterator iterator = locales.iterator(); iterator.hasNext();)
        	{
        		Locale locale = (Locale)iterator.next();
        		// Locale.toString produces the same "_"-separated form that getLocaleByID parses.
        		localePreference += locale.toString();
        		if (iterator.hasNext())
        		{
        			localePreference += LOCALE_DELIMITER;
        		}
        	}
            
            // set the preference
            BeehiveOptions.setValue("com.dralelor.studio.options.locale.enabled", localePreference);
            // Preferences are persisted as soon as the list is stored.
            BeehivePlugin.getInstance().savePluginPreferences();
            
            // invalidate configured locales
            LocalizedStringPreferences.configuredLocales = null;
        }
    }
    
    /**
     * Adds a default locale change listener.
     * 
     * @param listener the listener.
     */
    public static void addDefaultLocaleChangeListener(IDefaultLocaleChangeListener listener)
    {
        LocalizedStringPreferences.defaultLocaleChangeListeners.add(listener);
    }
    
    /**
     * Removes a default locale change listener.
     * 
     * @param listener the listener.
     */
    public static void removeDefaultLocaleChangeListener(IDefaultLocaleChangeListener listener)
    {
        LocalizedStringPreferences.defaultLocaleChangeListeners.remove(listener);
    }
}
