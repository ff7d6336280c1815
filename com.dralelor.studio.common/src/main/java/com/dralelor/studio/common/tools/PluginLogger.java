package com.dralelor.studio.common.tools;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes a plug-in's messages and exceptions to the Eclipse error log, each status carrying the
 * plug-in id given at construction. Trace output goes to the console, and only while the platform
 * runs in debug mode.
 */
public class PluginLogger
{
	private final String pluginId;

	public PluginLogger(String pluginId)
	{
		this.pluginId = pluginId;
	}

	/**
	 * Logs the status as it is, with its own plug-in id and severity.
	 */
	public void log(IStatus status)
	{
		getLog().log(status);
	}

	/**
	 * Logs the exception as an error, with the exception's message.
	 */
	public void log(Throwable t)
	{
		log(IStatus.ERROR, t.getMessage(), t);
	}

	/**
	 * Logs the message as an error.
	 */
	public void log(String message)
	{
		log(IStatus.ERROR, message, null);
	}

	/**
	 * Logs the message and the exception as an error.
	 */
	public void log(String message, Throwable t)
	{
		log(IStatus.ERROR, message, t);
	}

	/**
	 * Logs the message with the given severity (one of the IStatus constants).
	 */
	public void log(int severity, String message)
	{
		log(severity, message, null);
	}

	public void log(int severity, String message, Throwable t)
	{
		// A status may not carry a null message; the exception's class name stands in then.
		if (message == null)
		{
			message = t != null ? t.getClass().getName() : ""; //$NON-NLS-1$
		}
		log(new Status(severity, pluginId, IStatus.OK, message, t));
	}

	/**
	 * Writes the message to the console in debug mode.
	 */
	public void trace(String message)
	{
		if (Platform.inDebugMode())
		{
			System.out.println("[" + pluginId + "] " + message); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Writes the message, prefixed with the trace id, to the console in debug mode.
	 */
	public void trace(String traceId, String message)
	{
		trace(traceId + ": " + message); //$NON-NLS-1$
	}

	/**
	 * The log of the plug-in the logger was made for.
	 */
	private ILog getLog()
	{
		return Platform.getLog(Platform.getBundle(pluginId));
	}
}
