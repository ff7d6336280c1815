package com.dralelor.studio.common.ui.dialogfields;

/**
 * A line or empty space across the fields.
 */
public class Separator extends org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator implements DialogField
{
	/**
	 * Empty space.
	 */
	public Separator()
	{
		super();
	}

	/**
	 * @param style the SWT style of the label, for example SWT.SEPARATOR | SWT.HORIZONTAL for a
	 *            line
	 */
	public Separator(int style)
	{
		super(style);
	}
}
