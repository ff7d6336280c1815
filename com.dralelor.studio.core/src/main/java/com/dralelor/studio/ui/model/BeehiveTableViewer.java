package com.dralelor.studio.ui.model;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Table viewer of the Studio's views and dialogs.
 */
public class BeehiveTableViewer extends TableViewer
{
	public BeehiveTableViewer(Composite parent, int style)
	{
		super(parent, style);
	}
}
