/*
 * Fills in the New Server Project wizard through its widgets against a StandIn server. It checks
 * that Finish creates an open project with the server nature and a saved connection. The dialog
 * opens without blocking, so the test can type into fields that textAfter finds by their labels.
 * It then shows the staging page, which must have read version directories from the server before
 * Finish is allowed. Cleanup waits for the API download job that Finish starts, closes any child
 * shells, deletes the project and stops the StandIn.
 */
package com.dralelor.studio.server.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.server.ServerProjectNature;
import com.dralelor.studio.tests.StandIn;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Creating a server connection project with the New Server Project wizard against the Beehive
 * stand-in: host (with the stand-in's port), user, password and version directory.
 */
@Tag("ui")
class NewServerProjectWizardTest
{
	@Test
	void wizardCreatesServerProjectWithItsConnection() throws Exception
	{
		StandIn standIn = StandIn.start(0);
		NewServerProjectWizard wizard = new NewServerProjectWizard();
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Without this, open() would stay in the dialog's event loop and the test would never go
		// on.
		dialog.setBlockOnOpen(false);
		IProject project = null;
		try
		{
			dialog.open();
			// The search starts at the shell, so it covers the page area and every nested
			// composite.
			Composite area = (Composite) dialog.getShell();
			textAfter(area, "Project name:").setText("wizard_server");
			// The port is typed into the host field; the assertions below expect it to be saved
			// separately from the host 'localhost'.
			textAfter(area, "Host name:").setText("localhost:" + standIn.port);
			textAfter(area, "User name:").setText("tester");
			textAfter(area, "Password:").setText("secret");

			// The page is looked up by its name; showing it is what makes the wizard offer a
			// version directory.
			dialog.showPage(wizard.getPage("Code staging directory"));
			assertTrue(wizard.canFinish(), "version directories not read from the server");
			assertTrue(wizard.performFinish());

			project = wizard.getNewProject();
			assertTrue(project.isOpen());
			assertTrue(project.hasNature(ServerProjectNature.NATURE_ID));
			IServerConfig config = ConfigMgr.getDefault().getServerConfig(project);
			assertEquals("localhost", config.getHost());
			assertEquals(standIn.port, config.getPort());
			assertEquals("tester", config.getUserName());
			// No field was filled for this value, so version1 must come from the list read from
			// the server.
			assertEquals("version1", config.getTargetDir());
		}
		finally
		{
			dialog.close();
			// Finish starts the API download as a job; let it end and close what it reports
			Display display = Display.getDefault();
			long end = System.currentTimeMillis() + 60000;
			// Waits up to 60 seconds while a job named 'Digital API Download' is still known;
			// find(null) returns every job.
			while (System.currentTimeMillis() < end
					&& Arrays.stream(Job.getJobManager().find(null)).anyMatch(job -> "Digital API Download".equals(job.getName())))
			{
				if (!display.readAndDispatch())
					Thread.sleep(50);
			}
			// Twenty more dispatch rounds let UI work the job queued run, so its dialogs are open
			// before the loop below closes them.
			for (int i = 0; i < 20; i++)
			{
				if (!display.readAndDispatch())
					Thread.sleep(50);
			}
			for (Shell shell : display.getShells())
			{
				// Only child shells are closed; the workbench window has no parent shell and stays
				// open.
				if (shell.getParent() != null && !shell.isDisposed())
					shell.close();
			}
			// project stays null if a step before getNewProject fails, in which case nothing is
			// deleted.
			if (project != null)
				project.delete(true, null);
			standIn.stop();
		}
	}

	/**
	 * The text field following the label with the given text (mnemonics ignored).
	 */
	private static Text textAfter(Composite parent, String labelText)
	{
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			// Mnemonic ampersands are removed before comparing, and the Text must be the very next
			// sibling of the label.
			if (children[i] instanceof Label && labelText.equals(((Label) children[i]).getText().replace("&", "")) && i + 1 < children.length
					&& children[i + 1] instanceof Text)
			{
				return (Text) children[i + 1];
			}
			// Depth first: the first match in child order wins, and null means no such field.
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
