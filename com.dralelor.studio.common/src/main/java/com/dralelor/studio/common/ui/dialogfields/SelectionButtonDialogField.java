package com.dralelor.studio.common.ui.dialogfields;

/**
 * A check box, radio or push button with its label.
 */
public class SelectionButtonDialogField extends org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField implements DialogField
{
	/**
	 * @param buttonStyle SWT.CHECK, SWT.RADIO or SWT.PUSH
	 */
	public SelectionButtonDialogField(int buttonStyle)
	{
		super(buttonStyle);
	}

	public void setDialogFieldListener(final IDialogFieldListener listener)
	{
		super.setDialogFieldListener(field -> listener.dialogFieldChanged((DialogField) field));
	}
}
