/*
 * Wraps a set of throwables into one multi-status under the "com.dralelor.studio.core" id, turning
 * each throwable into a child BeehiveStatus that has the given severity, code OK and an empty
 * message.
 */
package com.dralelor.studio.core.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class BeehiveMultiStatus extends MultiStatus
{

    public BeehiveMultiStatus(int severity, int code, String message, Throwable[] children)
    {
        super("com.dralelor.studio.core", code, toStatusArray(severity, children), message, null);
    }
    
    protected static IStatus[] toStatusArray(int severity, Throwable[] children)
    {
        // The children array must be non-null, and an empty array yields a multi-status with no
        // children.
        BeehiveStatus[] result = new BeehiveStatus[children.length];
        for (int i = 0; i < children.length; ++i)
        {
            result[i] = new BeehiveStatus(severity, IStatus.OK, "", children[i]);
        }
        return result;
    }

}
