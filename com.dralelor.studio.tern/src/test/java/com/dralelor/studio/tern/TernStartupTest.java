/*
 * Tests that running the Tern startup hook on a cartridge project without a .tern-project file
 * creates one when the conversion option is "always" and leaves the project alone when it is
 * "never". Each test creates the project, then sets the option, then calls earlyStartup, and polls
 * for the file because it may appear only later. tearDown puts the option back and deletes the
 * project.
 */
package com.dralelor.studio.tern;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.core.BeehiveOptions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Tern setup run at startup: cartridge projects without a .tern-project get one as the Tern
 * preference says.
 */
class TernStartupTest
{
	private static final String OPTION = "com.dralelor.studio.options.convert.to.tern";

	private IProject cartridge;
	private String oldOption;

	private void createCartridge(String name) throws Exception
	{
		// Saved before the test changes the option, so tearDown can restore it.
		oldOption = BeehiveOptions.getString(OPTION);
		cartridge = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		cartridge.create(null);
		cartridge.open(null);
		IProjectDescription description = cartridge.getDescription();
		description.setNatureIds(new String[] { "com.dralelor.studio.core.beehiveNature" });
		cartridge.setDescription(description, null);
	}

	@AfterEach
	void tearDown() throws Exception
	{
		// When no value was set before, "prompt" is written.
		BeehiveOptions.setValue(OPTION, oldOption == null ? "prompt" : oldOption);
		cartridge.delete(true, null);
	}

	/**
	 * Checks every 100 ms up to the given count and then once more; 100 means about 10 seconds, 30
	 * about 3. It returns as soon as the file exists.
	 */
	private boolean waitForTernProject(int tenthsOfSeconds) throws Exception
	{
		for (int i = 0; i < tenthsOfSeconds && !cartridge.getFile(".tern-project").exists(); i++)
		{
			Thread.sleep(100);
		}
		return cartridge.getFile(".tern-project").exists();
	}

	@Test
	void newCartridgeGetsTernProjectWhenAlwaysIsSet() throws Exception
	{
		createCartridge("tern_always");
		BeehiveOptions.setValue(OPTION, "always");

		new Startup().earlyStartup();

		assertTrue(waitForTernProject(100));
	}

	@Test
	void cartridgeIsLeftAloneWhenNeverIsSet() throws Exception
	{
		createCartridge("tern_never");
		BeehiveOptions.setValue(OPTION, "never");

		new Startup().earlyStartup();

		// The absence of the file can only be shown by waiting out the whole 3 seconds.
		assertFalse(waitForTernProject(30));
	}
}
