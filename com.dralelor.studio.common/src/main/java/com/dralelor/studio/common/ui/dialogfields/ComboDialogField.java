package com.dralelor.studio.common.ui.dialogfields;

/**
 * A label and a combo box.
 */
public class ComboDialogField extends org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField implements DialogField
{
	/**
	 * @param comboStyle the SWT style of the combo, for example SWT.READ_ONLY
	 */
	public ComboDialogField(int comboStyle)
	{
		super(comboStyle);
	}

	public void setDialogFieldListener(final IDialogFieldListener listener)
	{
		super.setDialogFieldListener(field -> listener.dialogFieldChanged((DialogField) field));
	}
}
