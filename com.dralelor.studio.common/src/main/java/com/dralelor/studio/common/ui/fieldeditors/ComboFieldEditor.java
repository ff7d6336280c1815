package com.dralelor.studio.common.ui.fieldeditors;

import org.eclipse.swt.widgets.Composite;

/**
 * JFace's combo field editor whose column count can also be set by the page that lays it out
 * itself.
 */
public class ComboFieldEditor extends org.eclipse.jface.preference.ComboFieldEditor
{
	/**
	 * @param labelsAndValues pairs of the label shown and the value stored
	 */
	public ComboFieldEditor(String name, String labelText, String[][] labelsAndValues, Composite parent)
	{
		super(name, labelText, labelsAndValues, parent);
	}

	@Override
	public void adjustForNumColumns(int numColumns)
	{
		super.adjustForNumColumns(numColumns);
	}
}
