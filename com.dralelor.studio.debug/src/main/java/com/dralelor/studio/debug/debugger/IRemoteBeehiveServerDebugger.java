package com.dralelor.studio.debug.debugger;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;
import com.dralelor.studio.debug.model.BeehiveExpression;
import com.dralelor.studio.debug.model.BeehiveVariable;
import com.dralelor.studio.debug.model.BeehiveVariableValue;
import com.dralelor.studio.debug.model.IBeehiveStackFrame;
import com.dralelor.studio.debug.model.IBeehiveThread;
import com.dralelor.studio.serversupport.services.IDebugService;

import org.eclipse.core.runtime.CoreException;

/**
 * Debugger for an actual Digital Server.
 *
 */
public interface IRemoteBeehiveServerDebugger
{
    /**
     * Debugger context passed between the client and the server.
     * 
     */
    public class DebuggerContext implements IDebugService.IDebuggerContext
    {
    }
    
    /**
     * Script debugger interface.
     *
     */
    interface IScriptDebugger
    {
        /**
         * Continues execution.
         * 
         * @param scriptThreadId
         *            the id of script thread to resume
         */
        public void resumeScript(int scriptThreadId);

        /**
         * Suspends execution.
         * 
         * @param scriptThreadId
         *            the id of script thread to suspend
         */
        public void suspendScript(int scriptThreadId);

        /**
         * Step into the next expression on the stack.
         * 
         * @param scriptThreadId
         *            the id of script thread to step into
         */
        public void stepInto(int scriptThreadId);

        /**
         * Steps out of the current stack frame.
         * 
         * @param scriptThreadId
         *            the id of script thread to step out
         */
        public void stepOut(int scriptThreadId);

        /**
         * Steps over the current script expression.
         * 
         * @param scriptThreadId
         *            the id of script thread to step over
         */
        public void stepOver(int scriptThreadId);
        
        /**
         * Evaluates then given expression and returns the resulting variable.
         * 
         * @param expression
         *            expression to evaluate
         * @return the resulting variable after evaluating the expression
         */
        public BeehiveVariable evaluateExpression(BeehiveExpression expression, int scriptThreadId, int frameNumber);
    }
    
    /**
     * Pipeline debugger interface.
     *
     */
    interface IPipelineDebugger
    {
        /**
         * Continues execution.
         */
        public void resumePipeline();

        /**
         * Continues execution to the specified node
         * 
         * @param stopNode
         */
        public void stepNode(CartridgePipelineNode stopNode);

        /**
         * Step into the next node(start or node or boundary).
         */
        public void stepInto();

        /**
         * Steps out of the current stack frame.
         */
        public void stepOut();

        /**
         * Steps over the current pipeline node.
         */
        public void stepOver();
        
        /**
         * Evaluates then given expression and returns the resulting variable.
         * 
         * @param expression
         *            expression to evaluate
         * @return the resulting variable after evaluating the expression
         */
        public BeehiveVariable evaluateExpression(BeehiveExpression expression);
        
        /**
         * Sets the site this pipeline debugger is associated with
         * 
         * @param site the site to associate this debugger with
         */
        public void setSite(String site);
    }
    
    /**
     * Debugger context for a script debugger.
     *
     */
    public class ScriptDebuggerContext implements IDebugService.IDebuggerContext
    {
        
    }
    
    /**
     * Installs given breakpoint in the Digital Server.
     * 
     * A BreakpointInstalledEvent is send to the listeners of this debugger if 
     * the breakpoint was successfully installed in the Digital Server.
     * 
     * @param breakpoint
     *            the breakpoint to add
     */
    public void addBreakpoint(BeehiveBreakpoint breakpoint) throws CoreException;

    /**
     * Uninstalls given breakpoint from the Digital Server.
     * 
     * A BreakpointUninstalledEvent is send to the listeners of this debugger if 
     * the breakpoint was successfully removed from the Digital Server.
     * 
     * @param breakpoint
     *            the breakpoint to remove
     */
    public void removeBreakpoint(BeehiveBreakpoint breakpoint) throws CoreException;
    
    /**
     * Removes all breakpoints from the debugger and fires a uninstall breakpoint debug event
     * for each that was removed.
     * 
     * @throws CoreException
     */
    public void removeAllBreakpoints() throws CoreException;

    /**
     * Adds the given listener to this debugger.
     * 
     * @param listener
     *            the listener to add
     */
    public void addDebugListener(IDebuggerEventListener listener);

    /**
     * Remove the given listener from this debugger.
     * 
     * @param listener
     *            the listener to remove
     */
    public void removeDebugListener(IDebuggerEventListener listener);

    /**
     * Returns whether the breakpoint is installed.
     * 
     * @param breakpoint
     *            the breakpoint to check
     * @return whether the breakpoint has been installed.
     */
    public boolean isBreakpointInstalled(BeehiveBreakpoint breakpoint);

    /**
     * This method returns whether this debug target is suspended at
     * a breakpoint.
     *
     * @return whether this debug target is suspended at a breakpoint
     */
    public boolean isSuspended();

    /**
     * Returns the stack frames of the given remote thread.
     * 
     * @param thread
     *            the remote thread
     * @return the stack frames of the given remote thread
     */
    public IBeehiveStackFrame[] getStackTrace(IBeehiveThread thread);
    
    /**
     * Returns the variables of the given stack frame.
     * 
     * @param frame
     *            stack frame
     * @return the list of variables of the given stack frame
     */
    public BeehiveVariable[] getVariables(IBeehiveStackFrame frame);

    /**
     * Returns the child variables of the given value.
     * 
     * @param value
     *            variable value
     * @return the list of child variables of the given value
     */
    public BeehiveVariable[] getVariables(BeehiveVariableValue value);
    
    /**
     * Sends a message to the Digital Server indicating the debugging session
     * has ended and the server connection has been terminated.
     */
    public void terminateDebugger();
    
    /**
     * Sends a message to the Digital Server indicator the debugger service 
     * is being terminated. Note: this action will terminate ALL debuggers
     * installed in the Digital Server.
     */
    public void terminateService();
    
    /**
     * Sends a message to the Digital Server to terminate ALL debuggers.
     */
    public void terminateAllDebuggers();
}
