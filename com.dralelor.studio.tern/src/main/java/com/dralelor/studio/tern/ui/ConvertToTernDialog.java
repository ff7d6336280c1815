/*
 * Yes/No/Cancel question dialog with an "always" toggle that lists, in a small scrolling table,
 * the projects about to receive a Tern configuration. The caller opens it, then reads the returned
 * button ID and getToggleState to decide what to save or convert. The dialog itself only displays
 * the list it was given.
 */
package com.dralelor.studio.tern.ui;

import com.dralelor.studio.tern.TernPlugin;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ConvertToTernDialog extends MessageDialogWithToggle
{
	private TableViewer resourceTable;
	protected List<IProject> projects;

	private static final String CONVERT_TITLE = "convert.title";
	private static final String CONVERT_MESSAGE = "convert.message";
	private static final String CONVERT_ALWAYS = "convert.always";
	
	public ConvertToTernDialog(Shell parentShell, List<IProject> projects)
	{
		// The buttons are laid out No, Cancel, Yes, and default index 2 makes Yes the default; the
		// toggle starts unchecked. MessageDialogWithToggle maps these standard labels to the
		// matching IDialogConstants IDs, which the caller compares against.
		super(parentShell,TernPlugin.getResourceString(CONVERT_TITLE),
				parentShell.getDisplay().getSystemImage(SWT.ICON_QUESTION),
				TernPlugin.getResourceString(CONVERT_MESSAGE), 
				MessageDialog.QUESTION, new String[] { IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL, IDialogConstants.YES_LABEL }, 2,
				TernPlugin.getResourceString(CONVERT_ALWAYS), false);

		this.projects = projects;
	}

	/**
	 * MessageDialog calls this while it builds the dialog, so projects must already be set, which
	 * the constructor ensures.
	 */
	protected Control createCustomArea(Composite parent) 
	{
		Group dialogArea = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		dialogArea.setLayout(layout);
		dialogArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		resourceTable = new TableViewer(dialogArea, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		resourceTable.setContentProvider(new IStructuredContentProvider()
		{
			public Object[] getElements(Object element)
			{
				// The input object is ignored and rows always come from the projects field, so
				// setInput below only triggers the first fill.
				return projects.toArray();
			}

			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {}
			public void dispose()           {}
		});
		
        // WorkbenchLabelProvider shows each project's workbench name and icon.
        resourceTable.setLabelProvider(new WorkbenchLabelProvider());
		resourceTable.setInput(projects);

		Control tableControl = resourceTable.getControl(); 
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// The table is sized to about 20 characters wide and 5 rows high, and longer lists scroll.
		layoutData.widthHint = convertWidthInCharsToPixels(20);
		layoutData.heightHint = convertHeightInCharsToPixels(5);
		tableControl.setLayoutData(layoutData);

		return tableControl;

	}
}
