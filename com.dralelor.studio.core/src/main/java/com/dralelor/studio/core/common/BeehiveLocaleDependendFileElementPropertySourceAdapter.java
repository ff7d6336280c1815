package com.dralelor.studio.core.common;

import com.dralelor.studio.view.LocalizedStringPreferences;
import com.dralelor.studio.view.propertydescriptor.MapPropertyDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Properties for a locale.
 * 
 */
public class BeehiveLocaleDependendFileElementPropertySourceAdapter extends BeehivePropertySourceAdapter
{
	public static final String PROP_ID_LOCALE = "locale";
	
	/**
	 * Constructor.
	 * 
	 * @param _element
	 *            The element associate to this property source.
	 */
	public BeehiveLocaleDependendFileElementPropertySourceAdapter(BeehiveElement _element)
	{
		super(_element);
	}

	/**
	 * @see BeehivePropertySourceAdapter#getPropertyDescriptorList()
	 */
	protected List getPropertyDescriptorList()
	{
		List result = new ArrayList();
		// Sizes are the configured count + 1, so "default" can sit at index 0; three configured
		// locales give four slots.
		Map localeMap = new HashMap(LocalizedStringPreferences.getConfiguredLocales().length + 1);
		Locale[] initialLocales = LocalizedStringPreferences.getConfiguredLocales();
		Object[] initialLocaleStrings = new Object[LocalizedStringPreferences.getConfiguredLocales().length + 1];
		localeMap.put("default", "[Default]");
		initialLocaleStrings[0] = "default";
		/*
		 * Create the map for the edit widget.
		 */
		for (int i = 0; i < initialLocales.length; i++)	
		{
			String key = initialLocales[i].toString();
			localeMap.put(key, initialLocales[i].getDisplayName());
			initialLocaleStrings[i + 1] = key;
		}
		/*
		 * Add the current value to the list, if it is not specified in the preferences
		 */
		String currentValue = ((BeehiveLocaleDependendFileElement) this.getInput()).getLocale();
		// A current locale missing from the preferences is appended at the end, so the editor can
		// still show it; the array grows by one.
		if (!localeMap.containsKey(currentValue))
		{
			// A value such as "de_DE" is shown with its language and country.
			localeMap.put(currentValue, LocalizedStringPreferences.getLocaleByID(currentValue).getDisplayName());
			Object[] tmp = new Object[initialLocaleStrings.length + 1];
			System.arraycopy(initialLocaleStrings, 0, tmp, 0, initialLocaleStrings.length);
			tmp[initialLocaleStrings.length] = currentValue;
			initialLocaleStrings = tmp;
		}
		result.add(new MapPropertyDescriptor(PROP_ID_LOCALE, "Language", "Properties", null, null, false, localeMap, initialLocaleStrings, "The locale."));
		this.fillPropertyDescriptorsForResource(result);
		return result;
	}
	
	/**
	 * @see BeehivePropertySourceAdapter#doGetPropertyValue(Object)
	 */
	protected Object doGetPropertyValue(Object _id) throws CoreException
	{
		if(PROP_ID_LOCALE.equals(_id))
		{
			return ((BeehiveLocaleDependendFileElement)this.getInput()).getLocale();
		}
		else
		{
			return super.doGetPropertyValue(_id);
		}
	}

	/**
	 * @see BeehivePropertySourceAdapter#doSetPropertyValue(Object, Object)
	 */
	protected void doSetPropertyValue(Object _id, Object _value) throws Exception
	{
		// Every property, the locale included, is passed on to the superclass.
		super.doSetPropertyValue(_id, _value);
	}
}
