package com.dralelor.studio.serversupport.services;

/**
 * This is the formal, public interface for the debug service. It provides a method for retrieving the debugger instance for communication with the debugger
 * on the server.
 * 
 */
public interface IDebugService extends IRemoteService
{

    /**
     * Name to pass to IRemoteBeehiveServerInstance.getService to obtain this service.
     */
    public static final String DEBUG_SERVICE = "DebugService";

    /**
     * Creates a handle to the remote server debugger using the given context in order to access debugging data.
     * 
     * @param context
     * @return The server debugger handle of type {@link IServerDebugger}.
     */
    IServerDebugger createDebugger(IDebuggerContext context) throws ServiceException;

    /**
     * Has no methods. It only types the handle returned by createDebugger.
     */
    public interface IServerDebugger
    {
    }

    /**
     * Has no methods. It only types the argument of createDebugger.
     */
    public interface IDebuggerContext
    {
    }

}
