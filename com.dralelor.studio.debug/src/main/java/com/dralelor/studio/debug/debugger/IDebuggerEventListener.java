package com.dralelor.studio.debug.debugger;

/**
 * Handler of remote server debugger events. 
 *
 */
public interface IDebuggerEventListener
{
    /**
     * Handles the event delivered via the method parameter.
     * 
     * @param event the event describing what happened to the observed object
     */
    public void handleDebuggerEvent(DebuggerEvent event);
}
