/*
 * Validates pipelet property keys and returns the first error message, or null when every check
 * passes. The pipelet overload checks the properties in order and stops at the first failure.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

public class PipeletPropertiesValidator
{
	public static String validate(CartridgePipelet pipelet)
	{
		BeehiveElement[] properties = pipelet.getPipeletProperties();
		
		for (int i = 0; i < properties.length; i++)
		{
			String status = validate((CartridgePipeletProperty)properties[i]);
			if(null != status)
			{
				return status;
			}
		}
		return null;
	}
	
	public static String validate(CartridgePipeletProperty property)
	{
		// The checks run in a fixed order and the first failure wins. For example, " foo" fails
		// the space check with "Property foo should not start or end with spaces."
		if( property.getKey().trim().length() == 0 )
		{
			return "Please enter a key.";
		}
		if( property.getKey().length() != property.getKey().trim().length() )
		{
			return "Property "+property.getKey().trim()+" should not start or end with spaces.";
		}
		// Only dictionary properties are checked for colons.
		if( property.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY) && property.getKey().indexOf(":") > -1  )
		{
			return "Property "+property.getKey().trim()+" should not contain colons.";
		}
		if( property.getKey().indexOf('-') > -1  )
		{
			return "Property "+property.getKey().trim()+" must not contain minus characters.";
		}
		
		BeehiveElement[] properties = null;
		// Uniqueness is checked within one group: the config properties, the dictionary
		// properties, or else the session properties.
		if( property.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_CONFIG) )
		{
			properties = property.getPipelet().getConfigProperties();
		}
		else if( property.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY) )
		{
			properties = property.getPipelet().getDictionaryProperties();
		}
		else
		{
			properties = property.getPipelet().getSessionProperties();
		}
		
		for( int index = 0; index < properties.length; index++ )
		{
			CartridgePipeletProperty currentProperty = (CartridgePipeletProperty)properties[index];
			// The property skips itself by identity. Keys are compared with equals, so within one
			// group "Foo" and "Foo" fail as not unique, while "Foo" and "foo" pass.
			if( property == currentProperty )
			{
				continue;
			}
			
			if( currentProperty.getKey().equals(property.getKey()) )
			{
				return "Property "+property.getKey().trim()+" is not unique.";
			}
		}
		return null;
	}
}
