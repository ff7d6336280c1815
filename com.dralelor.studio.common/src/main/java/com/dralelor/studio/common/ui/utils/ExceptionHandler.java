package com.dralelor.studio.common.ui.utils;

import com.dralelor.studio.common.tools.PluginLogger;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Reports an exception to the user: it is logged with the given plug-in logger (if any) and shown
 * in an error dialog. An InvocationTargetException is reported by the exception it wraps.
 */
public class ExceptionHandler
{
	private ExceptionHandler()
	{
	}

	/**
	 * @param shell the dialog's parent, or null for the active shell
	 * @param logger the logger to log with, or null not to log
	 */
	public static void handle(Throwable exception, final Shell shell, final String title, final String message, PluginLogger logger)
	{
		final Throwable reason = exception instanceof InvocationTargetException
				&& ((InvocationTargetException) exception).getTargetException() != null
				? ((InvocationTargetException) exception).getTargetException() : exception;
		if (logger != null)
		{
			logger.log(message, reason);
		}
		Runnable dialog = new Runnable()
		{
			public void run()
			{
				Shell parent = shell != null ? shell : Display.getDefault().getActiveShell();
				if (reason instanceof CoreException)
				{
					ErrorDialog.openError(parent, title, message, ((CoreException) reason).getStatus());
				}
				else
				{
					MessageDialog.openError(parent, title, reason.getMessage() != null ? message + "\n\n" + reason.getMessage() : message); //$NON-NLS-1$
				}
			}
		};
		// The dialog needs the display thread; from other threads (resource listeners, jobs) it is
		// shown there later, so that the caller does not wait for the user.
		if (Display.getCurrent() != null)
		{
			dialog.run();
		}
		else
		{
			Display.getDefault().asyncExec(dialog);
		}
	}
}
