/*
 * Acts as the Eclipse UI plug-in activator for the server plug-in and as the hub for
 * server-project lifecycle events. The constructor stores the single instance in a static field,
 * registers a workspace resource-change listener and registers itself with ServerUtil as a
 * ServerListener. The nested listener turns workspace deltas and pre-close events into
 * ServerUtil.serverPreClose, serverRemoved, serverOpened and serverClosed calls. This class's
 * ServerListener callbacks reload registered cartridges, fire a scope change, update the stored
 * server configuration or schedule a project upgrade job. createException, getResourceString and
 * getLogger read the static instance, so they need it set, which holds from construction until
 * stop.
 */
package com.dralelor.studio.server;

import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.common.tools.PluginLogger;
import com.dralelor.studio.core.common.extensionpoint.server.BeehiveServerProjectManager;
import com.dralelor.studio.core.common.server.BeehiveServerScopeManager;
import com.dralelor.studio.core.common.server.IBeehiveServerProject;
import com.dralelor.studio.core.common.server.IBeehiveServerProjectProvider;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

@SuppressWarnings("javadoc")
public class ServerPlugin extends AbstractUIPlugin implements ServerUtil.ServerListener
{
    /**
     * The shared instance.
     */
    private static ServerPlugin plugin;
    /**
     * Loaded by the first call to getResourceBundle and cached; stop clears it, and a failed load
     * leaves it null so the next call tries again.
     */
    private ResourceBundle resourceBundle;
    public final static boolean trace = false; 
    // The plug-in ID
    public static final String PLUGIN_ID = "com.dralelor.studio.server"; //$NON-NLS-1$
    
    /**
     * Created once in the constructor with the plug-in ID and handed out by the static getLogger.
     */
    private final PluginLogger logger;

    /**
     * Builds an ERROR status with code 0 whose plug-in id is the bundle's symbolic name; it
     * dereferences the static instance, so it may only be called between construction and stop.
     */
    public static CoreException createException(String message, Throwable e)
    {
      return new CoreException(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), 0, message, e ));
    }
    
    /**
     * Registration happens here rather than in start, so events are received from the moment the
     * framework instantiates the activator.
     */
    public ServerPlugin()
    {
        super();
        // Set first so that getDefault, getLogger and createException work for any callback that
        // arrives once the listeners below are registered.
        plugin = this;
        logger = new PluginLogger(PLUGIN_ID);
        final ServerChangeListener listener = new ServerChangeListener();
        // The bitmask asks for post-change deltas, which carry removed and opened or closed
        // projects, plus pre-close and pre-delete notifications; ServerChangeListener acts only on
        // POST_CHANGE and PRE_CLOSE.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
        ServerUtil.addListener(this);
    }

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
    }

    /**
     * This method is called when the plug-in is stopped
     */
    @Override
    public void stop(BundleContext context) throws Exception
    {
        // The superclass is stopped first, then the static instance and cached bundle are cleared;
        // after this getDefault returns null.
        super.stop(context);
        plugin = null;
        resourceBundle = null;
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    static public ServerPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Returns the message bundle which contains user messages
     * @param key
     * @return value
     */
    static public String getResourceString(String key)
    {
        // Falls back to the key itself: if no bundle could be loaded or the key is absent,
        // getResourceString("server.title") returns "server.title".
        ResourceBundle resourceBundle = getDefault().getResourceBundle();
        try
        {
            return (resourceBundle != null) ? resourceBundle.getString(key) : key;
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    /**
     * 
     * @return resource bundle
     */
    public ResourceBundle getResourceBundle()
    {
        try
        {
            if (resourceBundle == null)
                resourceBundle = ResourceBundle.getBundle("com.dralelor.studio.server.ServerPluginResources");
        }
        catch (MissingResourceException x)
        {
            resourceBundle = null;
        }
        return resourceBundle;
    }

    /**
     * Returns an image descriptor for the image file at the given
     * plug-in relative path
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * 
     * @return workspace
     */
    public static IWorkspace getWorkspace()
    {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Return true if the given debug option is enabled.
     * 
     * @return true if the given debug option is enabled
     */
    public boolean isDebugging(String option)
    {
      // Reads the platform debug option "<symbolic name>/debug/<option>", so
      // isDebugging("builder") checks ".../debug/builder"; an unset option gives false, and a
      // value such as " TRUE " counts as enabled after trimming and a case-insensitive comparison.
      String value = Platform.getDebugOption(getBundle().getSymbolicName() + "/debug/" + option);
      if (value == null)
        return false;

      return value.trim().equalsIgnoreCase("true");
    }

    /**
     * Returns the logger of the current instance, so it needs the static instance to be set.
     */
    public static final PluginLogger getLogger()
    {
      return ServerPlugin.getDefault().logger;
    }

    /**
     * Creation and update both only refresh the API version held by the project's server
     * configuration.
     */
    @Override
    public void serverCreated(IProject project)
    {
        updateAPIVersion(project); 
    }

    @Override
    public void serverRemoved(IProject project)
    {
        handleClosedOrRemoved(project);
    }
    
    /**
     * Shared by serverRemoved and serverClosed. The cartridge reload and scope event run whenever
     * any active server is defined, not only when the affected project is that server; a
     * CoreException is logged to the plug-in log instead of reaching the event source.
     */
    private void handleClosedOrRemoved(IProject project)
    {
        try
        {
            IBeehiveServerProjectProvider provider = BeehiveServerProjectManager.getInstance().getBeehiveServerProjectProvider();
            if ((provider != null) && (provider.getActiveBeehiveServer() != null))
            {
                CartridgeManager.getInstance().reloadRegisteredCartridges(new NullProgressMonitor());

                BeehiveServerScopeManager.getInstance().fireBeehiveScopeChanged();
            }
        }
        catch (CoreException e)
        {
            getLog().log(new Status(IStatus.ERROR, ServerPlugin.PLUGIN_ID, IStatus.ERROR, "An error occurred while closing or removing the project.", e));
        }
    }
    /**
     * Runs in two independent parts: a background job that upgrades the opened project, and a
     * synchronous cartridge reload. The job always returns OK and discards any exception, so a
     * failed upgrade leaves no status or log entry.
     */
    @Override
    public void serverOpened(final IProject project)
    {
        try
        {
            Job job = new Job("Upgrade Documentation")
            {

                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    try
                    {
                        ServerUtil.upgradeProject(project);
                    }
                    catch (Exception e)
                    {
                    }

                    return Status.OK_STATUS;
                }

            };

            // Scheduling returns at once, so the cartridge reload below may run before the upgrade
            // job has finished.
            job.schedule();
        }
        catch (Exception e)
        {
        }

        try
        {
            IBeehiveServerProjectProvider provider = BeehiveServerProjectManager.getInstance().getBeehiveServerProjectProvider();
            if (provider != null)
            {
                IBeehiveServerProject activeServer = provider.getActiveBeehiveServer();
                // The active server is matched to the opened project by name; an active server
                // without a project, or with a different one, skips the reload.
                if ((activeServer != null) && (activeServer.getProject() != null) && (activeServer.getProject().getName().equals(project.getName())))
                {
                    // Reload the cartridges only when the opened project is the active server
                    CartridgeManager.getInstance().reloadRegisteredCartridges(new NullProgressMonitor());

                    BeehiveServerScopeManager.getInstance().fireBeehiveScopeChanged();
                }
            }
        }
        catch (CoreException e)
        {
            getLog().log(new Status(IStatus.ERROR, ServerPlugin.PLUGIN_ID, IStatus.ERROR, "An error occurred while opening the project.", e));
        }
    }

    /**
     * Called from the PRE_CLOSE handler while the project is still open, so its configuration can
     * still be read; the server is marked inactive and the config saved back. A CoreException from
     * reading or saving is ignored.
     */
    @Override
    public void serverPreClose(IProject project)
    {
        try
        {
            ConfigMgr cm = ConfigMgr.getDefault();
            IServerConfig config = cm.getServerConfig(project);
            if (config != null)
            {
                config.setActiveServer(false);
                cm.saveServerConfig(project, config);
            }
        }
        catch (CoreException e)
        {
        }
    }
    
    @Override
    public void serverClosed(IProject project)
    {
        handleClosedOrRemoved(project);
    }

    @Override
    public void serverUpdated(IProject project)
    {
        updateAPIVersion(project);
    }
    /**
     * Recomputes the API version from the configuration through ConfigMgr and stores it on the
     * same config object; no saveServerConfig call follows here. Any Throwable is caught and
     * discarded.
     */
    private void updateAPIVersion(IProject project)
    {
        try {
            ConfigMgr cm = ConfigMgr.getDefault();
            IServerConfig config = cm.getServerConfig(project);
            config.setAPIVersion(cm.getAPIVersion(config));
        }
        catch( Throwable t )
        {
        }
    }
    
    /*
     * Resource change listener to listen for when Beehive Server projects are closed.
     * 
     */
    static class ServerChangeListener implements IResourceChangeListener
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public void resourceChanged(IResourceChangeEvent event)
        {
	        if(event == null)
	        	return;
        
            switch (event.getType())
            {
                case IResourceChangeEvent.POST_CHANGE:
                    handleServerProjectChange(event);
                    break;
                case IResourceChangeEvent.PRE_CLOSE:
                    handleServerProjectClosed(event);
                    break;
            }
        }

        /**
         * Notifies listeners that the project is about to be closed.
         * 
         * @param event the resource change event to handle
         */
        private void handleServerProjectClosed(IResourceChangeEvent event)
        {
            // For PRE_CLOSE the event carries the project about to close rather than a delta, so
            // only that resource is examined.
            IResource resource = event.getResource();
            if (resource instanceof IProject)
            {
                ServerUtil.serverPreClose((IProject) resource);
            }
        }

        /**
         * Only the root delta's direct children are examined, which for a workspace delta are
         * projects. A child is either removed or has its open state toggled; other changes are
         * skipped.
         */
        private void handleServerProjectChange(IResourceChangeEvent event)
        {
            IResourceDelta delta = event.getDelta();
            if (delta == null)
                return;

            if (delta.getKind() == IResourceDelta.CHANGED)
            {
                IResourceDelta[] affectedResource = delta.getAffectedChildren();
                for (int i = 0; i < affectedResource.length; i++)
                {
                    if (affectedResource[i].getKind() == IResourceDelta.REMOVED)
                    {
                        IResource resource = affectedResource[i].getResource();
                        if (resource != null)
                        {
                            IProject affectedProject = null;
                            if (resource instanceof IProject)
                            {
                                affectedProject = (IProject) resource;
                            }

                            // A moved or renamed project also shows up as REMOVED but with
                            // MOVED_TO set, and REPLACED marks a replacement; neither is reported
                            // as a removal.
                            if (((affectedResource[i].getFlags() & IResourceDelta.MOVED_TO) == 0) && ((affectedResource[i].getFlags() & IResourceDelta.REPLACED) == 0))
                            {
                                try
                                {
                                    // The nature of a deleted project can no longer be read, so it
                                    // is reported as removed when the check cannot be made.
                                    if (affectedProject.hasNature("com.dralelor.studio.server.serverProjectNature") == true)
                                        ServerUtil.serverRemoved(affectedProject);
                                }
                                catch (CoreException e)
                                {
                                    ServerUtil.serverRemoved(affectedProject);
                                }
                            }
                        }
                    }
                    else if ((affectedResource[i].getFlags() & IResourceDelta.OPEN) != 0)
                    {
                        IResource resource = affectedResource[i].getResource();
                        if (resource != null)
                        {
                            IProject affectedProject = null;
                            if (resource instanceof IProject)
                            {
                                affectedProject = (IProject) resource;
                            }

                            // The OPEN flag says the open state changed in either direction, so
                            // the current isOpen value tells which way it went.
                            if (affectedProject.isOpen())
                            {
                                try
                                {
                                    // Only projects with the server nature are reported as opened;
                                    // a CoreException from the nature lookup suppresses the
                                    // report.
                                    if (affectedProject.hasNature("com.dralelor.studio.server.serverProjectNature") == true)
                                    {
                                        ServerUtil.serverOpened(affectedProject);
                                    }
                                }
                                catch (CoreException e)
                                {
                                }
                            }
                            else
                            {
                                // A closed project's natures cannot be read, so every project that
                                // closes is reported, server project or not.
                                ServerUtil.serverClosed(affectedProject);
                            }
                        }
                    }
                }
            }
        }
    }
}
