package com.dralelor.studio.common;

import java.beans.PropertyChangeSupport;
import java.util.Properties;

/**
 * A set of named string properties that tells listeners of every change.
 */
public interface IPropertyProvider
{
	public String getProperty(String key);

	/**
	 * Sets the property and fires a property change event (key, old value, new value).
	 */
	public void setProperty(String key, String value);

	public String[] getPropertyKeys();

	public PropertyChangeSupport getPropertyChangeSupport();

	/**
	 * A property provider over java.util.Properties, which it reads and changes in place. A null
	 * value removes the property.
	 */
	public static class PropertiesPropertyProvider implements IPropertyProvider
	{
		private final Properties properties;
		private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

		public PropertiesPropertyProvider(Properties properties)
		{
			this.properties = properties;
		}

		public String getProperty(String key)
		{
			return properties.getProperty(key);
		}

		public void setProperty(String key, String value)
		{
			String oldValue = properties.getProperty(key);
			if (value == null)
			{
				properties.remove(key);
			}
			else
			{
				properties.setProperty(key, value);
			}
			propertyChangeSupport.firePropertyChange(key, oldValue, value);
		}

		public String[] getPropertyKeys()
		{
			return properties.stringPropertyNames().toArray(new String[0]);
		}

		public PropertyChangeSupport getPropertyChangeSupport()
		{
			return propertyChangeSupport;
		}
	}
}
