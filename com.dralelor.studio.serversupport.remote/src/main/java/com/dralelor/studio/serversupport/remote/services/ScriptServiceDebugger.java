package com.dralelor.studio.serversupport.remote.services;

import com.dralelor.beehive.shared.studiosvc.StudioData;
import com.dralelor.beehive.shared.studiosvc.StudioServiceClient;
import com.dralelor.beehive.shared.studiosvc.StudioServiceException;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.controller.CartridgeControllerRegistry;
import com.dralelor.studio.core.controller.Controller;
import com.dralelor.studio.core.script.CartridgeRequireScriptRegistry;
import com.dralelor.studio.core.script.CartridgeScriptRegistry;
import com.dralelor.studio.core.script.DWRequireScript;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;
import com.dralelor.studio.debug.breakpoints.ScriptBreakpoint;
import com.dralelor.studio.debug.debugger.DebuggerEvent;
import com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger;
import com.dralelor.studio.debug.model.BeehiveDebugElement;
import com.dralelor.studio.debug.model.BeehiveDebugModel;
import com.dralelor.studio.debug.model.BeehiveExpression;
import com.dralelor.studio.debug.model.BeehiveVariable;
import com.dralelor.studio.debug.model.BeehiveVariableValue;
import com.dralelor.studio.debug.model.IBeehiveStackFrame;
import com.dralelor.studio.debug.model.IBeehiveThread;
import com.dralelor.studio.debug.model.script.ScriptStackFrame;
import com.dralelor.studio.debug.model.script.ScriptThread;
import com.dralelor.studio.debug.model.script.ScriptVariable;
import com.dralelor.studio.debug.model.script.ScriptVariableValue;
import com.dralelor.studio.serversupport.remote.BeehiveServerSupportRemote;
import com.dralelor.studio.serversupport.services.IConnectionListener;
import com.dralelor.studio.serversupport.services.IDebugService;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;

/**
 * 
 * Script Debugger for Beehive
 * 
 */
public class ScriptServiceDebugger extends AbstractStudioServiceDebugger
    implements IRemoteBeehiveServerDebugger, IRemoteBeehiveServerDebugger.IScriptDebugger, IConnectionListener,
    IDebugService.IServerDebugger
{

    /**
     * this is the name of the registered event listener on the server
     */
    private final static String ID = "com.dralelor.studio.serversupport.remote.ScriptServiceDebugger";

    /**
     * A set of active threads on the server for scripts
     */
    private Map<Integer, Integer> scriptThreadIds = new HashMap<Integer, Integer>();

    /**
     * This is a map of thread ids to a 'position'
     * on the server. A position is defined as the
     * script being executed when the thread is halted.
     */
    private Map<Integer, StudioData.Position> scriptThreadPositions = new HashMap<Integer, StudioData.Position>();

    /**
     * Stored for known threads that had no position when first seen, so every id in
     * scriptThreadIds has a position entry and a later real position compares as a change.
     */
    private final static StudioData.Position NO_POSITION = new StudioData.Position(null, null, null, -1);

    /**
     * True if we registered with the server as a listener for events
     */
    private boolean isRegistered = false;

    /**
     * Counts the polls since the script engine was last pinged
     */
    private int pingCounter = 0;

    /**
     * When resume is requested, we wait until the position or the number of script threads
     * are modified before notifying the user.
     */
    private boolean resumeScript = false;

    /**
     * When suspend is requested, we wait until the position or the number of script threads
     * are modified before notifying the user.
     */
    private boolean suspendScript = false;

    /**
     * ID of the thread that corresponds to the suspend request
     * We don't want to trigger a suspend event for some other thread.
     */
    private int suspendScriptThreadId = -1;

    /**
     * Constructor
     * 
     * @param serviceConfig
     */
    public ScriptServiceDebugger(IServerConfig serviceConfig)
    {
        super(serviceConfig);
    }

    /**
     * Fire an event indicating that a number of script threads were added
     * 
     * @param threads
     *            A set of script threads that were added to the server
     */
    public void fireScriptThreadsAddedEvent(ScriptThread[] threads)
    {
        fireEvent(new DebuggerEvent(this, DebuggerEvent.SCRIPT_THREADS_ADDED, threads));
    }

    /**
     * Fire an event indicating that a number of script threads were removed
     * 
     * @param threadIds
     *            A set of thread ids that were removed from the server
     */
    public void fireScriptThreadsRemovedEvent(int[] threadIds)
    {
        fireEvent(new DebuggerEvent(this, DebuggerEvent.SCRIPT_THREADS_REMOVED, threadIds));
    }

    /**
     * Indicate that a specific thread was suspended
     * 
     * @param threadId
     *            The id of the thread that was suspended. This id should be one of the threads
     *            for which the event listener was notified as an 'add'
     */
    public void fireScriptSuspendedEvent(int threadId)
    {
        fireEvent(new DebuggerEvent(this, DebuggerEvent.DEBUGGER_SUSPENDED, DebugEvent.STEP_END, threadId));
    }

    /**
     * Get the position where scripts have halted on the server
     */
    @Override
    protected StudioData.Position getHaltedPosition(int threadId) throws StudioServiceException
    {
        return getServiceClient().getHaltedScriptPosition(threadId);
    }

    /**
     * Get the breakpoints for scripts installed on the server
     */
    @Override
    protected StudioData.Breakpoint[] getBreakpoints(int threadId) throws StudioServiceException
    {
        // Script breakpoints are global on the server, so threadId is not used.
        return getServiceClient().getScriptBreakpoints();
    }

    /**
     * Handle the case where we have to check the path of a script to see if
     * it matches the path specified in the argument.
     * 
     * @param script
     *            The script element who's path we are trying to match
     * 
     * @param path
     *            The path we are trying to match
     * 
     * @return true if the break point matches the path
     */
    private boolean isScriptBreakpoint(BeehiveElement script, String path)
    {
        boolean match = false;

        // The script's own project is searched, so a path is only matched against resources of the
        // breakpoint's cartridge project.
        IProject project = script.getCartridge().getBeehiveProject().getProject();
        IResource resource1 = script.getResource();

        // Server paths may or may not carry the scripts folder prefix. For example, "util/a.ds"
        // becomes "cartridge/scripts/util/a.ds" and is then looked up from the project root.
        if (!path.startsWith("cartridge/scripts/"))
        {
            path = "cartridge/scripts/" + path;
        }

        IResource resource2 = project.findMember(path);

        // findMember may return null for a path that does not exist. Such a path, or a script
        // without a resource, never matches.
        if (resource1 != null && resource1.equals(resource2))
        {
            match = true;
        }

        return match;
    }

    /**
     * Find a matching BeehiveBreakpoint that was installed on the server for a
     * specific point where a script was halted
     * 
     * @param position
     *            The position from which we are trying to find a breakpoint
     * 
     * @return A matching BeehiveBreakpoint, or null.
     */
    @Override
    protected BeehiveBreakpoint findBreakpointForPosition(StudioData.Position position)
    {
        BeehiveBreakpoint bp = null;

        // The installed set is copied, so the loop does not iterate the live collection. The copy
        // is a HashSet, so when several breakpoints match, which one is returned is not defined.
        Set<BeehiveBreakpoint> breakpointSet = new HashSet<BeehiveBreakpoint>(getInstalledBreakpoints());

        Iterator<BeehiveBreakpoint> iter = breakpointSet.iterator();

        while (iter != null && iter.hasNext())
        {
            BeehiveBreakpoint breakpoint = iter.next();

            if (breakpoint instanceof ScriptBreakpoint)
            {
                boolean match = false;
                try
                {
                    BeehiveElement script = ((ScriptBreakpoint) breakpoint).getScript();

                    // In all three branches the line number must match exactly before any path is
                    // compared.
                    if (script instanceof DWScript
                        && ((ScriptBreakpoint) breakpoint).getLineNumber() == position.lineNumber)
                    {
                        // Project relative path
                        DWScript applicableScript =
                            ((DWScript) script).getCartridgeScriptRegistry().getScriptByPath(position.scriptName);

                        // A script the registry cannot find by the server path falls back to a
                        // resource lookup in the project.
                        if (applicableScript == null)
                        {
                            // fall back to resolving the path in the project
                            match = isScriptBreakpoint(script, position.scriptName);
                        }
                        else if (((DWScript) script).equals(applicableScript))
                        {
                            match = true;
                        }

                    }
                    else if (script instanceof DWRequireScript
                        && ((ScriptBreakpoint) breakpoint).getLineNumber() == position.lineNumber)
                    {
                        // Project relative path
                        if (((DWRequireScript) script).getRelativePath().equals(position.scriptName))
                        {
                            match = true;
                        }
                        else
                        {
                            match = isScriptBreakpoint(script, position.scriptName);
                        }
                    }
                    else if (script instanceof Controller
                        && ((ScriptBreakpoint) breakpoint).getLineNumber() == position.lineNumber)
                    {
                        IPath path = script.getResource().getFullPath();
                        // The first segment is the project name, so
                        // "/proj/cartridge/controllers/X.js" becomes "cartridge/controllers/X.js".
                        path = path.removeFirstSegments(1);

                        String pathStr = path.toString();

                        match = pathStr.equals(position.scriptName);

                    }

                    // The first match wins and the search stops.
                    if (match)
                    {
                        bp = breakpoint;
                        break;
                    }
                }
                catch (CoreException e)
                {
                    // skip breakpoints whose script cannot be resolved
                }

            }
        }

        return bp;
    }

    /**
     * Get the name for the target location where scripts
     * halt on the server
     */
    @Override
    public String getHaltedTargetName()
    {
        return "Script Execution Engine";
    }

    /**
     * Submit breakpoints to the server
     */
    @Override
    protected void submitBreakpoints()
    {
        // Breakpoints whose cartridge has no matching registry are collected here and dropped
        // locally after the server update. Breakpoints of other script types are neither sent nor
        // dropped.
        List<ScriptBreakpoint> breakpointsToRemove = new ArrayList<ScriptBreakpoint>();
        Set<StudioData.Breakpoint> serverBreakpointsSet = new HashSet<StudioData.Breakpoint>();

        // We convert the BeehiveBreakpoint objects back to StudioService Breakpoint objects
        // with paths relative to the cartridge's scripts folder or project.

        Set<BeehiveBreakpoint> allBreakpoints = new HashSet<BeehiveBreakpoint>(getInstalledBreakpoints());

        Iterator<BeehiveBreakpoint> breakpointIter = allBreakpoints.iterator();

        while (breakpointIter != null && breakpointIter.hasNext())
        {
            BeehiveBreakpoint breakpoint = breakpointIter.next();

            if (breakpoint instanceof ScriptBreakpoint)
            {
                try
                {
                    ScriptBreakpoint scriptBP = (ScriptBreakpoint) breakpoint;

                    boolean breakpointEnabled = scriptBP.isEnabled();

                    // Not enabled breakpoints are not submitted to the server
                    if (!breakpointEnabled)
                    {
                        continue;
                    }

                    BeehiveElement script = scriptBP.getScript();
                    Cartridge cartridge = script.getCartridge();

                    if (script instanceof DWScript)
                    {
                        CartridgeScriptRegistry scriptRegistry =
                            CartridgeScriptRegistry.getCartridgeScriptRegistry(cartridge);
                        if (scriptRegistry != null)
                        {
                            // The scripts folder's segment count is cut off the script's full
                            // path. For example, "/proj/cartridge/scripts" has 3 segments, so
                            // "/proj/cartridge/scripts/util/a.ds" is sent as "util/a.ds".
                            IPath scriptFolderPath = scriptRegistry.getScriptsFolder().getFullPath();
                            String relativePath =
                                script.getResource().getFullPath().removeFirstSegments(scriptFolderPath.segmentCount())
                                    .toString();

                            StudioData.Breakpoint bp =
                                new StudioData.Breakpoint(cartridge.getIdentifyingName(), relativePath,
                                    scriptBP.getLineNumber(), 1);
                            serverBreakpointsSet.add(bp);
                        }
                        else
                        {
                            breakpointsToRemove.add(scriptBP);
                        }
                    }
                    else if (script instanceof DWRequireScript)
                    {
                        CartridgeRequireScriptRegistry requireScriptRegistry =
                            CartridgeRequireScriptRegistry.getCartridgeRequireScriptRegistry(cartridge);
                        if (requireScriptRegistry != null)
                        {
                            // Require scripts and controllers are sent with project-relative paths
                            // instead, such as "cartridge/controllers/X.js".
                            String relativePath =
                                script.getResource().getProjectRelativePath().toString();

                            StudioData.Breakpoint bp =
                                new StudioData.Breakpoint(cartridge.getIdentifyingName(), relativePath,
                                    scriptBP.getLineNumber(), 1);
                            serverBreakpointsSet.add(bp);
                        }
                        else
                        {
                            breakpointsToRemove.add(scriptBP);
                        }
                    }
                    else if (script instanceof Controller)
                    {
                        CartridgeControllerRegistry controllerRegistry =
                            CartridgeControllerRegistry.getCartridgeControllerRegistry(cartridge);
                        if (controllerRegistry != null)
                        {

                            String relativePath = script.getResource().getProjectRelativePath().toString();

                            StudioData.Breakpoint bp =
                                new StudioData.Breakpoint(cartridge.getIdentifyingName(), relativePath,
                                    scriptBP.getLineNumber(), 1);
                            serverBreakpointsSet.add(bp);
                        }
                        else
                        {
                            breakpointsToRemove.add(scriptBP);
                        }
                    }

                }
                catch (CoreException e)
                {
                    BeehiveServerSupportRemote.getLogger().log(e.getStatus());
                }

            }
        }

        // Without a registration nothing is sent, no breakpoints are dropped and no events fire.
        // The whole method is then a no-op.
        if (!registerClient())
        {
            return;
        }

        try
        {
            StudioServiceClient client = getServiceClient();

            // The server list is replaced wholesale: clear first, then set. Removed and disabled
            // breakpoints therefore disappear from the server too.
            if (client != null)
            {
                // Clear the breakpoints on the server before submitting the current ones
                getServiceClient().clearAllScriptBreakpoints();

                // An empty set only clears the server.
                if (serverBreakpointsSet.size() > 0)
                {
                    client.setScriptBreakpoints(serverBreakpointsSet.toArray(new StudioData.Breakpoint[serverBreakpointsSet
                        .size()]));
                }

            }

        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
        }

        // This runs even after a server error, so the local state and events still follow the
        // computed set.
        removeBreakpoints(breakpointsToRemove, false);
        // check to see if we need to update views
        // with a change event.

        Iterator<BeehiveBreakpoint> setIter = getInstalledBreakpoints().iterator();
        // Installed and uninstalled events come from diffing the current installed set against the
        // snapshot from the previous submit.
        while (setIter != null && setIter.hasNext())
        {
            BeehiveBreakpoint bp = setIter.next();
            if (!getLastInstalledBreakpoints().contains(bp))
            {
                fireBreakpointInstalledEvent(bp);
            }
        }

        setIter = getLastInstalledBreakpoints().iterator();

        while (setIter != null && setIter.hasNext())
        {
            BeehiveBreakpoint bp = setIter.next();

            if (!getInstalledBreakpoints().contains(bp))
            {
                fireBreakpointUninstalledEvent(bp);
            }
        }

        // The snapshot is a copy, so later changes to the installed set show up in the next diff.
        setLastInstalledBreakpoints(new HashSet<BeehiveBreakpoint>(getInstalledBreakpoints()));

    }

    /**
     * Start or resume a script that had been previously suspended on the server
     */
    public void resumeScript(int threadId)
    {
        if (!isDebuggerActive())
        {
            return;
        }

        if (!registerClient())
        {
            return;
        }

        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().runScript(threadId);
                // The flag is set only after the server accepted the request. pollServer clears it
                // once a thread's position is seen again.
                resumeScript = true;
            }
        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
        }
    }

    /**
     * Suspend a script thread running on the server
     */
    public void suspendScript(int threadId)
    {
        if (!isDebuggerActive())
        {
            return;
        }

        if (!registerClient())
        {
            return;
        }

        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().suspendScript(threadId);
                // The thread id is recorded so pollServer reports the suspend only for this
                // thread.
                suspendScriptThreadId = threadId;
                suspendScript = true;
            }
        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
        }
    }

    @Override
    public IBeehiveStackFrame[] getStackTrace(IBeehiveThread thread)
    {
        if (!isDebuggerActive())
        {
            return new ScriptStackFrame[0];
        }

        if (!registerClient())
        {
            return new ScriptStackFrame[0];
        }

        StudioData.Position[] scriptFrames = null;

        try
        {
            if (getServiceClient() != null)
            {
                scriptFrames = getServiceClient().getHaltedScriptCallStack(thread.getThreadId());
            }
        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
        }
        
        ScriptStackFrame retFrames[] = null;

        if (scriptFrames != null)
        {
            int frameLength = scriptFrames.length;
            retFrames = new ScriptStackFrame[frameLength];

            // The stack level of each frame is its index in the server's array. That index is
            // passed back as stackLevel for variable lookups.
            for (int i = 0; i < scriptFrames.length; ++i)
            {
                StudioData.Position scriptFrame = scriptFrames[i];
                ScriptStackFrame stackFrame =
                    new ScriptStackFrame(thread, scriptFrame.cartridgeName, scriptFrame.scriptName,
                        scriptFrame.functionName, scriptFrame.lineNumber, i);

                retFrames[i] = stackFrame;
            }
        }
        else
        {
            retFrames = new ScriptStackFrame[0];
        }

        return retFrames;
    }

    /**
     * Register a client listener with the server so we can receive
     * created thread or halted thread events.
     */
    @Override
    protected boolean registerClient()
    {
        try
        {

            if (BeehiveServerSupportRemote.getInstance().isDebugging("remote_service"))
            {
                BeehiveServerSupportRemote.getLogger().log(IStatus.INFO,
                    "Registering Script Debugger client....");
                BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Is Registered: " + isRegistered);
                BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Client: " + getServiceClient());
            }

            // Registration happens once. A null client still returns true without registering, and
            // callers then skip their server calls.
            if (getServiceClient() != null && !isRegistered)
            {
                getServiceClient().registerScriptClient(ScriptServiceDebugger.ID);
                isRegistered = true;
                // Polling starts with the first successful registration and is stopped again by
                // unregisterClient.
                startPolling();
            }
            return true;
        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
            // A failed registration leaves the client unregistered, and the next call retries it.
            isRegistered = false;
        }
        return false;
    }

    @Override
    protected void unregisterClient()
    {
        // Server errors are ignored. The finally block always resets the state and stops polling.
        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().unregisterScriptClient();
            }
        }
        catch (Exception e)
        {
            // ignored
        }
        finally
        {
            isRegistered = false;
            stopPolling();
        }
    }

    /**
     * Unregister the script client on the server and reset the debugger
     */
    public void terminateAllDebuggers()
    {
        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().unregisterScriptClient();
                // The debugger is reset only when the unregister call succeeds.
                resetDebugger();
            }
        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
        }
    }

    /**
     * Let all halted script threads on the server run on
     * and unregister from the event listener on the server
     */
    public void terminateService()
    {
        try
        {
            if (getServiceClient() != null)
            {
                // Each known thread is released. A failure on one thread does not stop the others.
                Iterator<Integer> iter = scriptThreadIds.keySet().iterator();

                while (iter != null && iter.hasNext())
                {
                    try
                    {
                        Integer key = iter.next();
                        getServiceClient().runScript(key);
                    }
                    catch (Throwable t)
                    {
                        // keep going with the remaining threads
                    }
                }
            }
        }
        finally
        {
            if (BeehiveServerSupportRemote.getInstance().isDebugging("script_debugger"))
            {
                BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "About to clear threads");
            }
            // The caches are cleared even if releasing the threads threw.
            scriptThreadIds.clear();
            scriptThreadPositions.clear();
        }
        // This runs last, after the threads have been released.
        unregisterClient();
    }

    /**
     * Notify all halted script threads that they
     * can resume. Not implemented yet for script
     * threads.
     */
    public void resumeService()
    {
        // does nothing
    }

    /**
     * Clear all breakpoints installed on the server
     */
    public void clearAllBreakpoints()
    {
        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().clearAllScriptBreakpoints();
            }
            // The local list is cleared only if the server call did not throw.
            clearInstalledBreakpointsList();
        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
        }

    }

    /**
     * Terminate the script debugger, remove all
     * breakpoints, release all halted threads
     * and unregister the event listener from
     * the server
     */
    @Override
    public void terminateDebugger()
    {
        if (isDebuggerActive())
        {
            try
            {
                if (BeehiveServerSupportRemote.getInstance().isDebugging("script_debugger"))
                {
                    BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Script debugger was halted");
                }

                // Breakpoints are cleared before the threads are released, so running them on does
                // not stop them at a breakpoint again. If clearing throws, the threads are not
                // released, but the debugger is still reset.
                getServiceClient().clearAllScriptBreakpoints();

                terminateService();

            }
            catch (StudioServiceException se)
            {
                handleServerException(se);
            }
            finally
            {
                resetDebugger();
            }
        }
    }

    public BeehiveVariable[] getVariables(IBeehiveStackFrame stackFrame)
    {
        ScriptStackFrame frame = (ScriptStackFrame) stackFrame;

        // An empty expression asks the server for the frame's top-level variables.
        return createVariables((BeehiveDebugElement) stackFrame, "", frame.getBeehiveThread().getThreadId(),
            frame.getStackLevel());
    }

    public BeehiveVariable[] getVariables(BeehiveVariableValue parentValue)
    {
        IBeehiveStackFrame bsf = parentValue.getOwner().getBeehiveStackFrame();
        ScriptStackFrame frame = (ScriptStackFrame) bsf;

        ScriptThread thread = (ScriptThread) frame.getThread();

        int threadId = thread.getThreadId();
        int stackLevel = frame.getStackLevel();
        // A child lookup uses the owning variable's object path as the expression, in the parent's
        // thread and frame.
        String path = parentValue.getOwner().getObjectPath();

        return createVariables(parentValue, path, threadId, stackLevel);
    }

    /**
     * 
     * Create variables for a given expression, thread id and stack level
     * 
     * @param owner
     *            The owner of the created variables
     * 
     * @param expression
     *            The expression we are expanding
     * 
     * @param threadId
     *            The thread id where this is happening
     * 
     * @param stackLevel
     *            The stack level
     */
    protected synchronized BeehiveVariable[] createVariables(BeehiveDebugElement owner, String expression,
        int threadId, int stackLevel)
    {
        // Returns null rather than an empty array when inactive, when no thread is known, or when
        // registration fails. A server error or null client yields an empty array instead.
        if (!isDebuggerActive() || !isHalted())
        {
            return null;
        }

        if (!registerClient())
        {
            return null;
        }

        if (BeehiveServerSupportRemote.getInstance().isDebugging("script_debugger"))
        {
            BeehiveServerSupportRemote.getLogger()
                .log(
                    IStatus.INFO,
                    "Script debugger get variables for expression '" + expression + "' thread '" + threadId
                        + "' stackFrame '" + stackLevel + "'");
        }

        StudioData.ObjectMember[] members = null;

        try
        {
            if (getServiceClient() != null)
            {
                members = getServiceClient().getScriptObjectMembers(expression, threadId, stackLevel);
            }
        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
        }

        if (members != null)
        {

            if (BeehiveServerSupportRemote.getInstance().isDebugging("script_debugger"))
            {
                BeehiveServerSupportRemote.getLogger().log(
                    IStatus.INFO,
                    "Script debugger found '" + members.length + "' variables for " + "expression '" + expression
                        + "' thread '" + threadId + "' stackFrame '" + stackLevel + "'");
            }

            List<BeehiveVariable> variableList = new ArrayList<BeehiveVariable>(members.length);

            for (int i = 0; i < members.length; ++i)
            {
                StudioData.ObjectMember member = members[i];

                BeehiveVariable beehiveVar = BeehiveDebugModel.createVariable(owner, member.key, member.type);

                // When the server gives no string value, the type is shown instead.
                BeehiveVariableValue value =
                    BeehiveDebugModel.createVariableValue(beehiveVar, member.type,
                        (member.toStringValue != null ? member.toStringValue : member.type));
                value.setNeedToEvaluateForChildren(mightHaveChildren(member));
                value.setLoop(mightBeLoop(member));
                beehiveVar.setBeehiveVariableValue(value);

                variableList.add(beehiveVar);
            }

            // Variables are sorted by name, ignoring case. Names that cannot be read compare as
            // equal.
            Collections.sort(variableList, new Comparator()
            {
                public int compare(Object element1, Object element2)
                {
                    try
                    {
                        return ((BeehiveVariable) element1).getName().compareToIgnoreCase(
                            ((BeehiveVariable) element2).getName());
                    }
                    catch (DebugException de)
                    {
                        return 0;
                    }
                }

            });

            return variableList.toArray(new BeehiveVariable[0]);
        }
        else
        {
            return new BeehiveVariable[0];
        }
    }

    /**
     * Evaluate expressions in the halted context of the scripts
     * running in the context of the server
     * 
     * @param expr
     *            The expression being evaluated
     * 
     * @param threadId
     *            The id of the thread where we are evaluating the expression
     * 
     * @param stackLevel
     *            The stack level where the expression is being evaluated
     * 
     */
    public synchronized BeehiveVariable evaluateExpression(BeehiveExpression expr, int threadId, int stackLevel)
    {

        if (!isDebuggerActive() || !isHalted())
        {
            return null;
        }

        BeehiveVariable retVar = null;

        if (!registerClient())
        {
            return null;
        }

        try
        {
            if (getServiceClient() != null)
            {
                StudioData.ObjectMember member =
                    getServiceClient().getScriptExpressionValue(expr.getExpressionText(), threadId, stackLevel);

                if (member != null)
                {

                    // A member without a string value is reported as unresolved through the
                    // expression's exception, and no variable is returned.
                    if (member.toStringValue != null)
                    {
                        ScriptVariable beehiveVar =
                            new ScriptVariable(expr.getStackFrame(), expr.getExpressionText(), member.type);
                        ScriptVariableValue value =
                            new ScriptVariableValue(beehiveVar, member.type, (member.toStringValue != null
                                ? member.toStringValue : member.type));
                        value.setNeedToEvaluateForChildren(mightHaveChildren(member));
                        value.setLoop(mightBeLoop(member));

                        beehiveVar.setBeehiveVariableValue(value);
                        expr.setBeehiveVariableValue(value);

                        retVar = beehiveVar;
                    }
                    else
                    {
                        Status status =
                            new Status(Status.ERROR, "com.dralelor.studio.serversupport.remote", 0, expr
                                .getExpressionText()
                                + " cannot be resolved", null);
                        expr.setException(new DebugException(status));
                        expr.setBeehiveVariableValue(null);
                    }
                }
                else
                {
                    // A null member clears the value but sets no exception.
                    expr.setBeehiveVariableValue(null);
                }
            }
        }
        catch (Exception e)
        {
            // Errors are stored on the expression instead of being thrown, and the method returns
            // null.
            expr.setException(e);
            expr.setBeehiveVariableValue(null);
        }

        return retVar;
    }

    /**
     * Execute a Step Into action. Informs the server that it
     * should wake up listeners.
     * 
     * @param threadId
     *            The thread running the code
     * 
     */
    public void stepInto(int threadId)
    {
        if (!isDebuggerActive())
        {
            return;
        }

        if (!registerClient())
        {
            return;
        }

        try
        {
            if (getServiceClient() != null)
            {
                // Like the other step actions, the step does nothing when inactive or
                // unregistered. Server errors go to handleServerException.
                getServiceClient().scriptStepInto(threadId);
            }
        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
        }

    }

    /**
     * Execute a Step Out action. Informs the server
     * process that it should wake up listeners
     * 
     * @param threadId
     *            The id for the thread running the code
     * 
     */
    public void stepOut(int threadId)
    {
        if (!isDebuggerActive())
        {
            return;
        }

        if (!registerClient())
        {
            return;
        }

        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().scriptStepOut(threadId);
            }
        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
        }
    }

    /**
     * Execute a Step Over action. Informs the server
     * process that it should wake up listeners
     * 
     * @param threadId
     *            The id for the thread running the code
     * 
     * 
     */
    public void stepOver(int threadId)
    {
        if (!isDebuggerActive())
        {
            return;
        }

        if (!registerClient())
        {
            return;
        }

        try
        {
            if (getServiceClient() != null)
            {
                getServiceClient().scriptStepOver(threadId);
            }
        }
        catch (StudioServiceException se)
        {
            handleServerException(se);
        }

    }

    /**
     * Watch for newly added and newly halted threads in the script
     * scripting engine
     */
    @Override
    protected void pollServer()
    {
        StudioData.ScriptThread[] threads = null;

        // The flags are read once per poll because the loop below clears the fields on the first
        // moved thread. Other threads in the same poll still see the request as pending.
        boolean checkResume = resumeScript;
        boolean checkSuspend = suspendScript;

        if (isDebuggerActive())
        {
            try
            {
                // The counter runs 0..16, so the engine is pinged on every 17th poll. For example,
                // after 16 plain polls the 17th poll pings and resets the counter to 0.
                if (pingCounter > 15)
                {
                    pingCounter = 0;

                    if (BeehiveServerSupportRemote.getInstance().isDebugging("script_debugger"))
                    {
                        BeehiveServerSupportRemote.getLogger().log(IStatus.INFO,
                            "Script debugger pinging server");
                    }

                    getServiceClient().pingScriptEngine();
                }
                else
                {
                    pingCounter++;
                }

                // When the debugger is inactive this is never reached and threads stays null, so
                // the poll below fires no events.
                threads = getServiceClient().getScriptThreads();
            }
            catch (Exception e)
            {
                if (BeehiveServerSupportRemote.getInstance().isDebugging("script_polling"))
                {
                    BeehiveServerSupportRemote.getLogger().log("Script debugger polling problem", e);
                }

                // On any failure the poll stops polling, drops the registration and reports the
                // error. The thread caches are left untouched, and later registerClient() calls
                // start polling again.
                stopPolling();

                unregisterClient();

                fireRemoteExceptionEvent(e);

                return;
            }
        }

        // Scripts halt themselves on the server
        // so we have to be notified what positions
        // they are halted at.
        // We may have to replace the position information too.

        List<Integer> oldThreads = new ArrayList<Integer>();
        Map<Integer, StudioData.ScriptThread> newThreads = new HashMap<Integer, StudioData.ScriptThread>();
        Map<Integer, StudioData.Position> newPositions = new HashMap<Integer, StudioData.Position>();

        // Nothing to do when the server reported nothing, or no threads while none are known
        if (threads == null || (threads.length == 0 && scriptThreadIds.isEmpty()))
        {
            if (BeehiveServerSupportRemote.getInstance().isDebugging("script_threads"))
            {
                BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "No script threads found on server");
            }
        }
        // All known threads are gone from the server
        else if (threads.length == 0)
        {
            if (BeehiveServerSupportRemote.getInstance().isDebugging("script_threads"))
            {
                BeehiveServerSupportRemote.getLogger().log(IStatus.INFO,
                    "No script threads found on server, clearing cache");
            }
            // Every known thread is reported as removed. The ids are copied out before the maps
            // are cleared.
            oldThreads.addAll(scriptThreadIds.keySet());
            scriptThreadIds.clear();
            scriptThreadPositions.clear();
        }
        else
        {
            // Holds the ids the server reported in this poll. Only the keys matter, and each key
            // maps to itself.
            Map<Integer, Integer> remainingThreadIds = new HashMap<Integer, Integer>();

            for (int i = 0; i < threads.length; ++i)
            {
                Integer threadKey = new Integer(threads[i].threadId);
                Integer currentThreadKey = scriptThreadIds.get(threadKey);

                remainingThreadIds.put(threadKey, threadKey);

                if (currentThreadKey == null)
                {
                    newThreads.put(threadKey, threads[i]);
                    if (BeehiveServerSupportRemote.getInstance().isDebugging(
                        "script_threads"))
                    {
                        BeehiveServerSupportRemote.getLogger().log(IStatus.INFO,
                            "New script thread found '" + threadKey + "'");
                    }
                }
                else
                {
                    // This is the position stored for a known thread. It is non-null for known
                    // threads, so the change log can read its line number.
                    StudioData.Position newPosition = scriptThreadPositions.get(threadKey);

                    // A null position leaves the stored position as it was. A thread that halts
                    // again at that same position is only reported through a pending resume or
                    // suspend request. Any real move clears all pending requests, including a
                    // suspend aimed at another thread.
                    if (threads[i].position != null && !threads[i].position.equals(newPosition))
                    {
                        // The thread moved, so pending resume and suspend requests are done
                        this.resumeScript = false;
                        this.suspendScript = false;
                        this.suspendScriptThreadId = -1;

                        if (BeehiveServerSupportRemote.getInstance().isDebugging(
                            "script_threads"))
                        {
                            BeehiveServerSupportRemote.getLogger().log(
                                IStatus.INFO,
                                "Script thread '" + threadKey + "' position changed from '"
                                    + newPosition.lineNumber + "' to '" + threads[i].position.lineNumber + "'");
                        }
                        newPositions.put(threadKey, threads[i].position);
                    }
                    else if (threads[i].position != null && threads[i].position.equals(newPosition))
                    {
                        // Same position, but a pending request still needs a notification
                        if (checkResume)
                        {
                            this.resumeScript = false;

                            if (BeehiveServerSupportRemote.getInstance().isDebugging(
                                "script_threads"))
                            {
                                BeehiveServerSupportRemote.getLogger().log(
                                    IStatus.INFO,
                                    "Script thread position changed '" + threadKey + "'");
                            }
                            newPositions.put(threadKey, threads[i].position);
                        }
                        else if (checkSuspend && threads[i].threadId == suspendScriptThreadId)
                        {
                            // A suspend is reported only for the thread it was requested for, and
                            // only when no resume is pending.
                            this.suspendScript = false;
                            this.suspendScriptThreadId = -1;

                            if (BeehiveServerSupportRemote.getInstance().isDebugging(
                                "script_threads"))
                            {
                                BeehiveServerSupportRemote.getLogger().log(IStatus.INFO,
                                    "Script thread was suspended '" + threadKey + "'");
                            }
                            newPositions.put(threadKey, threads[i].position);
                        }
                    }

                }
            }

            // Known ids the server no longer reports are collected here and removed below, after
            // the new threads are added.
            Iterator<Integer> threadIter = scriptThreadIds.keySet().iterator();

            while (threadIter != null && threadIter.hasNext())
            {
                Integer key = threadIter.next();
                Integer aKey = remainingThreadIds.get(key);

                if (aKey == null)
                {
                    // The value equals the key, because scriptThreadIds maps each id to itself.
                    oldThreads.add(scriptThreadIds.get(key));

                    if (BeehiveServerSupportRemote.getInstance().isDebugging(
                        "script_threads"))
                    {
                        BeehiveServerSupportRemote.getLogger().log(IStatus.INFO,
                            "Script thread removed '" + key + "'");
                    }
                }
            }

        }

        if (newThreads.size() > 0)
        {
            ScriptThread[] nThreads = new ScriptThread[newThreads.size()];

            int i = 0;

            Iterator<StudioData.ScriptThread> iterator = newThreads.values().iterator();

            while (iterator != null && iterator.hasNext())
            {
                StudioData.ScriptThread thread = iterator.next();
                ScriptThread scriptThread = new ScriptThread(null, thread.threadId);

                // A thread that arrives already positioned is halted, so it starts suspended. The
                // matching breakpoint may be null if no installed breakpoint matches the position.
                if (thread.position != null)
                {
                    scriptThread.setSuspended(true);

                    // A position implies a breakpoint = we must look up
                    // the right breakpoint here.
                    scriptThread.setBeehiveBreakpoint(findBreakpointForPosition(thread.position));
                }

                Integer key = new Integer(thread.threadId);

                // The thread id and its position entry are always stored together. That keeps
                // scriptThreadIds and scriptThreadPositions on the same key set.
                scriptThreadIds.put(key, key);

                if (thread.position != null)
                {
                    scriptThreadPositions.put(key, thread.position);
                }
                else
                {
                    scriptThreadPositions.put(key, NO_POSITION);
                }
                // The array follows HashMap iteration order, so listeners get the new threads in
                // no particular order.
                nThreads[i] = scriptThread;
                i++;
            }

            if (nThreads.length > 0)
            {
                fireScriptThreadsAddedEvent(nThreads);
            }
        }

        if (oldThreads.size() > 0)
        {
            int[] oThreads = new int[oldThreads.size()];

            int i = 0;

            Iterator<Integer> iterator = oldThreads.iterator();

            while (iterator != null && iterator.hasNext())
            {
                Integer key = iterator.next();
                oThreads[i] = key.intValue();
                // These may already be gone when all threads were cleared above, and removing them
                // again has no effect.
                scriptThreadIds.remove(key);
                scriptThreadPositions.remove(key);
                i++;
            }

            if (oThreads.length > 0)
            {
                fireScriptThreadsRemovedEvent(oThreads);
            }
        }

        // Scripts can be modified or their threads can be placed
        // on a new position
        if (newPositions.size() > 0)
        {
            Iterator<Integer> posIter = newPositions.keySet().iterator();
            while (posIter != null && posIter.hasNext())
            {
                Integer key = posIter.next();
                StudioData.Position position = newPositions.get(key);
                // replace the old position
                scriptThreadPositions.put(key, position);
                // The new position is stored before the event is fired, so listeners reacting to
                // it see the updated cache.
                fireScriptSuspendedEvent(key.intValue());
            }
        }
    }

    @Override
    public boolean isHalted()
    {

        // True while any script thread is known, whether or not it has a position. createVariables
        // and evaluateExpression use this as their guard.
        if (scriptThreadIds.size() > 0)
        {
            return true;
        }

        return false;
    }

    @Override
    public void resetDebugger()
    {
        // The thread caches are cleared after the base reset, so isHalted() reports false
        // afterwards.
        super.resetDebugger();
        scriptThreadIds.clear();
        scriptThreadPositions.clear();
    }

}
