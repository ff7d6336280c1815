package com.dralelor.studio.common.ui.dialogfields;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.events.KeyEvent;

/**
 * A label, a tree of elements and a column of buttons. The root elements are those set on the
 * field; the adapter gives the elements below them and is told of selection, double clicks, key
 * presses and presses of the buttons.
 */
@SuppressWarnings("rawtypes")
public class TreeListDialogField extends org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField implements DialogField
{
	/**
	 * @param buttonLabels the labels of the buttons, null entries leaving a gap; null for no
	 *            buttons
	 */
	@SuppressWarnings("unchecked")
	public TreeListDialogField(final ITreeListAdapter adapter, String[] buttonLabels, ILabelProvider labelProvider)
	{
		super(new org.eclipse.jdt.internal.ui.wizards.dialogfields.ITreeListAdapter()
		{
			public void customButtonPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField field, int index)
			{
				adapter.customButtonPressed((TreeListDialogField) field, index);
			}

			public void selectionChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField field)
			{
				adapter.selectionChanged((TreeListDialogField) field);
			}

			public void doubleClicked(org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField field)
			{
				adapter.doubleClicked((TreeListDialogField) field);
			}

			public void keyPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField field, KeyEvent event)
			{
				adapter.keyPressed((TreeListDialogField) field, event);
			}

			public Object[] getChildren(org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField field, Object element)
			{
				return adapter.getChildren((TreeListDialogField) field, element);
			}

			public Object getParent(org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField field, Object element)
			{
				return adapter.getParent((TreeListDialogField) field, element);
			}

			public boolean hasChildren(org.eclipse.jdt.internal.ui.wizards.dialogfields.TreeListDialogField field, Object element)
			{
				return adapter.hasChildren((TreeListDialogField) field, element);
			}
		}, buttonLabels, labelProvider);
	}

	public void setDialogFieldListener(final IDialogFieldListener listener)
	{
		super.setDialogFieldListener(field -> listener.dialogFieldChanged((DialogField) field));
	}

	/**
	 * Sorts the tree; JDT's field takes the sorter's base type.
	 */
	public void setViewerSorter(ViewerSorter sorter)
	{
		setViewerComparator(sorter);
	}
}
