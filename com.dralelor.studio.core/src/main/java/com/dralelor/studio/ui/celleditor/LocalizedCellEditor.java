package com.dralelor.studio.ui.celleditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The editable form of the {@link LocalizedCellViewer}: the text of the selected locale can be
 * changed unless the editor's style is read-only, and the edited value is applied.
 */
public class LocalizedCellEditor extends LocalizedCellViewer
{
	public LocalizedCellEditor(Composite parent, int style)
	{
		super(parent, style);
	}

	/**
	 * The text takes the editor's multi-line, wrap, scroll and read-only style bits.
	 */
	@Override
	protected Text createTextControl(Composite parent)
	{
		return new Text(parent, getStyle() & (SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY));
	}

	@Override
	protected boolean isReadOnly()
	{
		return (getStyle() & SWT.READ_ONLY) != 0;
	}
}
