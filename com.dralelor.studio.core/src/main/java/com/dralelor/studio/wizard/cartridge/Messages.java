/*
 * Lazily builds one shared MessageHandler over this package's messages bundle.
 */
package com.dralelor.studio.wizard.cartridge;

import com.dralelor.studio.common.tools.MessageHandler;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static MessageHandler messageHandler;
	
	
	private Messages()
	{
	}
	
	
	public static MessageHandler getMessageHandler()
	{
		if( messageHandler == null )
		{
			ResourceBundle bundle = null;
			
			try
			{
				// A missing bundle is swallowed and the handler gets a null bundle; the result is
				// cached either way.
				bundle = ResourceBundle.getBundle( Messages.class.getPackage().getName() + ".messages" );
			}
			catch( MissingResourceException ex )
			{
			}
			
			messageHandler = new MessageHandler( bundle );
		}
		
		return messageHandler;
	}


}
