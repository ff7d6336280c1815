package com.dralelor.studio.common.ui.dialogfields;

/**
 * Told when the value of a dialog field changes.
 */
public interface IDialogFieldListener
{
	public void dialogFieldChanged(DialogField field);
}
