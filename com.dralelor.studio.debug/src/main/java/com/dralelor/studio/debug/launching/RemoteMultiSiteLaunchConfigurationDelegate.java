/*
 * Attaches to a remote server for a multi-site launch configuration and tracks launches by server
 * host. getLaunch creates each launch and files it in pendingLaunches under the host key.
 * preLaunchCheck validates the server configuration, site ID, password and site list, and discards
 * that pending launch on a failed check. launch connects a server instance, installs a source
 * locator and asks the subclass for a debug target, then moves the launch from pendingLaunches
 * into launches. Both maps are shared with subclasses, and getLaunchKey, which returns the
 * configured host or null, keys both of them.
 */
package com.dralelor.studio.debug.launching;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.model.BeehiveSourceLocator;
import com.dralelor.studio.debug.services.Site;
import com.dralelor.studio.debug.services.SiteReporter;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServer;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.services.IStudioService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Remote launch configuration handler for multi-site Beehive application launches.
 *  
 */
public abstract class RemoteMultiSiteLaunchConfigurationDelegate implements ILaunchConfigurationDelegate, ILaunchConfigurationDelegate2, IDebugEventSetListener
{
    /** Map of active launches indexed by server host */
    protected Map<String, ILaunch> launches = new HashMap<String, ILaunch>();
    
    /** Map of not yet connected launches indexed by server host */
    protected Map<String, ILaunch> pendingLaunches = new HashMap<String, ILaunch>();
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#
     * launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
    {
        // A null monitor is replaced so that every later progress call can run without a null
        // check.
        if (monitor == null) 
        {
            monitor = new NullProgressMonitor();
        }

        try
        {
            // The four units of 100 match the four worked steps: verification, connection, source
            // locator, and the sub-monitor handed to createDebugTarget.
            monitor.beginTask(MessageFormat.format("Attaching to {0}...", new Object[]{configuration.getName()}), 4 * 100);
            
            // check for cancellation
            if (monitor.isCanceled()) {
                // An early return still runs the finally block, so the monitor is closed, but the
                // caller gets no exception and no debug target is added.
                return;
            }        	
            
            monitor.subTask("Verifying launch attributes...");
            
            String name = configuration.getName();
            IServerConfig config = getServerConfig(configuration);
            if(config == null)
            {
                // abort always throws, so execution never continues with a null configuration.
                abort("Could not locate server configuration for '" + name + "'", null, IMultiSiteLaunchConfigurationConstants.ERR_SERVER_CONFIGURATION_NOT_AVAILABLE_OR_INVALID);
            }
            
            // grab the remote server
            IRemoteBeehiveServer server = DebugCore.getInstance().getRemoteBeehiveServer(config);
            
            if (server == null) 
            {
                abort("Could not locate server instance", null, IMultiSiteLaunchConfigurationConstants.ERR_SERVER_CONFIGURATION_NOT_AVAILABLE_OR_INVALID);
            }
            
            // check for cancellation
            monitor.worked(100);
            if (monitor.isCanceled()) {
                return;
            }

            monitor.subTask("Connecting to server...");
            IRemoteBeehiveServerInstance bbServer = server.createRemoteBeehiveServerInstance(config);
            
            // connect can return without a connection, so the state is checked afterwards rather
            // than assumed.
            bbServer.connect(monitor);
            
            if(bbServer.isConnected())
            {
                monitor.worked(100);
                if (monitor.isCanceled()) 
                {
                    // A cancel after connecting disconnects before returning, so no connection
                    // outlives the abandoned launch.
                    bbServer.disconnect();
                    return;
                }
                
                monitor.subTask("Creating source locator...");
                
                // set default source locator if required
                try
                {
                    // A failure while building the source locator disconnects first and then
                    // rethrows to the outer handler.
                    setDefaultSourceLocator(bbServer, launch, configuration);
                }
                catch(CoreException e)
                {
                    bbServer.disconnect();
                    throw e;
                }
                
                monitor.worked(100);
                // Only a launch without a debug target gets one; a launch that already has a
                // target skips creation and also skips the move into launches.
                if (launch.getDebugTarget() == null)
                {
                    try
                    {
                        // if either attach fails or the creation of the debug target for some reason fails
                        // the server needs to disconnect
                        launch.addDebugTarget(createDebugTarget(launch, bbServer, configuration, new SubProgressMonitor(monitor, 100)));
                        // The launch moves from pending to active only after addDebugTarget
                        // succeeds, so a failed attach leaves it in pendingLaunches.
                        final String key = getLaunchKey(configuration);
                        pendingLaunches.remove(key);
                        launches.put(key, launch);
                    }
                    catch(CoreException e)
                    {
                        bbServer.disconnect();
                        throw e;
                    }
                }                  
            }
            else
            {
                abort("Could not connect to server", null, IMultiSiteLaunchConfigurationConstants.ERR_CONNECTION_FAILED);
            }
        }
        catch(Throwable e)
        {
            // Every Throwable from the try, including the CoreExceptions raised by abort and
            // rethrown above, becomes one ERR_CONNECTION_FAILED status. Example: the
            // missing-configuration case reports "Could not connect to server: Could not locate
            // server configuration for 'x'", and its original code is not kept.
            abort("Could not connect to server: " + e.getMessage(), null, IMultiSiteLaunchConfigurationConstants.ERR_CONNECTION_FAILED);
        }
        finally
        {
            monitor.done();
        }
    }
    
    /**
     * Drops the launch that getLaunch filed under this configuration's host and removes it from
     * the launch manager. A host with no pending launch is left alone, and a failure to compute
     * the key is only logged.
     */
    protected void removeOrphanedLaunch(ILaunchConfiguration configuration)
    {
        // if we've created a launch but we never used it, then delete it.
        try
        {
            final String key = getLaunchKey(configuration);
            ILaunch orphan = pendingLaunches.get(key);
            if(orphan != null)
            {
                // unreleased
                pendingLaunches.remove(key);
                DebugPlugin.getDefault().getLaunchManager().removeLaunch(orphan);
            }
        }
        catch(CoreException e)
        {
            DebugCore.getLogger().log(e);
        }
    }
    
    public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException
    {    	   
    	// Each failed check posts its dialog asynchronously, sets result to false and returns; the
    	// finally block then discards the pending launch, so no failing path needs its own
    	// cleanup.
    	boolean result = true;
        try
        {
            IServerConfig config = getServerConfig(configuration);
            if(config == null)
            {
                Display.getDefault().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Debugger Error", 
                        "Your server configuration information is not valid. Please verify your debug configuration values.");
                    }
                });
                
                result = false;
                return(result);
            }
            
            String site = getSiteID(configuration);
            if(site == null)
            {
                Display.getDefault().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Debugger Error", 
                        "You must specify a site to debug. Please verify your debug configuration values. ");
                    }
                });
                
                result = false;
                return(result);
            }
            
            // The one-element array lets the UI-thread runnable hand back its answer; it stays
            // null if updatePasswordIfNecessary throws.
            final Boolean[] updated = new Boolean[1];
            if (ConfigMgr.isPasswordValid(config) == false)
            {
                final IServerConfig fsc = config;
                // syncExec blocks until the password prompt completes, because the check below
                // needs its result.
                Display.getDefault().syncExec(new Runnable() {
                    public void run()
                    { 
                        try
                        {
                            IProject project = ConfigMgr.getDefault().getProject(fsc);
                            
                            boolean up = ConfigMgr.getDefault().updatePasswordIfNecessary(fsc, project,
                                Display.getDefault(), "do connect");
                            
                            Boolean b = new Boolean(up);
                            updated[0] = b;                            
                        }
                        catch (CoreException e)
                        {
                            // do nothing; nothing we can do                            
                        }
                    }
                });
                
            	// A null answer means the update threw; the check then continues with the existing
            	// configuration instead of failing.
            	if(updated[0] != null)
            	{
	                if (updated[0].booleanValue() == false)
	                {
	                    result = false;
	                    return(result);
	                }
	                // The configuration is fetched again by ID, so the site query below sees it as
	                // stored after the password update.
	                config = ConfigMgr.getDefault().getServerConfig(fsc.getID());
            	}
            }                
            
            SiteReporter reporter = new SiteReporter(config);
            
            Site[] sites = null;
            try
            {            
                sites = reporter.getSites(null);
            }  
            catch (CoreException ce)
            {
                // A failed site query shows the exception's own message and fails the check.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run()
                    {
                        MessageDialog.openError(Display.getDefault().getActiveShell(), "Debugger Error", ce.getMessage()); 
                    }
                });
                
                result = false;
                return(result);	
            } 
            
            // Having no sites counts as a failure, since the configured site ID can then match
            // nothing.
            if(sites == null || sites.length == 0)
            {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run()
                    {
                        MessageDialog.openError(Display.getDefault().getActiveShell(), "Debugger Error",
                        "The server does not have any valid sites. Please verify your debug configuration values.");
                    }
                });
                
                result = false;
                return(result);
                    
            }
            
            boolean foundSite = false;
            for(int i = 0; i < sites.length; i++)
    		{
            	String siteName = sites[i].getSiteName();
            	// The match uses String.equals, so it is exact and case-sensitive. Example: a
            	// configured "SiteA" does not match a site named "sitea".
            	if(sites[i].getSiteName().equals(site))
            	{
            		foundSite = true;
            		break;
            	}
    		}
            
            result = foundSite;
            
            if(!result)
            {
	            Display.getDefault().asyncExec(new Runnable()
	            {
	                public void run()
	                {
	                    MessageDialog.openError(Display.getDefault().getActiveShell(), "Debugger Error",
	                    "The specified site identifier '" + site + "' is not valid. Please verify your debug configuration values.");
	                }
	            });
            }
            
            return(result);
      	}
       finally
       {
            // This runs on every exit, but an exception thrown out of the checks leaves result
            // true, so in that case the pending launch is kept.
            if(result == false)
            {
                removeOrphanedLaunch(configuration);        
            }
       }
    }
    
    /**
     * This method is called when the launch delegate should create the debug 
     * target. The debug target must be created by the launch delegate before it
     * connects to the target or starts to interact with it.
     * 
     * @param launch
     *            launch to create the debug target in
     * @param bbServer
     *            the instance of the server we've attached to
     * @param configuration
     *            the launch configuration being launched
     * @param monitor
     *            progress monitor to report to.
     * @return An IDebugTarget object.
     * @throws CoreException
     */
    protected abstract IDebugTarget createDebugTarget(ILaunch launch, IRemoteBeehiveServerInstance bbServer,
        ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException;
    
    /**
     * Returns the server configuration for the given launch configuration.
     * 
     * @param configuration
     *            the launch configuration
     * @return the server configuration for the given launch configuration
     */
    protected IServerConfig getServerConfig(ILaunchConfiguration configuration)
    {
        IServerConfig config = null;
        try
        {
            // A missing attribute passes a null ID on to ConfigMgr; a CoreException while reading
            // the attribute is logged, and null is returned.
            String id = configuration.getAttribute(IMultiSiteLaunchConfigurationConstants.ATTR_SERVER_CONFIGURATION, (String) null);
            config = ConfigMgr.getDefault().getServerConfig(id);
        }
        catch (CoreException e)
        {
            DebugCore.getLogger().log(e);
        }
        return(config);
    }

    /**
     * Returns the site ID for the given launch configuration.
     * 
     * @param configuration
     *            the launch configuration
     * @return the site ID for the given launch configuration
     */
    protected String getSiteID(ILaunchConfiguration configuration)
    {
    	String id = null;
        try
        {
            // A missing attribute or a read failure yields null, which preLaunchCheck reports as
            // an unspecified site.
            id = configuration.getAttribute(IMultiSiteLaunchConfigurationConstants.ATTR_SITE_ID, (String) null);
        }
        catch (CoreException e)
        {
            DebugCore.getLogger().log(e);
        }
        return(id);
    } 
    
    /**
     * Throws a core exception with an error status object built from
     * the given message, lower level exception, and error code.
     * 
     * @param message
     *            the status message
     * @param exception
     *            lower level exception associated with the
     *            error, or <code>null</code> if none
     * @param code
     *            error code
     * @throws CoreException
     */
    protected void abort(String message, Throwable exception, int code) throws CoreException
    {
        // This method always throws, so callers use it to leave the current method with an error
        // status under the plug-in ID.
        throw new CoreException(new Status(IStatus.ERROR, "com.dralelor.studio.debug", code, message, exception));
    }
    
    /**
     * Sets the default source locator if required
     * 
     * @param launch
     * @param configuration
     * @throws CoreException
     */
    protected void setDefaultSourceLocator(IRemoteBeehiveServerInstance bbServer, ILaunch launch,
        ILaunchConfiguration configuration) throws CoreException
    {
        // set default source locator if required
        if(configuration.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID, (String)null) == null)
        {
            // A locator is installed only when the configuration names none, and it is set even
            // when no cartridge lookup path could be built.
            BeehiveSourceLocator substituionLocator = new BeehiveSourceLocator();
            
            // get the ordered list of cartridges loaded for the given site
            String site = getSiteID(configuration);
            
            if(site != null)
            {
                // The cartridge order comes from the server's StudioService for the site; a
                // missing site, service or list leaves the locator without a lookup path.
                IStudioService service = (IStudioService)bbServer.getService("StudioService");
                if(service != null)
                {
                    String[] names = service.getCartridgeList(site);
                    if(names != null)
                    {
                        List<Cartridge> cartridges = new ArrayList<Cartridge>();
                        for(int i = 0; i < names.length; i++)
                        {
                            String name = names[i];
                            Cartridge cartridge = CartridgeManager.getInstance().getCartridge(name);
                            
                            // Names unknown to CartridgeManager are skipped, so the path keeps the
                            // server's order minus those cartridges. Example: a server list [a, b,
                            // c] with b unknown gives [a, c].
                            if(cartridge != null)
                            {
                                cartridges.add(cartridge);
                            }
                        }
                        substituionLocator.setCartridgeLookupPath(cartridges.toArray(new Cartridge[0]));
                    }
                }
            }
            
            launch.setSourceLocator(substituionLocator);
        }
    }
    
    /**
     * Splits ATTR_CARTRIDGE_LIST on commas and keeps only names CartridgeManager knows. Tokens are
     * not trimmed, so "a, b" looks up "a" and " b". Empty tokens are skipped, so "a,,b" gives a
     * and b. A null or blank attribute gives an empty array.
     */
    protected Cartridge[] getConfiguredCartridges(ILaunchConfiguration configuration) throws CoreException
    {        
        List<Cartridge> cartridges = new ArrayList<Cartridge>();
        String cartridgeList = configuration.getAttribute(IMultiSiteLaunchConfigurationConstants.ATTR_CARTRIDGE_LIST, (String) null);        

        if (cartridgeList != null && cartridgeList.trim().length() > 0)
        {
            StringTokenizer st = new StringTokenizer(cartridgeList, ",");
            while (st.hasMoreTokens())
            {
            	Cartridge cartridge = CartridgeManager.getInstance().getCartridge(st.nextToken());
            	if(cartridge != null)
            	{
            		cartridges.add(cartridge);
            	}
            }
        }

        return(cartridges.toArray(new Cartridge[] {}));
        
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#buildForLaunch
     * (org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException
    {
        return(true);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate2#
     * finalLaunchCheck(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException
    {
        // There is no final check, so true lets the launch proceed.
        return(true);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate2#
     * getLaunch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String)
     */
    public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException
    {
        // Each call files the new launch under the host key and replaces any pending launch
        // already stored for that host. A configuration without a server configuration is filed
        // under a null key, which HashMap accepts.
        ILaunch launch = new Launch(configuration, mode, null);
        final String key = getLaunchKey(configuration);
        pendingLaunches.put(key, launch);
        return(launch);
    }
    
    protected String getLaunchKey(ILaunchConfiguration configuration) throws CoreException
    {
        IServerConfig server = getServerConfig(configuration);
        // The key is only the host, so configurations whose server configurations share a host
        // also share one entry in both maps.
        return(server == null ? null : server.getHost());
    }
}
