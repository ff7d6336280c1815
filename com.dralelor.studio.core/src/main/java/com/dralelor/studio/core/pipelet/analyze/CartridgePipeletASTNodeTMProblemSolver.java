/*
 * Fixes a type mismatch by letting the user pick a class or interface from the hierarchy of the
 * declared property class. The chosen fully qualified name is written into the already declared
 * property, and its descriptor is saved. canRun requires the parent checks to pass and a declared
 * property to exist. getAlreadyDeclaredProperty and getPropertyClassName come from the superclass.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.SelectionDialog;

public class CartridgePipeletASTNodeTMProblemSolver extends CartridgePipeletASTNodeNotDAProblemSolver {

	public void solveProblem() throws CoreException {
		CartridgePipeletProperty declaredProperty = getAlreadyDeclaredProperty();

		// searching the declared type hierarchy
		IRunnableContext progressMonitor = new ProgressMonitorDialog(BeehivePlugin.getActiveWorkbenchShell());
		// The class is looked up in the declared property's Java project, and the dialog is
		// limited to that type's hierarchy.
		IType typeToSearch = declaredProperty.getJavaProject().findType(getPropertyClassName());
		IJavaSearchScope searchScope = SearchEngine.createHierarchyScope(typeToSearch);

		// The property class name is the initial filter text, and false allows only a single
		// selection.
		SelectionDialog dialog = JavaUI.createTypeDialog(BeehivePlugin.getActiveWorkbenchShell(), progressMonitor,
				searchScope, IJavaElementSearchConstants.CONSIDER_CLASSES_AND_INTERFACES, false, getPropertyClassName());
		dialog.setTitle("Search Java Type");
		StringBuffer message = new StringBuffer("Select Type for pipelet property ");
		message.append(declaredProperty.getIdentifyingName());
		dialog.setMessage(message.toString());
		dialog.open();

		// Cancelling leaves the property unchanged; of the selection, only the first element is
		// used.
		if ((dialog.getReturnCode() == Window.OK)) {
			IType type = null;
			Object[] result = dialog.getResult();
			if ((result != null) && (result.length > 0)) {
				type = (IType) result[0];
			}

			// set property type
			declaredProperty.setPropertyClass(type.getFullyQualifiedName());
			// Saving the describable base element writes the new property class to the descriptor.
			declaredProperty.getDescribableBaseElement().save();

		}

	}

	public String[] getOptionMessages() {
		return new String[] { "Choose from available type."};
	}

	public boolean canRun() {
		if (!super.canRun()) {
			return false;
		}
		if (getAlreadyDeclaredProperty() == null) {
			return false;
		}
		return true;
	}
}
