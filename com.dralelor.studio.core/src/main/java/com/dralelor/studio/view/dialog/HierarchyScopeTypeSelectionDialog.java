package com.dralelor.studio.view.dialog;

import org.eclipse.jdt.internal.ui.util.BusyIndicatorRunnableContext;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Wraps the JDT type selection dialog so it offers only a base type and its subtypes. The inner
 * dialog is built in the constructor and stays null if that work is cancelled.
 */
@SuppressWarnings({"restriction", "deprecation"})
public class HierarchyScopeTypeSelectionDialog {

	/**
	 * Instance of standard Eclipse Type Selection dialog. 
	 */
	protected SelectionDialog selectionDialog = null;
	
	/**
	 * The parent shell of this selection dialog.
	 */
	private Shell shell;
	
	/**
	 * The types offered by the selection dialog: the base type and all its subtypes.
	 */
	protected List shownElements = new ArrayList();
	
	/**
	 * Constructs a type selection dialog limited to the given base type and
	 * all of its subtypes within the given project.
	 * 
	 * @param parent		{@link Shell} parent of the dialog.
	 * @param context		{@link IRunnableContext} application's runnable context.
	 * @param javaProject	{@link IJavaProject} project in which the type hierarchy is computed.
	 * @param baseType		{@link IType} root type of the hierarchy to be shown.
	 * @throws InvocationTargetException in case the final selection dialog could not be created.
	 */
	public HierarchyScopeTypeSelectionDialog(
									final Shell parent,
									IRunnableContext context,
									final IJavaProject javaProject, 
									final IType baseType) throws InvocationTargetException {
		this.shell = parent;
		
		try {
			// Runs forked and cancelable. If the user cancels, the InterruptedException is
			// swallowed and selectionDialog stays null, which open() reports as an empty
			// selection.
			context.run(true, true, new IRunnableWithProgress() {
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					IType rootType = baseType;
					try {
						ITypeHierarchy typeHierarchy = rootType.newTypeHierarchy(javaProject, monitor);
						
						// getAllSubtypes does not include the root, so the root is added
						// separately. The search scope is the root plus every subtype.
						IType[] childTypes = typeHierarchy.getAllSubtypes(rootType);
						shownElements.addAll( Arrays.asList(childTypes) );
						shownElements.add(rootType);
						
						selectionDialog = JavaUI.createTypeDialog(
							parent, new BusyIndicatorRunnableContext(),				
							SearchEngine.createJavaSearchScope(
								(IType[])shownElements.toArray(new IType[] {})),
								6,
							false);
					}
					catch (JavaModelException e) {
						// Wrapped so that context.run rethrows it to the caller of the
						// constructor.
						throw new InvocationTargetException(e);
					}
				}
			}
			);
		} catch (InterruptedException e) { }
	}

	public boolean close() {
		return selectionDialog.close();
	}

	public Button getOkButton() {
		return selectionDialog.getOkButton();
	}

	/**
	 * Returns the result of the underlying selection dialog.
	 */
	public Object[] getResult() {
		return selectionDialog.getResult();
	}

	public int getReturnCode() {
		// A missing inner dialog counts as cancelled.
		return selectionDialog!=null ? selectionDialog.getReturnCode() : Dialog.CANCEL;
	}

	public Shell getShell() {
		return shell;
	}

	public int open() {
		if (selectionDialog!=null) {
			// Blocks until the dialog closes, so the return value is the user's choice.
			selectionDialog.setBlockOnOpen(true);
			return selectionDialog.open();
		} else {
			// Shown when no inner dialog was created. The call then returns CANCEL, just as if the
			// user had cancelled.
			MessageDialog _dialog = new MessageDialog(
				shell, "Empty Selection", 
				null, "No elements to be shown have been found.", 
				MessageDialog.WARNING, new String[] {"OK"}, 0);
			
			_dialog.open();
			return Dialog.CANCEL;
		}
	}

	public void setInitialElementSelections(List elements) {
		if (selectionDialog!=null) {
			selectionDialog.setInitialElementSelections(elements);
		}
	}

	public void setInitialSelections(Object[] selections) {
		selectionDialog.setInitialSelections(selections);
	}

	public void setMessage(String message) {
		if (selectionDialog!=null) {
			selectionDialog.setMessage(message);
		}
	}

	public void setTitle(String title) {
		if (selectionDialog!=null) {
			selectionDialog.setTitle(title);
		}
	}
		
}
