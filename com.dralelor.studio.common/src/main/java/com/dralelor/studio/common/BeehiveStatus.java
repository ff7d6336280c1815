package com.dralelor.studio.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A status of any plug-in, with shortcuts for error statuses.
 */
public class BeehiveStatus extends Status
{
	public BeehiveStatus(int severity, String pluginId, int code, String message, Throwable exception)
	{
		super(severity, pluginId, code, message, exception);
	}

	/**
	 * An error status with code IStatus.OK.
	 */
	public static IStatus createError(String pluginId, String message, Throwable exception)
	{
		return createError(pluginId, IStatus.OK, message, exception);
	}

	public static IStatus createError(String pluginId, int code, String message, Throwable exception)
	{
		return new BeehiveStatus(IStatus.ERROR, pluginId, code, message, exception);
	}
}
