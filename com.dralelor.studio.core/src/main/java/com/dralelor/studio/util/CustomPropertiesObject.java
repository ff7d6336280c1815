/*
 * Gives subclasses a string-keyed bag of arbitrary values; getCustomPropertiesMap returns the
 * backing map itself, so edits made through it change the stored properties.
 */
package com.dralelor.studio.util;

import java.util.HashMap;
import java.util.Map;

public abstract class CustomPropertiesObject {

	private HashMap customProperties = new HashMap();

	public void setCustomProperty(String key, Object value) {
		customProperties.put(key, value);
	}

	public Object getCustomProperty(String key) {
		return customProperties.get(key);
	}

	public void removeCustomProperty(String key) {
		customProperties.remove(key);
	}

	public Map getCustomPropertiesMap() {
		return customProperties;
	}
}
