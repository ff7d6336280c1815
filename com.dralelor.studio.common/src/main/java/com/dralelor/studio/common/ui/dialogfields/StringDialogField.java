package com.dralelor.studio.common.ui.dialogfields;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A label and a text field.
 */
public class StringDialogField extends org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField implements DialogField
{
	/**
	 * The style of the text control, or -1 for JDT's single-line text with border.
	 */
	private final int textStyle;

	public StringDialogField()
	{
		this(-1);
	}

	/**
	 * @param textStyle the SWT style of the text control, for example SWT.MULTI | SWT.WRAP |
	 *            SWT.BORDER
	 */
	public StringDialogField(int textStyle)
	{
		super();
		this.textStyle = textStyle;
	}

	public void setDialogFieldListener(final IDialogFieldListener listener)
	{
		super.setDialogFieldListener(field -> listener.dialogFieldChanged((DialogField) field));
	}

	@Override
	protected Text createTextControl(Composite parent)
	{
		if (textStyle == -1)
		{
			return super.createTextControl(parent);
		}
		return new Text(parent, textStyle);
	}
}
