package com.dralelor.studio.common.ui.dialogfields;

import org.eclipse.swt.events.KeyEvent;

/**
 * A tree list adapter that ignores every event and shows a flat list; subclasses override the
 * methods they need. An element has children when getChildren gives it some.
 */
public class TreeListAdapter implements ITreeListAdapter
{
	public void customButtonPressed(TreeListDialogField field, int index)
	{
	}

	public void selectionChanged(TreeListDialogField field)
	{
	}

	public void doubleClicked(TreeListDialogField field)
	{
	}

	public void keyPressed(TreeListDialogField field, KeyEvent event)
	{
	}

	public Object[] getChildren(TreeListDialogField field, Object element)
	{
		return new Object[0];
	}

	public Object getParent(TreeListDialogField field, Object element)
	{
		return null;
	}

	public boolean hasChildren(TreeListDialogField field, Object element)
	{
		Object[] children = getChildren(field, element);
		return children != null && children.length > 0;
	}
}
