package com.dralelor.studio.core.common;

import com.dralelor.studio.common.tools.MessageHandler;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives one shared message handler backed by this package's "messages" resource bundle.
 */
public class Messages {

	private static MessageHandler messageHandler;
	
	public static MessageHandler getMessageHandler() {
		// Built on first use; when the bundle is missing, the exception is swallowed and the
		// handler is built with a null bundle.
		if (messageHandler==null) {
			ResourceBundle bundle=null;
			try {
				bundle = ResourceBundle.getBundle((Messages.class.getPackage().getName() + ".messages")); //$NON-NLS-1$
			} catch (MissingResourceException e) {
			}
			messageHandler=new MessageHandler(bundle);
		}
		return messageHandler;
	}
	
	private Messages() {
	}
}
