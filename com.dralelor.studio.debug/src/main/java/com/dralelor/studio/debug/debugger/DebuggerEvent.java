package com.dralelor.studio.debug.debugger;

import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;
import com.dralelor.studio.debug.model.script.ScriptThread;

/**
 * Debugger event.
 * 
 * Events are typed using convenience constants defined by this class.
 * 
 */
public class DebuggerEvent
{
    /** Constants indicating the debugger has suspended execution on a remote server */
    public static final int DEBUGGER_SUSPENDED        = 1;

    /** Constants indicating a breakpoint was removed from the server */
    public static final int BREAKPOINT_UNINSTALLED    = 2;

    /** Constants indicating a breakpoint was added to the server */
    public static final int BREAKPOINT_INSTALLED      = 4;

    /** Constants indicating a remote exception has ocurred */
    public static final int REMOTE_EXCEPTION          = 8;

    /** Constant indicating the remote debugger added script threads to it's context */
    public static final int SCRIPT_THREADS_ADDED      = 16;

    /** Constant indicating the remote debugger has removed script threads from it's context */
    public static final int SCRIPT_THREADS_REMOVED    = 32;
    
    /** Constant when a script thread ID is not supplied */
    public static final int NO_SCRIPT_THREAD_ID       = -1;

    /** Source of this debug event */
    private IRemoteBeehiveServerDebugger source;

    /** Type of event represnted this debug event */
    private int type;
    
    /** Further specifics about the debug event */
    private int details;

    /** Breakpoint associated with this event */
    private BeehiveBreakpoint breakpoint;
    
    /** Exception associated with this event */
    private Throwable exception;
    
    /** Message of the exception associated with this event */
    private String message;
    
    /** Id if the script thread this event is associated with */
    private int scriptThreadId = NO_SCRIPT_THREAD_ID;
    
    /** List of script threads associated with this event */
    private ScriptThread[] scriptThreads;
    
    /** List of script thread IDs associated with this event */
    private int[] scriptThreadIds;
    
    /**
     * Constructs a new debugger event with the given source and type.
     * 
     * @param source
     *            event source
     * @param type
     *            event type
     */
    public DebuggerEvent(IRemoteBeehiveServerDebugger source, int type)
    {
        // The cast is needed because a bare null would be ambiguous between the Throwable,
        // BeehiveBreakpoint, ScriptThread[] and int[] overloads.
        this(source, type, (BeehiveBreakpoint) null);
    }

    /**
     * Constructs a new debugger event with the given source, type and exception.
     * 
     * @param source
     *            event source
     * @param type
     *            event type
     * @param exception
     *            the associated exception
     */
    public DebuggerEvent(IRemoteBeehiveServerDebugger source, int type, Throwable exception)
    {
        // The same cast selects the breakpoint constructor, which leaves details at 0 and the
        // script thread id at NO_SCRIPT_THREAD_ID.
        this(source, type, (BeehiveBreakpoint) null);
        this.exception = exception;
    }
    
    /**
     * Constructs a new remote exception event with the given source, exception and message.
     * 
     * @param source
     *            event source
     * @param exception
     *            the associated exception
     * @param message
     *            the associated message
     */
    public DebuggerEvent(IRemoteBeehiveServerDebugger source, Throwable exception, String message)
    {
        // The type is always REMOTE_EXCEPTION here. This is the only constructor that sets the
        // message.
        this(source, REMOTE_EXCEPTION, (BeehiveBreakpoint) null);
        this.exception = exception;
        this.message = message;
    }

    /**
     * Constructs a new debugger event with the given source, type and associated
     * breakpoint.
     * 
     * @param source
     *            event source
     * @param type
     *            event type
     * @param breakpoint
     *            the breakpoint associated with this event or <code>null</code>
     */
    public DebuggerEvent(IRemoteBeehiveServerDebugger source, int type, BeehiveBreakpoint breakpoint)
    {
        // Details default to 0 when not given.
        this(source, type, breakpoint, 0);
    }

    /**
     * Constructs a new debugger event with the given source, type and associated
     * breakpoint.
     * 
     * @param source
     *            event source
     * @param type
     *            event type
     * @param breakpoint
     *            the breakpoint associated with this event 
     */
    public DebuggerEvent(IRemoteBeehiveServerDebugger source, int type, BeehiveBreakpoint breakpoint, int details)
    {
        this.source = source;
        this.type = type;
        this.breakpoint = breakpoint;
        this.details = details;
    }
    
    /**
     * Breakpoint, exception and both thread arrays stay null for events built this way.
     */
    public DebuggerEvent(IRemoteBeehiveServerDebugger source, int type, int details, int scriptThreadId)
    {
        this.source = source;
        this.type = type;
        this.details = details;
        this.scriptThreadId = scriptThreadId;
    }
    
    /**
     * The array is stored as given, not copied. The script thread id stays NO_SCRIPT_THREAD_ID and
     * details stay 0.
     */
    public DebuggerEvent(IRemoteBeehiveServerDebugger source, int type, ScriptThread[] scriptThreads)
    {
        this.source = source;
        this.type = type;
        this.scriptThreads = scriptThreads;
    }

    /**
     * The array is stored as given, not copied. The script thread id stays NO_SCRIPT_THREAD_ID and
     * details stay 0.
     */
    public DebuggerEvent(IRemoteBeehiveServerDebugger source, int type, int[] scriptThreadIds)
    {
        this.source = source;
        this.type = type;
        this.scriptThreadIds = scriptThreadIds;
    }
    
    /**
     * Returns the source of the event.
     * 
     * @return the source of the event
     */
    public IRemoteBeehiveServerDebugger getSource()
    {
        return source;
    }

    /**
     * Returns the type of the event.
     * 
     * @return the type of the event
     */
    public int getType()
    {
        return type;
    }
    
    /**
     * This is -1 (NO_SCRIPT_THREAD_ID) unless the event was built with the (type, details,
     * scriptThreadId) constructor.
     */
    public int getScriptThreadId()
    {
        return scriptThreadId;
    }
    
    public int[] getScriptThreadIds()
    {
        return scriptThreadIds;
    }
    
    public ScriptThread[] getScriptThreads()
    {
        return scriptThreads;
    }
    
    /**
     * Returns the breakpoint associated with this event or <code>null</code> if no breakpoint 
     * was associated with this event.
     * 
     * @return the breakpoint associated with this event or <code>null</code> if no breakpoint 
     * was associated with this event
     */
    public BeehiveBreakpoint getBreakpoint()
    {
        return breakpoint;
    }
    
    /**
     * Returns whether this event is a 'suspended' event.
     * 
     * @return whether this event is a 'suspended' event
     */
    public boolean isSuspendedEvent()
    {
        // Types are distinct bit flags and every is*Event test uses a bitwise AND, so a combined
        // type answers true to several of them. For example, DEBUGGER_SUSPENDED |
        // BREAKPOINT_INSTALLED is both a suspended and an installed event.
        if((type & DEBUGGER_SUSPENDED) != 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns whether this event is an exception event.
     * 
     * @return whether this event is an exception event.
     */
    public boolean isExceptionEvent()
    {
        if((type & REMOTE_EXCEPTION) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns whether this event is a 'breakpoint uninstalled' event.
     * 
     * @return whether this event is a 'breakpoint uninstalled' event
     */
    public boolean isUninstallBreakpointEvent()
    {
        if((type & BREAKPOINT_UNINSTALLED) != 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns whether this event is a 'breakpoint installed' event.
     * 
     * @return whether this event is a 'breakpoint installed' event
     */
    public boolean isInstallBreakpointEvent()
    {
        if((type & BREAKPOINT_INSTALLED) != 0)
        {
            return true;
        }
        return false;
    }
    
    public boolean isScriptThreadAddedEvent()
    {
        if((type & SCRIPT_THREADS_ADDED) != 0)
        {
            return true;
        }
        return false;
    }

    public boolean isScriptThreadRemovedEvent()
    {
        if((type & SCRIPT_THREADS_REMOVED) != 0)
        {
            return true;
        }
        return false;
    }

    public int getDetails()
    {
        return details;
    }

    /**
     * Details is the only field that can change after construction.
     */
    public void setDetails(int details)
    {
        this.details = details;
    }
    
    public Throwable getException()
    {
        return exception;
    }
    
    /**
     * This is null for every event not built with the (source, exception, message) constructor,
     * even when getException() is non-null.
     */
    public String getMessage()
    {
        return message;
    }
}
