package com.dralelor.studio.cartridge;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.core.common.BeehiveAdapterManager;
import com.dralelor.studio.core.common.BeehiveElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The {@code BeehiveServer} is the root model element.  In Beehive
 * all cartridges are loaded through this class.
 */
public class BeehiveServer extends BeehiveElement
{
    /**
     * Beehive Server "home" property id.
     */
    public final static String ID_PREF_PROPERTIES_LOCATION = "BeehiveServer.IS_HOME";
    
    /**
     * ID of the preffered server.
     */
    public final static String ID_PREF_PREFERED_SERVER = BeehiveServer.class.getSimpleName() + ".serverId";

    /**
     * Event identifier the must be send when the preferred home changes.
     */
    public final static String EVENT_ID_BEEHIVE_HOME = BeehiveServer.class.getName() + ".change.beehiveHome";

    /**
     * BeehiveServer instance.
     */
	private static BeehiveServer instance = null;

	/**
	 * ID of the server that this instance represents.
	 */
	private String instanceServerId;
	
	/**
	 * Retrieves the BeehiveServer.
	 * 
	 * @return BeehiveServer instance
	 */
    public static BeehiveServer getInstance()
    {
    	// If create throws, instance stays null and the next call retries. If initialize throws,
    	// the assigned instance is kept and returned.
    	if (null == instance)
    	{
    		try
    		{
    		    if ( BeehivePlugin.DEBUG_STARTUP )
    		    {
    		        BeehivePlugin.beginTrace(BeehiveServer.class.getSimpleName(), "creation started.");
    		    }
        		// The root element has an empty name and no parent. isValidParent accepts only
        		// null.
        		instance = (BeehiveServer) create(BeehiveServer.class, "", null);
        		
        		if ( BeehivePlugin.DEBUG_STARTUP )
        		{
        		    BeehivePlugin.trace(
        		            BeehiveServer.class.getSimpleName(), 
        		            "prefered sever: " + BeehiveServer.getServerId());
        		}
        		
            	instance.initialize();
            }
            catch (CoreException e)
            {
            	BeehivePlugin.getLogger().log(
            			"Error while initalizing the beehive model element!", e);
            }
    		finally
    		{
    		    if ( BeehivePlugin.DEBUG_STARTUP )
                {
                    BeehivePlugin.endTrace(BeehiveServer.class.getSimpleName(), "creation finished.");
                }
    		}
    	}
    	
    	return instance;
    }

    /**
     * Completes the create()/initialize() pattern by clearing the
     * first-time flag (flag 4).
     * 
     * @throws CoreException
     */
    public synchronized void initialize() throws CoreException
    {
    	// Per the doc comment, flag 4 is the first-time flag. Clearing it ends the
    	// create/initialize sequence.
    	setFlag(4, false);
    }
    
    /**
     * {@inheritDoc}
     */
    protected boolean isFirstLoad()
    {
    	return false;
    }
    
	/**
	 * {@inheritDoc}
	 */
    protected void appendToStringDetails(StringBuffer buffer)
    {
    	//Intentionally Blank
    }

	/**
	 * {@inheritDoc}
	 */
    public String getElementTypeName()
    {
    	return BeehiveServer.class.getSimpleName();
    }

    /**
     * Retrieves a property from the server.
     * 
     * @param propertyName
     * 			Name of the property to look for.
     * 
     * @return The property.
     */
	public String getServerProperty(String propertyName)
	{
		return "";
	}

	/**
	 * {@inheritDoc}
	 * @see com.dralelor.studio.core.common.BeehiveElement#getAdapter(java.lang.Class)
	 */
    public Object getAdapter(Class adapter)
    {
		return BeehiveAdapterManager.getInstance().getAdapter(getClass(), adapter);
	}

    /**
     * {@inheritDoc}
     */
    public Cartridge getCartridge()
    {
        // The root element belongs to no cartridge and no project, and getBeehiveProject below
        // also returns null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public BeehiveProject getBeehiveProject()
    {
        return null;
    }

    /**
     * Return the IProject that identifies the current server.
     * 
     * @return The project in the workspace that represents the server currently installed.
     * 
     * @throws CoreException
     */
    public static IProject getDralelorServerProject() throws CoreException
    {
    	IProject[] projects =
    		ResourcesPlugin.getWorkspace().getRoot().getProjects();

    	// A null array is treated as no server project.
    	if (projects == null)
    	{
    	   return null;
    	}
    	
    	IProject serverProject = null;
    	
    	// the first open server project is used
    	for (int i = 0; i < projects.length; i++)
    	{
    		// isOpen is checked before hasNature, which throws for closed projects. The first
    		// match in workspace order wins.
    		if (projects[i].isOpen() 
    			&& projects[i].hasNature("com.dralelor.studio.server.serverProjectNature"))
			{
    			serverProject = projects[i];
    		    break;
			}
    	}

    	return serverProject;
    }
    
    /**
     * Get all the projects in the workspace that represent a Commerce Cloud Digital server.
     * 
     * @return An array with the projects in the workspace that represents a Commerce Cloud Digital server.
     * 
     * @throws CoreException
     */
    public static IProject[] getDralelorServerProjects() throws CoreException
    {
    	IProject[] projects =
    		ResourcesPlugin.getWorkspace().getRoot().getProjects();

    	// A null array gives an empty result, never null.
    	if (projects == null)
    	{
    	   return new IProject[0];
    	}

    	List list = new ArrayList();
    	
    	for (int i = 0; i < projects.length; i++)
    	{
    		if (projects[i].isOpen() 
    			&& projects[i].hasNature("com.dralelor.studio.server.serverProjectNature"))
			{
    			list.add(projects[i]);
			}
    	}

    	// The result follows the order of the workspace's project list.
    	return (IProject[])list.toArray(new IProject[list.size()]);
    }

    /**
     * Return the id of the preferred server from the plugin preferences.
     * 
     * @return The ID of the currently selected preferred server.
     */
    public static String getServerId()
    {
    	return BeehivePlugin.getInstance().getPluginPreferences().getString(ID_PREF_PREFERED_SERVER);
    }
    
    /**
     * Return the id of the server of the current instance.
     * 
     * @return The server id of this instance.
     */
    public String getInstanceServerId()
    {
    	return instanceServerId;
    }

    /**
     * {@inheritDoc}
     */
    protected boolean isValidParent(BeehiveElement element) 
    {
        // Only a null parent is accepted, so the server is always the root of the model.
        return null == element;
    }

    /**
     * Loads all the cartridges from the server.
     * 
     * @throws CoreException
     */
    protected void loadChildren() throws CoreException
    {
		// Cartridges are loaded only once instance has been assigned. Calls made before that load
		// nothing.
		if (BeehiveServer.instance != null)
        {
			CartridgeManager.getInstance().loadCartridges(
				new NullProgressMonitor());
        }
    }
    
    /**
     * Returns true if the given project is a Commerce Cloud Digital server project,
     * false otherwise.
     * 
     * @param project
     *            project to check
     * @return true if the given project is an accessible Commerce Cloud Digital
     *         server project, false otherwise.
     */
    public static boolean isServerProject(IProject project)
    {
		try {
			// A null or inaccessible project returns false without calling hasNature.
			if (project == null || !project.isAccessible())
			{
				return false;
			}
			return project.hasNature("com.dralelor.studio.server.serverProjectNature");
		}
		catch (CoreException e) {
			return false;
		}
    }
    
    /**
     * Cleans up the existing Model children by removing the children
     * that are not associated with a {@link BeehiveProject}.
     */
    public void removeRegisteredCartridges()
    {
    	// clean up only on non-project elements
    	BeehiveElement[] childElements = getChildrenElements();

    	for (BeehiveElement child : childElements)
    	{
    		// Children backed by a workspace project are kept. Only those without one are removed.
    		if (child.getBeehiveProject() == null)
    		{
    			child.remove();
    		}
    	}
    }
}
