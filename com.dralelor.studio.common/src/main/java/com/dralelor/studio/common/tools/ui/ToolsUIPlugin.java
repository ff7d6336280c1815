package com.dralelor.studio.common.tools.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Workbench access for the tools.
 */
public class ToolsUIPlugin
{
	private ToolsUIPlugin()
	{
	}

	/**
	 * The shell of the active workbench window, or null outside the UI thread or without a
	 * window.
	 */
	public static Shell getActiveWorkbenchShell()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}
}
