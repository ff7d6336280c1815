package com.dralelor.studio.debug.debugger;

import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.core.DebugEvent;

/**
 * Base class for remote debugger implementations. 
 *
 */
public abstract class AbstractRemoteBeehiveServerDebugger implements IRemoteBeehiveServerDebugger
{
    /** Listeneres attached to this debugger */
    private ListenerList listeners;

    public AbstractRemoteBeehiveServerDebugger()
    {
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger#
     * addDebugListener(com.dralelor.studio.debug.debugger.IDebuggerEventListener)
     */
    public void addDebugListener(IDebuggerEventListener listener)
    {
        // The listener list is created on the first add, so removing or firing before any add does
        // nothing. Eclipse's ListenerList ignores a listener that is already registered.
        if(listeners == null)
        {
            listeners = new ListenerList();
        }
        listeners.add(listener);
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger#
     * removeDebugListener(com.dralelor.studio.debug.debugger.IDebuggerEventListener)
     */
    public void removeDebugListener(IDebuggerEventListener listener)
    {
        if(listeners != null)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Fires the given debugger event to listeners.
     * 
     * @param event
     *            the event to fire to listeners
     */
    protected void fireEvent(DebuggerEvent event)
    {
        if (listeners != null)
        {
            // getListeners() returns a snapshot array, so a listener may add or remove listeners
            // while this loop runs without affecting the current dispatch.
            Object[] e = listeners.getListeners();
            for (int i = 0; i < e.length; i++) {
                ((IDebuggerEventListener)e[i]).handleDebuggerEvent(event);
            }
        }
    }

    /**
     * Fires a uninstall breakpoint event.
     * 
     * @param breakpoint the breakpoint to uninstall
     */
    protected void fireBreakpointUninstalledEvent(BeehiveBreakpoint breakpoint)
    {
        if(breakpoint != null)
        {
            // A null breakpoint fires no event at all.
            fireEvent(new DebuggerEvent(this, DebuggerEvent.BREAKPOINT_UNINSTALLED, breakpoint));
        }
    }
    
    /**
     * Fires a debug exception.
     * 
     * @param exception the exception
     */
    protected void fireRemoteExceptionEvent(Exception exception)
    {
        // This fires even when the exception is null. The exception constructor leaves details at
        // 0 and breakpoint null.
        fireEvent(new DebuggerEvent(this, DebuggerEvent.REMOTE_EXCEPTION, exception));
    }

    /**
     * Fires a install breakpoint event.
     * 
     * @param breakpoint the breakpoint to install
     */
    protected void fireBreakpointInstalledEvent(BeehiveBreakpoint breakpoint)
    {
        if(breakpoint != null)
        {
            // A null breakpoint fires no event at all.
            fireEvent(new DebuggerEvent(this, DebuggerEvent.BREAKPOINT_INSTALLED, breakpoint));
        }
    }
    
    /**
     * Fires the suspended debugger event.
     * 
     * @param breakpoint the breakpoint that caused the suspend or <code>null</code> if the 
     * suspend was not caused by a breakpoint
     */
    protected void fireSuspendedEvent(BeehiveBreakpoint breakpoint)
    {
        fireEvent(new DebuggerEvent(this, DebuggerEvent.DEBUGGER_SUSPENDED, breakpoint, (breakpoint != null ? DebugEvent.BREAKPOINT : DebugEvent.STEP_END)));
    }
}
