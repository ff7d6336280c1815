/*
 * Shows failures to the user and logs them. The static handle methods route to one instance, which
 * sends CoreExceptions, also when wrapped in an InvocationTargetException, to an error dialog
 * built from their status, and sends other throwables to a message dialog. getActualReason digs
 * through wrappers for the first throwable that carries a message, and wizard pages show that
 * message as their error text instead of opening a dialog.
 */
package com.dralelor.studio.util;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;

import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 *         A helper class that flattens the stack trace and shows an error dialog.
 */
public class ExceptionHandler {


	// the singleton instance.
	private static ExceptionHandler fgInstance= new ExceptionHandler();

	private ExceptionHandler() {}

	/**
	 * Handles the given <code>Throwable</code> without context information.
	 */
	public static void handle(Throwable th, String title, String message) {
		// Because th is declared Throwable, this always calls perform(Throwable), which dispatches
		// CoreExceptions itself.
		fgInstance.perform(th, null, title, message);
	}

	/**
	 * Handles the given <code>Throwable</code>.
	 */
	public static void handle(Throwable th, Shell shell, String title, String message) {
		fgInstance.perform(th, getShell(shell), title, message);
	}

	/**
	 * Handles the given <code>Throwable</code>.
	 *
	 * If the supplied IWizardContainer's current page is a WizardPage
	 * use the messaging support provided by WizardPage, otherwise open
	 * an error dialog on the wizard containers shell.
	 */
	public static void handle(Throwable th, IWizardContainer container, String title, String message) {
		// A WizardPage shows the error inline and logs only the reason; other pages fall back to a
		// dialog on the container's shell.
		IWizardPage page = container.getCurrentPage();

		if (page instanceof WizardPage) {
			((WizardPage) page).setErrorMessage(message + ": " + getActualReason(th));
			BeehivePlugin.getLogger().log(getActualReason(th));
		}
		else {
			// use the default mechanism
			handle(th, container.getShell(), title, message);
		}
	}

	protected static Shell getShell(Shell shell) {
		if (shell == null) {
			// Without a shell, the active shell of the default display parents the dialog.
			return Display.getDefault().getActiveShell();
		}

		return shell;
	}

	protected void perform(CoreException th, Shell shell, String title, String message) {
		BeehivePlugin.log(th);

		IStatus status= th.getStatus();

		if (status != null) {
			ErrorDialog.openError(shell, title, message, status);
		}
		else {
			displayMessageDialog(th, th.getMessage(), shell, title, message);
		}
	}

	protected void perform(Throwable th, Shell shell, String title, String message) {
		Throwable cause = th;

		if (th instanceof InvocationTargetException) {
			// Only one level of InvocationTargetException is unwrapped before the CoreException
			// check.
			cause = ((InvocationTargetException) th).getCause();
		}

		if (cause instanceof CoreException) {
			perform((CoreException) cause, shell, title, message);
		}
		else {
			// The dialog shows the deepest message found, while the log gets the full throwable.
			Throwable reason = getActualReason(th);

			BeehivePlugin.log(th);

			displayMessageDialog(th, reason.getMessage(), shell, title, message);
		}
	}

	public static Throwable getActualReason(Throwable th) {
		int infSafetyNet= 0;

		Throwable reason= th;

		// A BeehiveCoreException returns the exception in its status at once, whether or not it
		// has a message.
		if (reason instanceof BeehiveCoreException) {
			return ((BeehiveCoreException) reason).getStatus().getException();
		}

		// Follows targets and causes until a throwable has a non-empty message.
		while (
				reason != null
				&&
				(reason.getMessage() == null || reason.getMessage().length() == 0)) {
			if (reason instanceof InvocationTargetException) {
				reason= ((InvocationTargetException) reason).getTargetException();
			}
			else if (reason instanceof BeehiveCoreException) {
				return ((BeehiveCoreException) reason).getStatus().getException();
			}
			else {
				reason= reason.getCause();
			}

			// The counter lets the loop take at most twelve steps: it breaks once the checked
			// value reaches 11, which stops chains that cycle.
			if (infSafetyNet++ > 10) {
				break;
			}
		}

		// When the chain runs out, the throwable passed in is returned.
		return reason != null ? reason : th;
	}

	protected void displayMessageDialog(Throwable exception, String exceptionMessage, Shell shell, String title, String message) {
		StringWriter writer= new StringWriter();

		// The caller's message comes first, separated by a blank line from the exception text.
		if (message != null) {
			writer.write(message);
			writer.write("\n\n");
		}

		writer.write(exceptionMessage);

		MessageDialog.openError(shell, title, writer.toString());
	}
}
