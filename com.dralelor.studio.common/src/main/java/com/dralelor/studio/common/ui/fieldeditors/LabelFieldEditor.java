package com.dralelor.studio.common.ui.fieldeditors;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A field editor that only shows a text, across all columns of the page; it holds no preference,
 * so loading and storing do nothing.
 */
public class LabelFieldEditor extends FieldEditor
{
	public LabelFieldEditor(Composite parent, String labelText)
	{
		super("", labelText, parent); //$NON-NLS-1$
	}

	@Override
	protected void adjustForNumColumns(int numColumns)
	{
		((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns)
	{
		Label label = getLabelControl(parent);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = numColumns;
		label.setLayoutData(gridData);
	}

	@Override
	public int getNumberOfControls()
	{
		return 1;
	}

	@Override
	protected void doLoad()
	{
	}

	@Override
	protected void doLoadDefault()
	{
	}

	@Override
	protected void doStore()
	{
	}
}
