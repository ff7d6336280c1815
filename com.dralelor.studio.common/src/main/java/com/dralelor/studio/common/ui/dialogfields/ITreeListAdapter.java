package com.dralelor.studio.common.ui.dialogfields;

import org.eclipse.swt.events.KeyEvent;

/**
 * Told of the events of a {@link TreeListDialogField}, and gives the tree's structure below its
 * root elements.
 */
public interface ITreeListAdapter
{
	/**
	 * A button that the field does not handle itself was pressed.
	 */
	public void customButtonPressed(TreeListDialogField field, int index);

	public void selectionChanged(TreeListDialogField field);

	public void doubleClicked(TreeListDialogField field);

	public void keyPressed(TreeListDialogField field, KeyEvent event);

	public Object[] getChildren(TreeListDialogField field, Object element);

	public Object getParent(TreeListDialogField field, Object element);

	public boolean hasChildren(TreeListDialogField field, Object element);
}
