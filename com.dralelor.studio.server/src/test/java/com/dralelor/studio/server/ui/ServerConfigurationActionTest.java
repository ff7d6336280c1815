/*
 * Checks the Update Server Configuration action. It fills the action's modal dialog from an
 * asyncExec runnable, then reads back the saved configuration. A second test checks that
 * ServerConfig equality takes the port into account. The project gets the server nature and a
 * saved configuration before the action runs, and finally deletes it.
 */
package com.dralelor.studio.server.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.server.ServerProjectNature;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.config.ServerConfig;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Changing the connection of a server project with its Update Server Configuration action: the
 * values entered in the dialog are saved in the project's server configuration.
 */
@Tag("ui")
class ServerConfigurationActionTest
{
	@Test
	void dialogValuesAreSavedInTheServerConfiguration() throws Exception
	{
		IProject server = ResourcesPlugin.getWorkspace().getRoot().getProject("configured_server");
		server.create(null);
		server.open(null);
		try
		{
			IProjectDescription description = server.getDescription();
			description.setNatureIds(new String[] { ServerProjectNature.NATURE_ID });
			server.setDescription(description, null);
			IServerConfig config = ConfigMgr.getDefault().createServerConfig();
			config.setHost("oldhost");
			config.setUserName("olduser");
			config.setTargetDir("version1");
			ConfigMgr.getDefault().saveServerConfig(server, config);

			// A one-element array lets the lambda set a flag that the test reads after run
			// returns.
			boolean[] filled = new boolean[1];
			// Queued before run, so it runs the next time the UI thread dispatches events, which
			// is expected to be inside the dialog's loop. If it finds no visible dialog it does
			// nothing, and the test fails on filled.
			Display.getDefault().asyncExec(() -> {
				Shell shell = null;
				for (Shell candidate : Display.getDefault().getShells())
				{
					if ("Update Server Configuration".equals(candidate.getText()) && candidate.isVisible())
						shell = candidate;
				}
				if (shell == null)
					return;
				try
				{
					textAfter(shell, "Host name:").setText("localhost");
					textAfter(shell, "User name:").setText("newuser");
					textAfter(shell, "Password:").setText("newpassword");
					// Pressing the default button confirms the dialog, and that confirmation is
					// what the action saves.
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					filled[0] = true;
				}
				finally
				{
					// If a field lookup throws, the dialog is closed so run can return and the
					// failure can be reported.
					if (!shell.isDisposed() && !filled[0])
						shell.close();
				}
			});
			ServerConfigurationAction action = new ServerConfigurationAction();
			action.setProject(server);
			// run returns only after the dialog closes; the project is set directly, so the action
			// needs no selection.
			action.run(null);

			assertTrue(filled[0], "dialog not found");
			IServerConfig saved = ConfigMgr.getDefault().getServerConfig(server);
			assertEquals("localhost", saved.getHost());
			assertEquals("newuser", saved.getUserName());
			assertEquals("newpassword", saved.getPassword());
			// The target directory was not in the dialog, so it must survive the save unchanged.
			assertEquals("version1", saved.getTargetDir());
		}
		finally
		{
			server.delete(true, null);
		}
	}

	@Test
	void aConfigurationWithAnotherPortIsAChange()
	{
		ServerConfig saved = new ServerConfig("server");
		saved.setHost("localhost");
		saved.setPort(443);
		ServerConfig edited = new ServerConfig("server");
		edited.setHost("localhost");
		edited.setPort(8443);
		// The two configurations have the same name and host and differ only in the port, and
		// equals must treat them as different.
		assertNotEquals(saved, edited);
	}

	private static Text textAfter(Composite parent, String labelText)
	{
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			// Unlike the wizard test's copy, the label text must match exactly, mnemonics
			// included.
			if (children[i] instanceof Label && labelText.equals(((Label) children[i]).getText()) && i + 1 < children.length
					&& children[i + 1] instanceof Text)
			{
				return (Text) children[i + 1];
			}
			if (children[i] instanceof Composite)
			{
				Text text = textAfter((Composite) children[i], labelText);
				if (text != null)
					return text;
			}
		}
		return null;
	}
}
