package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Problem solver for invalid pipelet property types.
 */
public class CartridgePipeletPropertyTypeProblemSolver extends CartridgePipeletDescriptorUnusedProblemSolver
{

	/**
	 * Open full search dialog.
	 * @throws CoreException
	 */
	@Override
	public void solveProblem() throws CoreException
	{
		CartridgePipeletProperty pipeletProperty = getPipeletProperty();
		// The type search covers only the Java project of the property.
		try
		{
			// define search scope based on pipeled java project
			IJavaSearchScope scope = SearchEngine.createJavaSearchScope( new IJavaElement[] { pipeletProperty
					.getJavaProject() } );

			// create select types dialog for classes and interfaces
			SelectionDialog dialog = JavaUI.createTypeDialog( BeehivePlugin.getActiveWorkbenchShell(),
					new ProgressMonitorDialog( BeehivePlugin.getActiveWorkbenchShell() ), scope, IJavaElementSearchConstants.CONSIDER_TYPES,
					false, null );

			dialog.setTitle( "Search Java Type" );
			dialog.setMessage( "Select Type for pipelet property " + pipeletProperty.getIdentifyingName() );
			// open() blocks until the dialog is closed. The return code then separates OK from
			// cancel.
			dialog.open();

			// retrieve java type from dialog and set as property type
			if ( dialog.getReturnCode() == Dialog.OK )
			{
				IType type = null;
				Object[] result = dialog.getResult();
				// Only the first selected type is used, since the dialog is created without
				// multiple selection.
				if ( result != null && result.length > 0 )
					type = (IType) result[0];

				// The fully qualified name is stored and the descriptor is then saved, so the
				// change persists.
				pipeletProperty.setPropertyClass( type.getFullyQualifiedName() );

				// save changes
				pipeletProperty.getDescribableBaseElement().save();
			}
		}
		catch ( JavaModelException e )
		{
			// Search failures are only logged. A CoreException thrown while saving still reaches
			// the caller.
			BeehivePlugin.log( e );
		}
	}

	/**
	 * Messages for selectable options.
	 */
	@Override
	public String[] getOptionMessages()
	{
		return new String[] { "Choose available type." };
	}

}
