/*
 * Opens a URL through the workbench help system, or, when there is none, posts an information
 * dialog to the UI thread saying that help support could not be started.
 */
package com.dralelor.studio.util;

import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class BrowserTools {

	private BrowserTools() {}

	public static void open(final URL url, final Shell shell, final String dialogTitle) {
		if (PlatformUI.getWorkbench().getHelpSystem() != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(url.toExternalForm());
		}
		else {
			Display.getDefault().asyncExec(
					new Runnable() {
						public void run() {
							MessageDialog.openInformation(
									shell,
									dialogTitle,
									"Could not initialize help support.");
						}
					}
			);
		}
	}
}
