/*
 * Launches the pipeline debugger against a remote server and allows one live debugging session per
 * server host. createDebugTarget asks BeehiveDebugModel for a target bound to the configured site.
 * preLaunchCheck refuses a launch when the inherited launches map already holds an unterminated
 * launch under the same host key. handleDebugEvents keeps that map current by dropping the key
 * whenever a BeehiveDebugTarget reports TERMINATE.
 */
package com.dralelor.studio.debug.launching;

import com.dralelor.studio.debug.model.BeehiveDebugModel;
import com.dralelor.studio.debug.model.BeehiveDebugTarget;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Remote launch configuration handler for debugger launches.
 *  
 */
public class RemoteMultiSiteDebuggerLaunchConfigurationDelegate extends RemoteMultiSiteLaunchConfigurationDelegate
{
    public RemoteMultiSiteDebuggerLaunchConfigurationDelegate()
    {
        // Registering in the constructor means each instance receives the platform's debug events,
        // which handleDebugEvents needs in order to clear finished sessions from launches.
        DebugPlugin.getDefault().addDebugEventListener(this);
    }

    @Override
    protected IDebugTarget createDebugTarget(ILaunch launch, IRemoteBeehiveServerInstance server,
        ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException
    {
        try
        {
            // The step count is unknown, so progress is indeterminate; the finally block closes
            // the monitor whether target creation returns or throws.
            monitor.beginTask("Creating Debugger", IProgressMonitor.UNKNOWN);
            return BeehiveDebugModel.createDebugTarget(launch, server, getSiteID(configuration));
        }
        finally
        {
            monitor.done();
        }
    }
    
    @Override
    public boolean preLaunchCheck(ILaunchConfiguration configuration, final String mode, IProgressMonitor monitor) throws CoreException
    {
        // The inherited checks (server configuration, site ID, password, site list) run first, and
        // a false from them is returned unchanged; the base class has already discarded the
        // pending launch in that case.
        boolean result = super.preLaunchCheck(configuration, mode, monitor);
        if(!result)
        {
            return result;
        }
        
        final String key = getLaunchKey(configuration);
        final ILaunch launch = launches.get(key);
        boolean canLaunch = true;
        // Keys are server hosts, so two configurations for the same host share one entry. Example:
        // a live launch stored under host h blocks a second configuration for h, while a
        // terminated one is removed and the new launch goes ahead.
        if(launch != null)
        {
            if(launch.isTerminated())
            {
                // clean it up
                launches.remove(key);
            }
            else
            {
                // only one running debugging session per server is allowed
                removeOrphanedLaunch(configuration);
                // The pending launch made for this attempt has just been dropped from
                // pendingLaunches and from the launch manager, so refusing leaves no unused launch
                // behind.
                canLaunch = false;
                
                // The dialog is posted asynchronously, so the check returns without waiting for
                // the user.
                Display.getDefault().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Pipeline Debugger",
                            "You already have a running Pipeline debugging session connected to '" + key
                            + "'. " + "You are allowed one running Pipeline debugging session for each Digital Server. ");
                    }
                });
            }
        }
        return(canLaunch);
    }
    
    public void handleDebugEvents(DebugEvent[] events)
    {
        for(int i = 0; i < events.length; i++)
        {
            if(events[i].getSource() instanceof BeehiveDebugTarget && DebugEvent.TERMINATE == events[i].getKind())
            {
                try
                {
                    // The key is recomputed from the terminated target's launch configuration with
                    // the same host rule used when the launch was stored; a CoreException here
                    // leaves the entry in place.
                    final String key = getLaunchKey(((BeehiveDebugTarget)events[i].getSource()).getLaunch().getLaunchConfiguration());
                    launches.remove(key);
                }
                catch(CoreException e1)
                {
                }
            }
        }
    }
}
