/*
 * Lets the user choose the Java type of a new constant through a JDT type-selection dialog limited
 * to the pipelet cartridge's Java source folder. doSetValue accepts either an IType or a
 * CartridgePipeletProperty, derives the type from the property, and enables the dialog button only
 * for new constants; updateContents shows the chosen type's fully qualified name. A cancelled
 * dialog, an empty result or a JavaModelException fires a cancel and yields null. createButton has
 * to run before doSetValue receives a property, since doSetValue uses the stored button.
 */
package com.dralelor.studio.ui.celleditor;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * TypeCellEditor allows editing the type specification for a constant. It is
 * used in the part where new constants can be specified, in order to be bound
 * to a pipelet config property.
 */
public class PipeletPropertyValueConstantTypeCellEditor extends DialogCellEditor
{

	private CartridgePipelet pipelet;
	private Button button;

	public PipeletPropertyValueConstantTypeCellEditor(Composite parent, CartridgePipelet pipelet)
	{
		super(parent);
		this.pipelet = pipelet;
	}

	protected Object openDialogBox(Control cellEditorWindow)
	{
		CartridgeDescriptor desc = pipelet.getCartridge().getDescriptor();
		// The search scope built below holds only this one package fragment root, so types from
		// libraries or other projects are not offered.
		IFolder srcFolder = desc.getFolder(desc.getJavaSourceDirectory());

		IJavaElement[] packageFragmentRoots = new IJavaElement[1];
		packageFragmentRoots[0] = pipelet.getCartridge().getBeehiveProject().getJavaProject()
				.getPackageFragmentRoot(srcFolder);
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(packageFragmentRoots);
		IType type = null;
		try
		{
			ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(cellEditorWindow.getShell());
			// The current value, if any, is handed in as the initial filter by its fully qualified
			// name, with multiple selection off; the cast to IType holds because doSetValue only
			// ever stores an IType or null.
			SelectionDialog dialog = JavaUI.createTypeDialog(cellEditorWindow.getShell(), progressMonitorDialog,
					scope, IJavaElementSearchConstants.CONSIDER_TYPES, false, getValue() != null ? 
							((IType)getValue()).getFullyQualifiedName() : null);
			dialog.setTitle("Choose Type");
			dialog.setMessage("");
			int buttonID = dialog.open();
			// Any result other than OK cancels the edit and leaves the value unchanged.
			if (buttonID != Dialog.OK)
			{
				fireCancelEditor();
				return null;
			}
			else
			{
				Object[] res = dialog.getResult();
				if (res != null && res.length > 0)
				{
					type = (IType) res[0];
				}
			}

			// OK with nothing selected also cancels, and null is still returned.
			if (type == null)
			{
				fireCancelEditor();
			}

			return type;
		}
		catch (JavaModelException e)
		{
			BeehivePlugin.log(e);
			fireCancelEditor();
			return null;
		}
	}

	protected void doSetValue(Object value)
	{
		IType type = null;

		if (value instanceof IType)
		{
			type = (IType)value;
		}
		else if (value instanceof CartridgePipeletProperty)
		{
			CartridgePipeletProperty pp = (CartridgePipeletProperty)value;
			// A property without "fieldConstantList" describes a new constant, whose type is read
			// from "fieldNewConstantType"; for an existing constant the type is the declaring type
			// of "fieldConstant", or null when none is set.
			boolean isNew = pp.getProperty("fieldConstantList") == null;

			if (isNew)
			{
				type = (IType)pp.getProperty("fieldNewConstantType");
			}
			else
			{
				IField constF = (IField)pp.getProperty("fieldConstant");
				if (constF != null)
				{
					type = constF.getDeclaringType();
				}
			}

			// this cell editor is enabled for new constants only
			// otherwise the constant type is already selected in the select box editor
			button.setEnabled(isNew);
		}

		// The base class only ever receives an IType or null; input that is neither kind becomes
		// null.
		super.doSetValue(type);
	}

	protected Button createButton(Composite parent)
	{
		button = super.createButton(parent);
		button.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// Hands focus loss on the button to the editor's own focusLost, so leaving the
				// button is handled like leaving the cell.
				PipeletPropertyValueConstantTypeCellEditor.this.focusLost();
			}
		});
		return button;
	}

	protected void focusLost()
	{
		super.focusLost();
	}

	protected void updateContents(Object value)
	{
		// Nothing is drawn when there is no default label; a null value clears the label text.
		if (getDefaultLabel() != null)
		{
			if (value != null)
			{
				IType type = (IType)value;
				getDefaultLabel().setText(type.getFullyQualifiedName());
			}
			else
			{
				getDefaultLabel().setText("");
			}
		}
	}
}
