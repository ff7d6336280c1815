package com.dralelor.studio.common.ui.fieldeditors;

import org.eclipse.swt.widgets.Composite;

/**
 * JFace's integer field editor under the name the plug-ins use.
 */
public class IntegerFieldEditor extends org.eclipse.jface.preference.IntegerFieldEditor
{
	public IntegerFieldEditor(String name, String labelText, Composite parent)
	{
		super(name, labelText, parent);
	}

	/**
	 * @param textLimit the most characters the field takes
	 */
	public IntegerFieldEditor(String name, String labelText, Composite parent, int textLimit)
	{
		super(name, labelText, parent, textLimit);
	}
}
