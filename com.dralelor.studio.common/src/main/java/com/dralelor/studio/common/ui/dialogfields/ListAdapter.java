package com.dralelor.studio.common.ui.dialogfields;

/**
 * A list adapter that ignores every event; subclasses override the ones they need.
 */
public class ListAdapter implements IListAdapter
{
	public void customButtonPressed(ListDialogField field, int index)
	{
	}

	public void selectionChanged(ListDialogField field)
	{
	}

	public void doubleClicked(ListDialogField field)
	{
	}
}
