package com.dralelor.studio.common.ui.dialogs;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lists modified elements and asks whether to save them; open() returns OK to save and CANCEL
 * not to. The elements are shown with their workbench adapter's label and image. Creating the
 * dialog makes no widgets, so it may happen outside the display thread; open() may not.
 */
public class ConfirmSaveModifiedElementsDialog extends ListDialog
{
	public ConfirmSaveModifiedElementsDialog(Shell parent, Object[] elements)
	{
		super(parent);
		setTitle("Save Modified Elements"); //$NON-NLS-1$
		setMessage("The following elements have been modified. Save the changes?"); //$NON-NLS-1$
		setContentProvider(new ArrayContentProvider());
		setLabelProvider(new WorkbenchLabelProvider());
		setInput(elements);
		setAddCancelButton(true);
	}
}
