package com.dralelor.studio.common.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * Message lookup and formatting as the plug-ins' Messages classes use them, including their
 * fallback when a key or the whole bundle is missing.
 */
class MessageHandlerTest
{
	private static MessageHandler handler() throws IOException
	{
		return new MessageHandler(new PropertyResourceBundle(new StringReader(
				"CartridgeProjectCreationWizard.title=New Cartridge\n" //$NON-NLS-1$
				+ "CartridgeProjectCreationWizard.subtask=Creating cartridge {0}\n" //$NON-NLS-1$
				+ "AbstractCartridgeWizard.error=Error in {0}: {1}\n"))); //$NON-NLS-1$
	}

	@Test
	void looksUpAndFormatsMessages() throws IOException
	{
		MessageHandler messages = handler();
		assertEquals("New Cartridge", messages.getString("CartridgeProjectCreationWizard.title")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Creating cartridge app_core", messages.format("CartridgeProjectCreationWizard.subtask", "app_core")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("Error in app_core: disk full", messages.format("AbstractCartridgeWizard.error", "app_core", "disk full")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// an argument array, as VPMPlugin.getMessage passes it, fills the placeholders one by one
		assertEquals("Error in a: b", messages.format("AbstractCartridgeWizard.error", new Object[] { "a", "b" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("Creating cartridge /ws/app", messages.format("CartridgeProjectCreationWizard.subtask", new Path("/ws/app"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void missingKeyStandsForItsOwnText() throws IOException
	{
		MessageHandler messages = handler();
		assertEquals("Unknown.key", messages.getString("Unknown.key")); //$NON-NLS-1$ //$NON-NLS-2$
		// the cartridge tasks pass the text itself as the key
		assertEquals("No properties available for cartridge app_core", //$NON-NLS-1$
				messages.format("No properties available for cartridge {0}", "app_core")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void missingBundleGivesTheKeys()
	{
		MessageHandler messages = new MessageHandler(null);
		assertEquals("CartridgeProjectCreationWizard.title", messages.getString("CartridgeProjectCreationWizard.title")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Storefront Cartridge Wizard", messages.format("Storefront Cartridge Wizard")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
