/*
 * Connects one launch to the script debugger of a remote server and mirrors the workspace
 * breakpoint state onto it. The constructor needs a connected server instance that offers a debug
 * service and creates the debugger from it. initialize must then be called: it registers this
 * target as a debugger, breakpoint, breakpoint-manager and launch listener, pushes existing
 * breakpoints through breakpointAdded and registers a site search context. Breakpoint callbacks
 * convert JavaScript line breakpoints into script breakpoints, install or remove them remotely and
 * keep the marker install count in step, while debugger events fill a map of script threads.
 * Disconnecting, or removal of its own launch, runs cleanup once and fires a terminate event.
 */
package com.dralelor.studio.debug.model.script;

import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;
import com.dralelor.studio.debug.breakpoints.ScriptBreakpoint;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.debugger.DebuggerEvent;
import com.dralelor.studio.debug.debugger.IDebuggerEventListener;
import com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger;
import com.dralelor.studio.debug.model.BeehiveDebugElement;
import com.dralelor.studio.debug.model.BeehiveDebugModel;
import com.dralelor.studio.debug.model.BeehiveSourceLocator;
import com.dralelor.studio.debug.model.IBeehiveDebugTarget;
import com.dralelor.studio.serversupport.services.IDebugService;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;
import com.dralelor.studio.vpm.VPMPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointManagerListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.jsdt.debug.core.breakpoints.IJavaScriptLineBreakpoint;

public class ScriptDebugTarget extends
                               BeehiveDebugElement
                               implements
                               IDebugTarget,
                               ILaunchListener,
                               IDebuggerEventListener,
                               IBeehiveDebugTarget,
                               IBreakpointManagerListener
{

    /**
     * Its name is shown as the target name while available, and disconnect() disconnects it.
     */
    private final IRemoteBeehiveServerInstance serverInstance;

    /**
     * Set in initialize only when the launch's source locator is a BeehiveSourceLocator; cleanup
     * checks it for null before unregistering.
     */
    private BeehiveElementSearchContext siteSearchContext = null;

    private final String siteName;

    private final ILaunch launch;

    private final IRemoteBeehiveServerDebugger debugger;

    /**
     * The one flag behind isDisconnected, isTerminated and isAvailable; disconnected() sets it and
     * nothing resets it, so a target is not reused after disconnecting.
     */
    private boolean disconnected;

    /**
     * Keyed by the decimal string of a thread id, e.g. thread id 7 is stored under "7";
     * thread-added events fill it, thread-removed events drop entries and removeThreads clears it.
     */
    private Map<String, ScriptThread> scriptThreadMap = new HashMap<String, ScriptThread>();

    /**
     * Created lazily by getBreakpoints; holds the workspace breakpoints this target has accepted,
     * not the script breakpoints converted from them.
     */
    private List<IBreakpoint> breakpoints;

    /**
     * Breakpoints reported as the cause of a suspension, handed out by
     * getSuspendCausingBreakpoints.
     */
    private List<Object> currentBreakpoints = new ArrayList<Object>(2);

    /**
     * Marker attribute key for the JavaScript breakpoint install count, read and written by both
     * updateInstallCount methods and zeroed by resetJavaScriptBreakpointCounter.
     */
    private static final String ORG_ECLIPSE_WST_JSDT_DEBUG_CORE_INSTALL_COUNT = "org.eclipse.wst.jsdt.debug.core.install_count";

    /**
     * Number of times this target has been suspended.
     */
    private int fSuspendCount = 0;

    /**
     * Passes code 5013 to throwDebugException when the server is not connected and throws code
     * 5012 when no service is registered under "DebugService"; no debugger listener is added until
     * initialize runs.
     */
    public ScriptDebugTarget( final ILaunch launch, final IRemoteBeehiveServerInstance serverInstance, String siteName )
                    throws CoreException
    {
        super( null );
        this.launch = launch;
        this.serverInstance = serverInstance;
        this.siteName = siteName;
        if( !this.serverInstance.isConnected() )
            throwDebugException( "Not connected,", 5013, null );

        IDebugService service = (IDebugService) serverInstance.getService( "DebugService" );
        if( service == null )
        {
            throw new DebugException( new Status( IStatus.ERROR, "com.dralelor.studio.debug", 5012, "No debug service available,",
                            null ) );
        }
        debugger = (IRemoteBeehiveServerDebugger) service.createDebugger(new IRemoteBeehiveServerDebugger.ScriptDebuggerContext());
    }

    @Override
    public String getName() throws DebugException
    {
        // Once disconnected, a fixed placeholder is returned without querying the server instance.
        if( isAvailable() )
            return getServerInstance().getName();
        else
            return "[disconnected]";
    }

    @Override
    public IProcess getProcess()
    {
        // No local process backs this target; all execution happens on the remote server.
        return null;
    }

    @Override
    public IThread[] getThreads() throws DebugException
    {
        // Returns a fresh array each call; an empty map gives an empty array.
        return scriptThreadMap.values().toArray( new IThread[0] );
    }

    @Override
    public boolean hasThreads() throws DebugException
    {
        // True as soon as one thread-added event has registered a thread that has not yet been
        // removed.
        if( scriptThreadMap.size() > 0 )
            return true;
        return false;
    }

    /**
     * 
     * @param breakpoint
     * @return true if breakpoint is a {@link ScriptBreakpoint} or a
     *         {@link IJavaScriptLineBreakpoint}.
     */
    public boolean supportsBreakpoint( IBreakpoint breakpoint )
    {
        // Checks if it's one of the supported breakpoints
        if( breakpoint instanceof ScriptBreakpoint || breakpoint instanceof IJavaScriptLineBreakpoint )
            return true;

        return false;
    }

    public IDebugTarget getDebugTarget()
    {
        return this;
    }

    public boolean canTerminate()
    {
        // Termination is the same as disconnection here, so these two methods and canDisconnect
        // all derive from the disconnected flag.
        return !isDisconnected();
    }

    public boolean isTerminated()
    {
        return isDisconnected();
    }

    public void terminate() throws DebugException
    {
        // Terminating runs the full disconnect, which ends the remote debugger and disconnects the
        // server, not only the local cleanup.
        disconnect();
    }

    /**
     * The target as a whole is never suspended or resumed; suspension is tracked per ScriptThread,
     * and resume and suspend below do nothing.
     */
    public boolean canResume()
    {
        return false;
    }

    public boolean canSuspend()
    {
        return false;
    }

    public boolean isSuspended()
    {
        return false;
    }

    public void resume() throws DebugException
    {
    }

    public void suspend() throws DebugException
    {
    }

    /**
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointAdded(org.eclipse.debug.core.model.IBreakpoint)
     */
    public void breakpointAdded( final IBreakpoint breakpoint )
    {
        // Once disconnected, callbacks from the breakpoint manager are ignored.
        if( !isAvailable() )
            return;

        // isBreakpointInstallable also requires the global breakpoint manager to be enabled, so
        // while it is disabled a breakpoint is not even recorded in the local list.
        if( isBreakpointInstallable( breakpoint ) )
        {
            try
            {
                BeehiveBreakpoint beehiveBreakpoint = null;
                if( breakpoint instanceof BeehiveBreakpoint )
                {
                    beehiveBreakpoint = (BeehiveBreakpoint) breakpoint;
                }
                else if( breakpoint instanceof IJavaScriptLineBreakpoint )
                {
                    // A JavaScript line breakpoint is converted for the remote debugger, but the
                    // original workspace breakpoint is what gets recorded locally and whose marker
                    // count changes.
                    beehiveBreakpoint = BeehiveDebugModel.createScriptBreakpoint( (IJavaScriptLineBreakpoint) breakpoint );
                }

                if( beehiveBreakpoint != null )
                {
                    // The contains check avoids duplicates when the same breakpoint arrives twice,
                    // e.g. once from initialize and again when the breakpoint manager is
                    // re-enabled.
                    if( !getBreakpoints().contains( breakpoint) ) {
                        getBreakpoints().add( breakpoint );
                    }
                    // A disabled breakpoint is uninstalled here if the debugger still has it, so
                    // adding also brings the remote enabled state in line.
                    if( breakpoint.isEnabled() )
                    {
                        if( !getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
                        {
                            getDebugger().addBreakpoint( beehiveBreakpoint );
                            // The count rises only when the debugger did not already hold the
                            // breakpoint, giving one increment per remote install.
                            updateInstallCount( breakpoint, true );
                        }
                    } else {
                        if( getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
                        {
                            getDebugger().removeBreakpoint( beehiveBreakpoint );
                            updateInstallCount( breakpoint, false );
                        }
                    }
                }

            }
            catch( CoreException e )
            {
                logError( e );
            }
        }
    }

    /**
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointChanged(IBreakpoint,
     *      IMarkerDelta)
     */
    public void breakpointChanged( IBreakpoint breakpoint, IMarkerDelta delta )
    {
        if( !isAvailable() )
            return;
        
        // Uses supportsBreakpoint rather than isBreakpointInstallable, so a change still reaches a
        // breakpoint that is no longer installable and can uninstall it below.
        if( supportsBreakpoint( breakpoint ) )
        {
            try
            {
                BeehiveBreakpoint beehiveBreakpoint = null;
                if( breakpoint instanceof BeehiveBreakpoint )
                {
                    beehiveBreakpoint = (BeehiveBreakpoint) breakpoint;
                }
                else if( breakpoint instanceof IJavaScriptLineBreakpoint )
                {
                    beehiveBreakpoint = BeehiveDebugModel.createScriptBreakpoint( (IJavaScriptLineBreakpoint) breakpoint );
                }

                if( beehiveBreakpoint != null )
                {
                    // update attributes
                    beehiveBreakpoint.changeForTarget( this );

                    // An enabled, installable breakpoint is always reinstalled: removed first if
                    // present, then added, so the debugger gets the new attributes; for one
                    // already installed the count drops by one and rises by one, e.g. 1 goes to 0
                    // and back to 1.
                    if( breakpoint.isEnabled() )
                    {
                        if( isBreakpointInstallable( breakpoint ) )
                        {
                            // enabled and installed -> change (= remove +
                            // install)
                            if( getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
                            {
                                getDebugger().removeBreakpoint( beehiveBreakpoint );
                                updateInstallCount( breakpoint, false );
                            }

                            // breakpoint has been changed -> so install it
                            getDebugger().addBreakpoint( beehiveBreakpoint );
                            updateInstallCount( breakpoint, true );
                        } else {
                            // breakpoint filtered, not installable -> remove
                            if( getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
                            {
                                getDebugger().removeBreakpoint( beehiveBreakpoint );
                                updateInstallCount( breakpoint, false );
                            }
                        }
                    }
                    else
                    // not enabled
                    {
                        if( getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
                        {
                            getDebugger().removeBreakpoint( beehiveBreakpoint );
                            updateInstallCount( breakpoint, false );
                        }
                    }
                }
            }
            catch( CoreException e )
            {
                logError( e );
            }
        }
    }

    /**
     * @see org.eclipse.debug.core.IBreakpointListener#breakpointRemoved(org.eclipse.debug.core.model.IBreakpoint,
     *      org.eclipse.core.resources.IMarkerDelta)
     */
    public void breakpointRemoved( final IBreakpoint breakpoint, IMarkerDelta delta )
    {
        if( !isAvailable() )
            return;

        // Removal of a supported breakpoint is processed even when it is not installable, so
        // disabled breakpoints still leave the local lists.
        if( supportsBreakpoint( breakpoint ) )
        {
            try
            {
                BeehiveBreakpoint beehiveBreakpoint = null;
                if( breakpoint instanceof BeehiveBreakpoint )
                {
                    beehiveBreakpoint = (BeehiveBreakpoint) breakpoint;
                }
                else if( breakpoint instanceof IJavaScriptLineBreakpoint )
                {
                    beehiveBreakpoint = BeehiveDebugModel.createScriptBreakpoint( (IJavaScriptLineBreakpoint) breakpoint );
                }

                if( beehiveBreakpoint != null )
                {
                    // The local lists are updated before the remote call, so this target stops
                    // reporting the breakpoint even if the debugger call then throws.
                    getBreakpoints().remove( breakpoint );
                    removeCurrentBreakpoint( breakpoint );

                    if( getDebugger().isBreakpointInstalled( beehiveBreakpoint ) )
                    {
                        getDebugger().removeBreakpoint( beehiveBreakpoint );
                        updateInstallCount( breakpoint, false );
                    }
                }
            }
            catch( CoreException e )
            {
                logError( e );
            }
        }
    }

    /**
     * Resets the install count for the given breakpoint to 0 or sets it to the
     * given count if it is not yet positive.
     * 
     * @param breakpoint
     * @param newCount
     */
    private void updateInstallCount( IBreakpoint breakpoint, int newCount) throws CoreException {
        // Only JavaScript line breakpoints carry the install count; script breakpoints pass
        // through unchanged.
        if( breakpoint != null && breakpoint instanceof IJavaScriptLineBreakpoint )
        {
            // Updates the marker's breakpoint install count.
            IMarker marker = breakpoint.getMarker();
            if( marker != null )
            {
                // A marker without the attribute reads as 0.
                int installCount = marker.getAttribute( ORG_ECLIPSE_WST_JSDT_DEBUG_CORE_INSTALL_COUNT, 0 );
                
                // Sets the count absolutely instead of stepping it: newCount 0 clears a positive
                // count, a positive newCount replaces a count of 0 or less, and any other case
                // writes the stored value back unchanged; e.g. stored 3 with newCount 2 stays 3.
                if (newCount == 0 && (installCount > 0)) {
                    installCount = 0;
                    
                } else if (newCount > 0 && installCount <= 0) {
                    installCount = newCount;
                }
                marker.setAttribute( ORG_ECLIPSE_WST_JSDT_DEBUG_CORE_INSTALL_COUNT, installCount );
            }
        }
    }
    
    /**
     * Increments or decrements the install count for the given breakpoint.
     * 
     * @param breakpoint
     * @param increment Whether increment or decrement
     */
    private void updateInstallCount(final IBreakpoint breakpoint, final boolean increment) throws CoreException {
        if( breakpoint != null && breakpoint instanceof IJavaScriptLineBreakpoint )
        {
            // Updates the marker's breakpoint install count.
            IMarker marker = breakpoint.getMarker();
            if( marker != null )
            {
                int installCount = marker.getAttribute( ORG_ECLIPSE_WST_JSDT_DEBUG_CORE_INSTALL_COUNT, 0 );
                // No bound is applied, so decrementing a stored 0 writes -1.
                if( increment )
                    ++installCount;
                else {
                    --installCount;
                }
                marker.setAttribute( ORG_ECLIPSE_WST_JSDT_DEBUG_CORE_INSTALL_COUNT, installCount );
            }
        }
    }

    public IMemoryBlock getMemoryBlock( long startAddress, long length ) throws DebugException
    {
        // Memory block retrieval is not offered, matching supportsStorageRetrieval.
        return null;
    }

    public boolean supportsStorageRetrieval()
    {
        return false;
    }

    /**
     * Launches being added or changed do not concern this target.
     */
    public void launchAdded( ILaunch launch )
    {
    }

    public void launchChanged( ILaunch launch )
    {
    }

    public void launchRemoved( ILaunch launch )
    {
        if( !isAvailable() )
            return;

        // Only removal of this target's own launch matters; disconnected() cleans up locally
        // without calling terminateDebugger or disconnecting the server as disconnect() does.
        if( this.getLaunch().equals( launch ) )
        {
            disconnected();
        }
    }

    @Override
    public ILaunch getLaunch()
    {
        return launch;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dralelor.studio.debug.debugger.IDebuggerEventListener#handleDebuggerEvent
     * (com.dralelor.studio.debug.debugger.DebuggerEvent)
     */
    public void handleDebuggerEvent( final DebuggerEvent event )
    {

        if( event.isSuspendedEvent() )
        {
            // A thread id of -1 means the suspension names no thread and is ignored; any other id
            // is looked up in the map filled by an earlier thread-added event.
            if( event.getScriptThreadId() != -1 )
            {

                ScriptThread thread = scriptThreadMap.get( "" + event.getScriptThreadId() );
                // Mark the thread as suspended if it is not yet
                if( ! thread.isSuspended() )
                {
                    // The suspended flag is set before the stack frames are refreshed and the
                    // suspend event carrying the event's details is fired.
                    thread.setSuspended( true );
                }

                // Refesh the callstack
                thread.updateStackFrames();

                // Fire event.
                thread.fireSuspendEvent( event.getDetails() );
            }
        }
        else if( event.isUninstallBreakpointEvent() )
        {
            // The remote side dropped the breakpoint, so it goes through the normal local removal,
            // and then the breakpoint itself detaches from this target.
            if( event.getBreakpoint() != null )
            {
                breakpointRemoved( event.getBreakpoint(), null );
                try
                {
                    event.getBreakpoint().removeFromTarget( this );
                }
                catch( CoreException e )
                {
                    DebugCore.getLogger().log( e );
                }
            }
        }
        else if( event.isInstallBreakpointEvent() )
        {
            if( event.getBreakpoint() != null )
            {
                try
                {
                    // Only the breakpoint's own record of this target is updated; nothing is sent
                    // to the debugger, since the remote side reported the install.
                    event.getBreakpoint().addToTarget( this );
                }
                catch( CoreException e )
                {
                    DebugCore.getLogger().log( e );
                }
            }
        }
        else if( event.isScriptThreadAddedEvent() )
        {
            // Every new thread is put in the map and bound to this target in a first pass, before
            // the second pass fires any creation event.
            ScriptThread[] scriptThreads = event.getScriptThreads();
            if( scriptThreads != null && scriptThreads.length >= 0 )
            {
                for( int i = 0; i < scriptThreads.length; i++ )
                {
                    scriptThreadMap.put( "" + scriptThreads[i].getThreadId(), scriptThreads[i] );
                    scriptThreads[i].setDebugTarget( this );
                }
                for( int i = 0; i < scriptThreads.length; i++ )
                {
                    // fire create event
                    scriptThreads[i].fireCreationEvent();
                    // A thread that arrives already stopped at a breakpoint gets its stack frames
                    // loaded and a suspend event with BREAKPOINT detail right after its creation
                    // event.
                    if( scriptThreads[i].getBeehiveBreakpoint() != null )
                    {
                        addCurrentBreakpoint( event.getBreakpoint() );

                        if( scriptThreads[i].getDebugTarget() == null )
                            scriptThreads[i].setDebugTarget( this );

                        // Set stack frame on current thread
                        scriptThreads[i].updateStackFrames();

                        // Fire Suspend event as breakpoint is reached
                        scriptThreads[i].fireSuspendEvent( DebugEvent.BREAKPOINT );
                    }
                }
            }

        }
        else if( event.isScriptThreadRemovedEvent() )
        {
            int[] scriptThreadIds = event.getScriptThreadIds();
            if( scriptThreadIds != null && scriptThreadIds.length >= 0 )
            {
                // Threads are collected and dropped from the map first, and terminate events fire
                // only afterwards, so getThreads no longer returns them when listeners react.
                List<ScriptThread> removedScriptThreads = new ArrayList<ScriptThread>();

                // Get thread object from its id
                for( int i = 0; i < scriptThreadIds.length; i++ )
                {
                    ScriptThread thread = scriptThreadMap.get( "" + scriptThreadIds[i] );

                    // Ids not in the map are skipped.
                    if( thread != null )
                    {
                        thread.setSuspended( false );
                        thread.setTerminated( true );
                        scriptThreadMap.remove( "" + thread.getThreadId() );
                        removedScriptThreads.add( thread );
                    }

                }

                // fire destroy event
                for( Iterator<ScriptThread> iterator = removedScriptThreads.iterator(); (iterator != null)
                                                                                        && iterator.hasNext(); )
                {
                    iterator.next().fireTerminateEvent();
                }
            }
        }
        else if(event.isExceptionEvent())
        {
            try {
                // Any failure while logging is swallowed so the dialog is still shown.
                DebugCore.getLogger().log( event.getException() );
            } catch( Throwable t ) {
                // ignored on purpose
            }
            // syncExec runs the dialog on the UI thread and blocks the calling event thread until
            // the user answers.
            Display.getDefault().syncExec( new Runnable()
            {
                public void run()
                {
                    MessageDialog dlg =
                        new MessageDialog( Display.getDefault().getActiveShell(), "Remote Problem", null,
                           event.getMessage() + "\n\nPress 'Disconnect' to close this debug session. Press 'Disconnect All' to unregister all debbugging clients at the server." , MessageDialog.QUESTION, new String[] {
                              "Disconnect", "Disconnect All", "Ignore" }, 0 );

                   // Results follow the button array: 0 disconnects this session, 1 first asks the
                   // server to end all debuggers and then disconnects, and any other result leaves
                   // the session running.
                   int result = dlg.open();
                   if( 0 == result ) {
                     try {
                        disconnect();
                     } catch( DebugException e ) {
                        VPMPlugin.log( e );
                     }
                   } else if( 1 == result ) {
                        getDebugger().terminateAllDebuggers();
                       try {
                        disconnect();
                     } catch( DebugException e ) {
                        VPMPlugin.log( e );
                     }
                   }
                }
            } );
        }

    }

    /**
     * Install all breakpoints from the global breakpoint manager for the
     * corresponding code execution context and register for
     * debugger events.
     */
    public synchronized void initialize()
    {
        // The debugger listener is registered before existing breakpoints are pushed, and the
        // breakpoint and launch listeners only after them.
        IRemoteBeehiveServerDebugger debugger = getDebugger();
        if( debugger != null )
            debugger.addDebugListener( this );

        // add breakpoints that already exist in the breakpoint manager
        IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
        
        // Breakpoints of this plug-in's own model and of the JavaScript debug model are both
        // offered; breakpointAdded filters each through isBreakpointInstallable.
        IBreakpoint[] breakpoints = breakpointManager.getBreakpoints( "com.dralelor.studio.debug" );
        for( IBreakpoint breakpoint : breakpoints )
        {
            breakpointAdded( breakpoint );
        }

        IBreakpoint[] jsBreakpoints = breakpointManager.getBreakpoints( "org.eclipse.wst.jsdt.debug.model" );
        for( IBreakpoint jsBreakpoint : jsBreakpoints )
        {
            breakpointAdded( jsBreakpoint );
        }

        // add to global breakpoint manager
        DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener( this );

        // add this as global breakpoint manager listener
        DebugPlugin.getDefault().getBreakpointManager().addBreakpointManagerListener( this );

        // now that all the breakpoints are installed we can fire a creation
        // event
        fireCreationEvent();

        // register with ILaunchManager
        DebugPlugin.getDefault().getLaunchManager().addLaunchListener( this );

        // setup search context
        ISourceLocator loc = launch.getSourceLocator();
        // Without a BeehiveSourceLocator no search context exists, and cleanup then skips
        // unregistering it.
        if( loc instanceof BeehiveSourceLocator )
        {
            siteSearchContext =
                BeehiveElementSearchEngine.createElementsSearchContext( ((BeehiveSourceLocator) loc).getCartridgeLookupPath() );
            siteSearchContext.setDescription( getSiteName() + " (debugged Site)" );
            BeehiveElementSearchEngine.getInstance().registerSearchContext( siteSearchContext );
        }
    }

    /**
     * Returns whether this debug element is available for interaction i.e. is
     * not terminated and not disconnected.
     * 
     * @return whether this element is available for interaction
     */
    public boolean isAvailable()
    {
        // isTerminated reads the same flag, so this is just the negation of the disconnected flag.
        return !isTerminated() && !isDisconnected();
    }

    /**
     * Marks this target as disconnected, cleans up and fires a terminate event.
     */
    protected void disconnected()
    {
        // The guard makes this run once: disconnect's finally block and launchRemoved can both
        // reach it, but cleanup and the terminate event happen a single time.
        if( !isDisconnected() )
        {
            disconnected = true;

            // cleanup
            cleanup();

            // fire event...
            fireTerminateEvent();
        }
    }

    /**
     * Returns the server instance that debugged code is executed on.
     */
    public IRemoteBeehiveServerInstance getServerInstance()
    {
        return serverInstance;
    }

    public IRemoteBeehiveServerDebugger getDebugger()
    {
        return debugger;
    }

    /**
     * Checks if a breakpoint can be installed in the current target.
     * 
     * @param breakpoint
     * @return true if installable otherwise false
     */
    public boolean isBreakpointInstallable( IBreakpoint breakpoint )
    {
        // Is it a script breakpoint?
        if( supportsBreakpoint( breakpoint ) )
        {
            // Both this target and the global breakpoint manager must be active; a disabled
            // manager makes every breakpoint uninstallable.
            if( isAvailable() && DebugPlugin.getDefault().getBreakpointManager().isEnabled() )
            {
                if( breakpoint instanceof BeehiveBreakpoint )
                {
                    BeehiveBreakpoint pipelineBreakpoint = (BeehiveBreakpoint) breakpoint;
                    pipelineBreakpoint.getBeehiveElement();

                    // Of the BeehiveBreakpoint kinds only ScriptBreakpoint is accepted; other
                    // kinds fall through to false.
                    if( breakpoint instanceof ScriptBreakpoint )
                    {
                        return true;
                    }
                }
                else if( breakpoint instanceof IJavaScriptLineBreakpoint )
                {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Zeroes the install count of each locally recorded JavaScript line breakpoint, one workspace
     * operation per breakpoint; a failure on one is logged and the loop carries on with the rest.
     */
    private void resetJavaScriptBreakpointCounter() {
        List<IBreakpoint> breakpoints = getBreakpoints();
        if (breakpoints != null) {
            for (final IBreakpoint breakpoint : breakpoints) {
                if (breakpoint instanceof IJavaScriptLineBreakpoint) {
                    try {
                        final IJavaScriptLineBreakpoint jsBreakpoint = (IJavaScriptLineBreakpoint) breakpoint;
                        
                        // Because we are modifying a marker (editing the install count) we must use a workspace runnable
                        // that locks the monitor based on the the marker rule
                        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
                        final ISchedulingRule rule = workspace.getRuleFactory().markerRule(breakpoint.getMarker().getResource());
                        // AVOID_UPDATE holds back resource change notifications until the
                        // operation finishes.
                        workspace.run(new IWorkspaceRunnable() {
                            
                            @Override
                            public void run(IProgressMonitor monitor) throws CoreException {
                                jsBreakpoint.getMarker().setAttribute(ORG_ECLIPSE_WST_JSDT_DEBUG_CORE_INSTALL_COUNT, 0);
                            }
                        }, rule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
                        
                    } catch (CoreException e) {
                        DebugCore.getLogger().log( e );
                    }
                }
            }
        }
    }

    /**
     * Returns the name of site the corresponding code execution context
     * belongs to.
     * 
     * @return name of site
     */
    public String getSiteName()
    {
        return siteName;
    }
    
    /**
     * Returns a list of installed breakpoints for this debug target.
     * 
     * @return Returns the installed breakpoints.
     */
    protected List<IBreakpoint> getBreakpoints() {
        // Lazy creation means callers never receive null.
        if (this.breakpoints == null) {
            this.breakpoints = new ArrayList<IBreakpoint>(5);
        }
        return this.breakpoints;
    }
    
    /**
     * Registers the given breakpoint as a current breakpoint
     * 
     * @param breakpoint
     */
    protected void addCurrentBreakpoint(IBreakpoint breakpoint)
    {
        // Duplicates are allowed; removeCurrentBreakpoint removes only the first matching entry.
        currentBreakpoints.add(breakpoint);
    }

    /**
     * De-registers the given breakpoint as a current breakpoint
     * 
     * @param breakpoint
     */
    protected void removeCurrentBreakpoint(IBreakpoint breakpoint)
    {
        currentBreakpoints.remove(breakpoint);
    }
    
    protected void removeAllBreakpoints() {
        // Breakpoints are looked up in the manager by getModelID rather than taken from the local
        // list; each BeehiveBreakpoint detaches from this target, the local list is emptied, and
        // nothing is sent to the debugger.
        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(getModelID());
        for (int i = 0; i < breakpoints.length; i++) {
            if (breakpoints[i] instanceof BeehiveBreakpoint ) {
                try {
                    ((BeehiveBreakpoint)breakpoints[i]).removeFromTarget(this);
                }
                catch (CoreException e) {
                    logError(e);
                }
            }
        }
        getBreakpoints().clear();
    }

    /**
     * Removes all threads from this debug target.
     */
    protected void removeThreads()
    {
        // An error while clearing one thread's frames is swallowed, so every thread is visited and
        // the map is still cleared.
        Iterator<ScriptThread> iterator = scriptThreadMap.values().iterator();
        while( iterator != null && iterator.hasNext() )
        {
            ScriptThread currentScriptThread = iterator.next();
            try
            {
                currentScriptThread.clearStackFrames();
            }
            catch( Throwable t )
            {
            }
        }

        scriptThreadMap.clear();
    }

    /**
     * Removes any registered listener.
     */
    protected void cleanup()
    {
        // Threads go first, then the breakpoint, launch and manager listener registrations, then
        // breakpoint detachment, so no further manager or launch callbacks reach this target
        // during teardown.
        removeThreads();

        DebugPlugin plugin = DebugPlugin.getDefault();
        plugin.getBreakpointManager().removeBreakpointListener( this );
        plugin.getLaunchManager().removeLaunchListener( this );
        plugin.getBreakpointManager().removeBreakpointManagerListener( this );
        
        removeAllBreakpoints();

        DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener( this );
        if( getDebugger() != null )
            getDebugger().removeDebugListener( this );

        // Unregistering matches the registration made in initialize.
        if( siteSearchContext != null )
            BeehiveElementSearchEngine.getInstance().unregisterSearchContext( siteSearchContext );
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.model.IDisconnect#canDisconnect()
     */
    public boolean canDisconnect()
    {
        return !isDisconnected();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.model.IDisconnect#disconnect()
     */
    public void disconnect() throws DebugException
    {
        try
        {
            // Install counts are reset while the local breakpoint list is still filled, because
            // the cleanup in disconnected() clears it afterwards.
            resetJavaScriptBreakpointCounter();
            if( getDebugger() != null )
            {
                getDebugger().terminateDebugger();
                getDebugger().removeDebugListener( this );
            }
            getServerInstance().disconnect();
        }
        finally
        {
            // Runs even if ending the debugger or disconnecting the server throws, so the target
            // is always marked disconnected and cleaned up.
            disconnected();
        }
    }

    /**
     * Returns whether this target is disconnected.
     * 
     * @return whether this debug target is disconnected
     */
    public boolean isDisconnected()
    {
        return disconnected;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.core.model.IDebugElement#getAdapter(java.lang.Class)
     */
    @SuppressWarnings( "rawtypes" )
    @Override
    public Object getAdapter( Class c )
    {
        // Adapting to IDebugTarget yields this target; every other type is left to the superclass.
        if( IDebugTarget.class.equals( c ) )
            return this;

        return super.getAdapter( c );
    }

    /**
     * Increments the suspend count.
     */
    public void incrementSuspendCount() {
        // Counts suspensions of this target; nothing here decrements or resets it.
        fSuspendCount++;
    }

    /**
     * @return the suspend count for this debug target
     */
    public int getSuspendCount() {
        return fSuspendCount;
    }

    public IBreakpoint[] getSuspendCausingBreakpoints()
    {
        // Returns a new array, so callers cannot change the current-breakpoint list through it.
        return currentBreakpoints.toArray( new IBreakpoint[currentBreakpoints.size()] );
    }

    public IBeehiveDebugTarget getBeehiveDebugTarget()
    {
        return this;
    }
    
    public void breakpointManagerEnablementChanged( boolean enabled )
    {
        // Disabling resets marker install counts while the local list is still filled, then removes
        // every breakpoint from the remote debugger. Re-enabling reinstalls the breakpoints of the
        // breakpoint manager.
        if (enabled == false) {
            resetJavaScriptBreakpointCounter();
            try {
                getDebugger().removeAllBreakpoints();
            } catch( CoreException e ) {
                logError( e );
            }
        } else {
            // Re-enabling walks every breakpoint the manager holds, not only the two models used
            // by initialize; breakpointAdded discards unsupported ones.
            for( IBreakpoint breakpoint : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints() )
            {
                breakpointAdded( breakpoint );
            }
        }
    }
}
