/*
 * Base debugger that talks to the server through a StudioServiceClient built from the server
 * configuration at construction. It tracks the installed breakpoints, and adding, removing or
 * removing all of them calls the subclass's submitBreakpoints only when the set actually changes.
 * Between startPolling and stopPolling, a daemon Timer calls pollServer about once a second.
 * resetDebugger unregisters and nulls the client, after which isDebuggerActive reports false.
 * Helpers judge from a member's type and string form whether it might have children or be a loop.
 */
package com.dralelor.studio.serversupport.remote.services;

import com.dralelor.beehive.shared.studiosvc.StudioData;
import com.dralelor.beehive.shared.studiosvc.StudioServiceClient;
import com.dralelor.beehive.shared.studiosvc.StudioServiceConfig;
import com.dralelor.beehive.shared.studiosvc.StudioServiceException;
import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;
import com.dralelor.studio.debug.debugger.AbstractRemoteBeehiveServerDebugger;
import com.dralelor.studio.debug.debugger.DebuggerEvent;
import com.dralelor.studio.serversupport.remote.BeehiveServerSupportRemote;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractStudioServiceDebugger extends AbstractRemoteBeehiveServerDebugger {

    private static final String NATIVE_OBJECT_TYPE = "[object";

    public static final int BREAKPOINT_CLEAR   = 0x4;
    public static final int BREAKPOINT_DISABLE = 0x8;
    public static final int BREAKPOINT_ENABLE  = 0x7;
    public static final int BREAKPOINT_SET     = 0x1;
    public static final int BPS_DISABLED       = 0x1;

    /* The studio service client handle */
    private StudioServiceClient studioServiceClient;
    private Timer timer = null;

    private static final int POLL_INTERVAL = 1000;

    /**
     * Shared by reference through getInstalledBreakpoints, so a change made through the returned
     * set does not call submitBreakpoints.
     */
    private final Set<BeehiveBreakpoint> installedBreakpoints = new HashSet<BeehiveBreakpoint>();
    /**
     * Unlike the installed set, this reference is replaced whole by setLastInstalledBreakpoints;
     * the base class only stores it.
     */
    private Set<BeehiveBreakpoint> lastInstalledBreakPoints = new HashSet<BeehiveBreakpoint>();

    /*
     * Constructor
     */
    public AbstractStudioServiceDebugger(IServerConfig serverConfig){
        // The client exists from construction on, so isDebuggerActive stays true until
        // resetDebugger clears it.
        this.initServiceClient(serverConfig);
    }
    
    public void startPolling()
    {
        // Stopping the old timer first keeps a single poller running, so calling this twice
        // restarts the schedule instead of doubling the polls.
        if (this.timer != null)
        {
            stopPolling();
        }
        // Daemon timer, so polling does not keep the JVM alive. It polls immediately, then every
        // POLL_INTERVAL ms.
        this.timer = new Timer(true);
        // pollServer runs on the timer's own thread. An unchecked exception thrown from it ends
        // that thread and all further polls until startPolling is called again.
        this.timer.schedule(new PollTask(), 0, POLL_INTERVAL);
    }
 
    public void stopPolling()
    {
        if (this.timer != null)
        {
            // cancel stops future runs, but a poll already in progress still finishes.
            this.timer.cancel();
            this.timer = null;
        }
    }
    
    
    protected abstract StudioData.Position getHaltedPosition(int threadId) throws StudioServiceException;
    
    protected abstract StudioData.Breakpoint[] getBreakpoints(int client) throws StudioServiceException;

    protected abstract BeehiveBreakpoint findBreakpointForPosition(StudioData.Position pos);

    public abstract String getHaltedTargetName();

    protected abstract void submitBreakpoints();

    protected abstract boolean registerClient();
    
    protected abstract void unregisterClient();
    
    protected abstract void pollServer();
    
    public boolean isAnyBreakpointDefined() {
        return !installedBreakpoints.isEmpty();
    }

    public abstract boolean isHalted();      

    /**
     * Checks if the debugger has initialized the
     * studio service client.
     * @return <code>true</code> if the client is initialized otherwise <code>false</code>
     */
    public boolean isDebuggerActive() {
        if(this.studioServiceClient != null){
            return true;
        }

        return false;
    }

    /*
     * Reset the debugger state.
     */
    public void resetDebugger(){
        
        // clear the list off all installed breakpoints
        this.installedBreakpoints.clear();

        // kill the remote script engine
        unregisterClient();

        // unregisterClient runs while the client is still set, so it can still reach it through
        // getServiceClient. The breakpoint set is cleared without uninstall events, unlike in
        // clearInstalledBreakpointsList.
        this.studioServiceClient = null;
    }

    protected void handleServerException(StudioServiceException ex)
    {
        String msg = "An error occured: " + ex.getMessage();
        // The reset comes before the event, so listeners see a debugger that is already inactive
        // and has no installed breakpoints.
        this.resetDebugger();
        fireEvent(new DebuggerEvent(this, ex, msg));
    }

    /*
     * Initialize the service client with the debug parameters
     */
    private void initServiceClient(IServerConfig serverConfig){

        // DEBUG MESSAGE
        if (BeehiveServerSupportRemote.getInstance().isDebugging("remote_service")) {
            BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, this.getClass().getName() + ": Initializing Studio Service Client...");
        }

        StudioServiceConfig studioServiceConfig = new StudioServiceConfig();
        studioServiceConfig.setOrgName(serverConfig.getLoginDomain());
        studioServiceConfig.setHostName(serverConfig.getHost());
        studioServiceConfig.setUsername(serverConfig.getUserName());
        studioServiceConfig.setPassword(serverConfig.getPassword());
        studioServiceConfig.setKeystoreLocation(serverConfig.getKeystoreLocation());
        studioServiceConfig.setKeystorePassword(serverConfig.getKeystorePassword());

        // DEBUG MESSAGE
        if (BeehiveServerSupportRemote.getInstance().isDebugging("remote_service")) {
            // Only org, host and user name are logged; the passwords set above are not.
            BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Org Name: " + studioServiceConfig.getOrgName());
            BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Host Name: " + studioServiceConfig.getHostName());
            BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "User Name: " + studioServiceConfig.getUsername());
        }

        this.studioServiceClient = new StudioServiceClient(studioServiceConfig);
        
    }

    public StudioServiceClient getServiceClient() {
        return this.studioServiceClient;
    }

    public Set<BeehiveBreakpoint> getInstalledBreakpoints() {
        return installedBreakpoints;
    }

    public Set<BeehiveBreakpoint> getLastInstalledBreakpoints() {
        return lastInstalledBreakPoints;
    }
 
    public void setLastInstalledBreakpoints(Set<BeehiveBreakpoint> lastInstalledBreakPoints) {
        this.lastInstalledBreakPoints = lastInstalledBreakPoints;
    }
 
    protected void clearInstalledBreakpointsList() {
        // Iterating over a copy lets each breakpoint leave the live set without a
        // ConcurrentModificationException. Each removal fires an uninstalled event, but no submit
        // follows.
        final Set<BeehiveBreakpoint> clone = new HashSet<BeehiveBreakpoint>(this.installedBreakpoints);
        for (BeehiveBreakpoint bp : clone) {
            this.installedBreakpoints.remove(bp);
            fireBreakpointUninstalledEvent(bp);
        }
    }

    public void addBreakpoint(BeehiveBreakpoint breakpoint) throws CoreException {
        // Disabled breakpoints are never added, and add returns false for one already present by
        // equals, so only a real change triggers submitBreakpoints.
        if (breakpoint.isEnabled() && this.installedBreakpoints.add(breakpoint)) {
            submitBreakpoints();
        }
    }

    public void removeBreakpoint(BeehiveBreakpoint breakpoint) throws CoreException {
        // Submits only if the breakpoint was actually present.
        if (this.installedBreakpoints.remove(breakpoint)) {
            submitBreakpoints();
        }        
    }
    
    public void removeAllBreakpoints() {
        if (this.installedBreakpoints.size() > 0){
            this.installedBreakpoints.clear();
            submitBreakpoints();
        }
    }

    protected void removeBreakpoints(List<? extends BeehiveBreakpoint> breakpoints, boolean submit) {
        // Null or empty input returns at once without submitting.
        if (breakpoints == null || breakpoints.size() == 0) {
            return;
        }

        for (Iterator iter = breakpoints.iterator(); iter != null && iter.hasNext();) {
            this.installedBreakpoints.remove(iter.next());
        }
        
        // With submit true, this submits even if none of the given breakpoints were installed;
        // with false, the caller must submit later itself.
        if(submit){
            submitBreakpoints();
        }
    }

    /*
     * Tells whether or not a breakpoint is installed.
     */
    public boolean isBreakpointInstalled(BeehiveBreakpoint brkp) {
        return installedBreakpoints.contains(brkp);
    }

    /*
     * Tells whether or not suspended. Wrapper method
     * for isHalted().
     */
    public boolean isSuspended() {
        return isHalted();
    }

    protected boolean mightHaveChildren(StudioData.ObjectMember member) {

        // Without a type and string value nothing can be judged, so such members are treated as
        // leaves.
        if (member == null || member.toStringValue == null || member.type == null) {
            return false;
        }

        // Array types ("[]" after the first character), dotted type names, and types or values
        // starting with "[object" have children unless the value is the text "null". Example: type
        // "java.util.List" with value "[a, b]" gives true, and with value "null" gives false. Type
        // "int" with key "items..." gives true through the next branch.
        if (member.type.indexOf("[]") > 0 || member.type.indexOf(".") >= 0 
                        || member.type.startsWith(NATIVE_OBJECT_TYPE) || member.toStringValue.startsWith(NATIVE_OBJECT_TYPE)) {
            String value = member.toStringValue;
            return (value != null && !value.equals("null"));
        } else if (member.key.indexOf("...") > 0) {
            return true;
        }
        return false;
    }

    protected boolean mightBeLoop(StudioData.ObjectMember member) {
        if (member == null || member.type == null || member.toStringValue == null) {
            return false;
        }
        // Example: type "int[]" or "ListIterator" gives true, while "java.util.List" gives false.
        if (member.type.indexOf("[]") > 0 || member.type.endsWith("Iterator")) {
            return true;
        }
        return false;
    }

    public void connectionEstablished(IRemoteBeehiveServerInstance serverInstance)
    {
    	//do nothing
    	
    }
    public void connectionAboutToClose(IRemoteBeehiveServerInstance serverInstance)
    {
    	// terminateDebugger is called only while the client is set, so after resetDebugger a
    	// closing connection does nothing here.
    	if (this.isDebuggerActive())
    	{
    		this.terminateDebugger();
    	}
    }
    public void connectionClosed(IRemoteBeehiveServerInstance serverInstance)
    {
    	//do nothing
    	
    }


    /**
     * Connects the Timer to the subclass's pollServer; the task holds no state of its own.
     */
    private class PollTask extends TimerTask
    {  
        @Override
        public void run() { 
            pollServer();
        }
    }
}
