/*
 * Holds the keys of the common describable properties and a shared helper that turns such keys
 * into display labels.
 */
package com.dralelor.studio.core.common;

import java.util.HashMap;
import java.util.Map;

public interface ILocalizedStringConstants {

	public static final String DESCRIBABLE_DISPLAY_NAME = "DisplayName"; //$NON-NLS-1$
	public static final String DESCRIBABLE_DESCRIPTION = "Description"; //$NON-NLS-1$
	public static final String DESCRIBABLE_GROUP = "Group"; //$NON-NLS-1$
	public static final String DESCRIBABLE_CUSTOM_NAME = "CustomName"; //$NON-NLS-1$
	
	public static final DisplayHelper DISPLAY_HELPER = new DisplayHelper();

	/**
	 * All label lookups go through the one static map, so a name added through any instance,
	 * including DISPLAY_HELPER, is seen by every other instance.
	 */
	public static class DisplayHelper implements ILocalizedStringConstants{
		
		public static Map defaultPropertyNames = new HashMap();
		
		
		static{
			defaultPropertyNames.put(DESCRIBABLE_DISPLAY_NAME, Messages.getMessageHandler().getString("ILocalizedStringConstants.displayName"));
			defaultPropertyNames.put(DESCRIBABLE_GROUP, Messages.getMessageHandler().getString("ILocalizedStringConstants.group"));
			defaultPropertyNames.put(DESCRIBABLE_DESCRIPTION, Messages.getMessageHandler().getString("ILocalizedStringConstants.description"));
			defaultPropertyNames.put(DESCRIBABLE_CUSTOM_NAME, Messages.getMessageHandler().getString("ILocalizedStringConstants.customName"));
		}
		
		/**
		 * Returns the registered label, or the key itself when none is registered: "Group" gives
		 * the localized group label, while "Foo" gives back "Foo"; a key that is mapped to null
		 * gives null.
		 */
		public String getPropertyDisplayName(String elementIdentifier){
			if(defaultPropertyNames.containsKey(elementIdentifier)){
				return (String) defaultPropertyNames.get(elementIdentifier);
			}
			else{
				return elementIdentifier;
			}
		}
		
		/**
		 * Adds a label or replaces an existing one, including the four defaults, for the whole
		 * process.
		 */
		public void addPropertyDisplayName(String elementIdentifier, String displayName){
			defaultPropertyNames.put(elementIdentifier, displayName);
		}
	};
	
}
