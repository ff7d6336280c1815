package com.dralelor.studio.common.ui.dialogfields;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A label, a text field and a button; the adapter is told when the button is pressed.
 */
public class StringButtonDialogField extends org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField implements DialogField
{
	private final boolean readOnly;

	public StringButtonDialogField(IStringButtonAdapter adapter)
	{
		this(adapter, false);
	}

	/**
	 * @param readOnly whether the text can only be set by the program (typically from the
	 *            button's choice), not typed
	 */
	public StringButtonDialogField(final IStringButtonAdapter adapter, boolean readOnly)
	{
		super(field -> adapter.changeControlPressed((DialogField) field));
		this.readOnly = readOnly;
	}

	public void setDialogFieldListener(final IDialogFieldListener listener)
	{
		super.setDialogFieldListener(field -> listener.dialogFieldChanged((DialogField) field));
	}

	@Override
	protected Text createTextControl(Composite parent)
	{
		Text text = super.createTextControl(parent);
		text.setEditable(!readOnly);
		return text;
	}
}
