package com.dralelor.studio.common.ui.fieldeditors;

import org.eclipse.swt.widgets.Composite;

/**
 * JFace's check box field editor whose column count can also be set by the page that lays it out
 * itself.
 */
public class BooleanFieldEditor extends org.eclipse.jface.preference.BooleanFieldEditor
{
	public BooleanFieldEditor(String name, String labelText, Composite parent)
	{
		super(name, labelText, parent);
	}

	@Override
	public void adjustForNumColumns(int numColumns)
	{
		super.adjustForNumColumns(numColumns);
	}
}
