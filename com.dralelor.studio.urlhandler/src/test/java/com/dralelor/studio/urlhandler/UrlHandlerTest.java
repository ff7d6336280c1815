/*
 * Tests the local HTTP handler that browser links call: one test links to a script file and
 * expects a GIF reply and an editor on that file, the other links to a template of a cartridge
 * that does not exist and expects a dialog titled "Open Template". The project and script are
 * created once for both tests and deleted after both, with all editors closed first. Since the
 * handler's effect shows in the UI later, each test polls the display thread for up to about 10
 * seconds.
 */
package com.dralelor.studio.urlhandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Opening an element of the workspace from a browser link to the local URL handler.
 */
class UrlHandlerTest
{
	private static IProject cartridge;
	private static IFile script;

	@BeforeAll
	static void setUp() throws Exception
	{
		cartridge = ResourcesPlugin.getWorkspace().getRoot().getProject("urlhandler_app");
		cartridge.create(null);
		cartridge.open(null);
		IProjectDescription description = cartridge.getDescription();
		description.setNatureIds(new String[] { "com.dralelor.studio.core.beehiveNature" });
		cartridge.setDescription(description, null);
		cartridge.getFolder("cartridge").create(true, true, null);
		cartridge.getFolder("cartridge/scripts").create(true, true, null);
		script = cartridge.getFile("cartridge/scripts/linked.js");
		script.create(new ByteArrayInputStream("var linked = true;\n".getBytes(StandardCharsets.UTF_8)), true, null);
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		// Workbench calls must run on the display thread; editors are closed without saving.
		Display.getDefault().syncExec(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
		cartridge.delete(true, null);
	}

	@Test
	void browserLinkOpensTheElementInTheStudio() throws Exception
	{
		int port = UrlhandlerPlugin.getResourceInt("httphandler.port");
		URL url = new URL("http://localhost:" + port + "/target=" + script.getFullPath().toString());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream())
		{
			byte[] gif = in.readAllBytes();
			// GIF data starts with the ASCII bytes GIF, so the reply is checked to be an image.
			assertEquals("GIF", new String(gif, 0, 3, StandardCharsets.US_ASCII));
		}

		// A one-element array because the lambda can capture only effectively final locals; the
		// lambda stores the opened file in it.
		IFile[] opened = new IFile[1];
		for (int i = 0; i < 100 && opened[0] == null; i++)
		{
			Thread.sleep(100);
			// The active editor can only be read on the display thread; syncExec runs the check
			// there and waits for it.
			Display.getDefault().syncExec(() -> {
				IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
				if (editor != null && editor.getEditorInput() instanceof IFileEditorInput)
					opened[0] = ((IFileEditorInput) editor.getEditorInput()).getFile();
			});
		}
		// On failure the message names the file that was open instead, or null if no file editor
		// was active.
		assertTrue(script.equals(opened[0]), "editor not opened: " + opened[0]);
	}

	@Test
	void linkToATemplateOfAMissingCartridgeTellsTheUser() throws Exception
	{
		int port = UrlhandlerPlugin.getResourceInt("httphandler.port");
		// The handler still answers 200 here; the missing cartridge is reported only through the
		// dialog awaited below.
		URL url = new URL("http://localhost:" + port + "/target=/c/no_such_cartridge/t/default/home");
		assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());

		Shell[] shown = new Shell[1];
		for (int i = 0; i < 100 && shown[0] == null; i++)
		{
			Thread.sleep(100);
			Display.getDefault().syncExec(() -> {
				for (Shell shell : Display.getDefault().getShells())
					if ("Open Template".equals(shell.getText()))
						shown[0] = shell;
			});
		}
		assertNotNull(shown[0], "no message on the missing cartridge");
		// Closed so the message does not stay open into later tests.
		Display.getDefault().syncExec(() -> shown[0].close());
	}
}
