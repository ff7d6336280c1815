package com.dralelor.studio.common.ui.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * A dialog with a status line that shows the status given to updateStatus and enables the OK
 * button only for a status that is not an error; JFace's status dialog under the name the
 * plug-ins use.
 */
public abstract class StatusDialog extends org.eclipse.jface.dialogs.StatusDialog
{
	public StatusDialog(Shell parent)
	{
		super(parent);
	}
}
