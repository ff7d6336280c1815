/*
 * Asks whether to delete a list of resources given by the caller, showing them in a scrolling
 * table above the OK and Cancel buttons. The list is kept by reference and read when the custom
 * area is built, and the table shows each entry with workbench labels and icons.
 */
package com.dralelor.studio.view.dialog;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class CommitResourceDeletionDialog extends MessageDialog {
  private static String TITLE = "Obsolete Resources";
  private static String MESSAGE =
      "The following files are no longer necessary and should be deleted. Please click OK to delete them, too.";
  private TableViewer resourceTable;
  protected List resourcesToDelete;

  public CommitResourceDeletionDialog(Shell parentShell, List resourcesToDelete) {
    // OK sits at index 0 and is the default button, and the index of the pressed button becomes
    // the dialog's return code.
    super(parentShell, TITLE, null, MESSAGE, MessageDialog.QUESTION, new String[] {
        IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
    this.resourcesToDelete = resourcesToDelete;
  }

  @Override
  protected Control createCustomArea(Composite composite) {
    resourceTable = new TableViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

    resourceTable.setContentProvider(new IStructuredContentProvider() {
      @Override
      public void dispose() {

      }

      @Override
      public Object[] getElements(Object arg0) {
        // Ignores the viewer input and returns the list's current contents, so the list must not
        // be null when the table is built.
        return resourcesToDelete.toArray();
      }

      @Override
      public void inputChanged(Viewer arg0, Object arg1, Object arg2) {

      }
    });

    resourceTable.setLabelProvider(new WorkbenchLabelProvider());

    resourceTable.setInput(this.resourcesToDelete);

    // Assign layout constraints to the table
    Control table = resourceTable.getControl();
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    // Asks for about 20 characters of width and 5 lines of height, converted from the dialog font.
    gd.widthHint = convertWidthInCharsToPixels(20);
    gd.heightHint = convertHeightInCharsToPixels(5);
    table.setLayoutData(gd);
    return table;
  }
}
