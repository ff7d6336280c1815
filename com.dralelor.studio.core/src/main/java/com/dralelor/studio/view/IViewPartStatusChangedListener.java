package com.dralelor.studio.view;

import org.eclipse.core.runtime.IStatus;

/**
 * A simple listener interface to report that the status of a view part has been changed.
 */
public interface IViewPartStatusChangedListener
{
    
    /**
     * Both the old and the new status are passed.
     */
    public void statusChanged( IStatus oldStatus, IStatus newStatus );

}
