package com.dralelor.studio.common.ui.dialogfields;

/**
 * Told when the button of a {@link StringButtonDialogField} is pressed.
 */
public interface IStringButtonAdapter
{
	public void changeControlPressed(DialogField field);
}
