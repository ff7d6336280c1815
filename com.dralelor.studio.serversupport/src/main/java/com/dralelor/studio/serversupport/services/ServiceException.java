/*
 * Checked CoreException whose status carries a plugin id, a severity, a service code and a
 * message; each shorter constructor delegates to the five-argument one with ERROR severity.
 */
package com.dralelor.studio.serversupport.services;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ServiceException extends CoreException
{
    /**
     * Used as the status code by the two constructors that take no serviceCode.
     */
    public static final int UNKNOWN_ERROR = -1;

    public static final int SERVICE_FAILED = 1001;

    public static final int SERVICE_TARGET_FAILED = 1002;

    public static final int SERVICE_NOT_AVAILABLE = 1003;

    private static final long serialVersionUID = 3761690099926251573L;

    public ServiceException(String pluginId, String message)
    {
        this(pluginId, IStatus.ERROR, UNKNOWN_ERROR, message, null);
    }

    public ServiceException(String pluginId, String message, Throwable t)
    {
        this(pluginId, IStatus.ERROR, UNKNOWN_ERROR, message, t);
    }

    public ServiceException(String pluginId, int serviceCode, String message)
    {
        this(pluginId, IStatus.ERROR, serviceCode, message, null);
    }

    public ServiceException(String pluginId, int serviceCode, String message, Throwable t)
    {
        this(pluginId, IStatus.ERROR, serviceCode, message, t);
    }

    public ServiceException(String pluginId, int severity, int serviceCode, String message, Throwable t)
    {
        // The service code becomes the IStatus code, so handlers read it back through
        // getStatus().getCode().
        super(new Status(severity, pluginId, serviceCode, message, t));
    }

}
