package com.dralelor.studio.common.ui.dialogs;

/**
 * A changeable status for dialogs (OK, or an error/warning/info message); JDT's dialog status
 * under the name the plug-ins use.
 */
public class StatusInfo extends org.eclipse.jdt.internal.ui.dialogs.StatusInfo
{
	/**
	 * An OK status.
	 */
	public StatusInfo()
	{
		super();
	}

	public StatusInfo(int severity, String message)
	{
		super(severity, message);
	}
}
