package com.dralelor.studio.core;

import org.eclipse.core.runtime.Preferences;

/**
 * Abstract base implementation for a {@link Preferences.IPropertyChangeListener} that can be registered on the
 * {@link Preferences} to be notified about changes on an option
 */
public abstract class BeehiveOptionsListener implements Preferences.IPropertyChangeListener
{

	/**
	 * Final, so every subclass gets the event unpacked the same way. Note that optionChanged takes
	 * the new value before the old one.
	 */
	@Override
	public final void propertyChange(Preferences.PropertyChangeEvent event)
	{
		optionChanged(event.getProperty(), event.getNewValue(), event.getOldValue());
	}

	/**
	 * Implement this method to get notified about a change of an option
	 * 
	 * @param name name of the option
	 * @param newValue the new value of the option
	 * @param oldValue the old value of the option
	 */
	protected abstract void optionChanged(String name, Object newValue, Object oldValue);

}
