package com.dralelor.studio.common.ui.dialogfields;

import org.eclipse.swt.events.KeyEvent;

/**
 * Told of the events of a {@link ListDialogField}. The list is flat, so the tree methods have
 * leaf defaults.
 */
public interface IListAdapter
{
	/**
	 * A button that the field does not handle itself was pressed.
	 */
	public void customButtonPressed(ListDialogField field, int index);

	public void selectionChanged(ListDialogField field);

	public void doubleClicked(ListDialogField field);

	public default void keyPressed(ListDialogField field, KeyEvent event)
	{
	}

	public default Object[] getChildren(ListDialogField field, Object element)
	{
		return new Object[0];
	}

	public default Object getParent(ListDialogField field, Object element)
	{
		return null;
	}

	public default boolean hasChildren(ListDialogField field, Object element)
	{
		return false;
	}
}
