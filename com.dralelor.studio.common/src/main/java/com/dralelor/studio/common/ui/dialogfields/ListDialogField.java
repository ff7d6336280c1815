package com.dralelor.studio.common.ui.dialogfields;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.events.KeyEvent;

/**
 * A label, a table of elements and a column of buttons; the adapter is told of selection, double
 * clicks, key presses and presses of the buttons.
 */
@SuppressWarnings("rawtypes")
public class ListDialogField extends org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField implements DialogField
{
	private final IListAdapter adapter;

	/**
	 * @param buttonLabels the labels of the buttons, null entries leaving a gap; null for no
	 *            buttons
	 */
	@SuppressWarnings("unchecked")
	public ListDialogField(final IListAdapter adapter, String[] buttonLabels, ILabelProvider labelProvider)
	{
		super(new org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter()
		{
			public void customButtonPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField field, int index)
			{
				adapter.customButtonPressed((ListDialogField) field, index);
			}

			public void selectionChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField field)
			{
				adapter.selectionChanged((ListDialogField) field);
			}

			public void doubleClicked(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField field)
			{
				adapter.doubleClicked((ListDialogField) field);
			}
		}, buttonLabels, labelProvider);
		this.adapter = adapter;
	}

	public void setDialogFieldListener(final IDialogFieldListener listener)
	{
		super.setDialogFieldListener(field -> listener.dialogFieldChanged((DialogField) field));
	}

	@Override
	protected void handleKeyPressed(KeyEvent event)
	{
		super.handleKeyPressed(event);
		adapter.keyPressed(this, event);
	}
}
