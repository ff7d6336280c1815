/*
 * Builds BeehiveServerProject objects from workspace projects for the
 * IBeehiveServerProjectProvider interface. getBeehiveServers scans the open projects that carry
 * the server project nature, while getActiveBeehiveServer takes the single project that ServerUtil
 * reports. Both go through create, which asks ConfigMgr for the project's server configuration to
 * decide the active flag. create also reads the version from a properties file in the project's
 * root folder. A project without a configuration is still returned and is marked inactive.
 */
package com.dralelor.studio.serversupport.provider;

import com.dralelor.studio.core.common.server.IBeehiveServerProject;
import com.dralelor.studio.core.common.server.IBeehiveServerProjectProvider;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.util.ServerUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class BeehiveServerProvider implements IBeehiveServerProjectProvider
{
    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.server.IBeehiveServerProjectProvider#getBeehiveServers()
     */
    public IBeehiveServerProject[] getBeehiveServers()
        throws CoreException
    {
        ArrayList<IBeehiveServerProject> beehiveServers = new ArrayList<IBeehiveServerProject>();

        // extract all dralelor server projects
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

        if (projects == null)
        {
            // no projects 
            return new IBeehiveServerProject[0];
        }

        List<IProject> dralelorProjects = new ArrayList<IProject>();

        // filter projects for dralelor server projects
        for (int i = 0; i < projects.length; i++)
        {
            // isOpen is tested first, so hasNature is only asked of open projects; the result
            // keeps the workspace's project order.
            if (projects[i].isOpen() && projects[i].hasNature("com.dralelor.studio.server.serverProjectNature"))
            {
                beehiveServers.add(create(projects[i]));
            }
        }
        return beehiveServers.toArray(new IBeehiveServerProject[0]);
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.server.IBeehiveServerProjectProvider#getActiveBeehiveServer()
     */
    public IBeehiveServerProject getActiveBeehiveServer()
        throws CoreException
    {
        // The active flag here still comes from the stored configuration in create, not from
        // ServerUtil having picked this project.
        return create(ServerUtil.getActiveDralelorServerProject());
    }

    private BeehiveServerProject create(IProject project)
        throws CoreException
    {
        BeehiveServerProject beehiveServerProject = null;
        IServerConfig config;
        // Without a stored configuration the project is reported as not active rather than left
        // out.
        if ((config = ConfigMgr.getDefault().getServerConfig(project)) != null)
        {
            beehiveServerProject = new BeehiveServerProject(project, config.isActiveServer(), getVersion(project));
        }
        else
        {
            beehiveServerProject = new BeehiveServerProject(project, false, getVersion(project));
        }
        return beehiveServerProject;
    }
    
    
    private String getVersion(IProject project)
    {
        String apiVersion = null;
        Properties versionProperties = null;
        FileReader fReader = null;
        try
        {
            if(project != null)
            {
                // Appending a segment and then taking its parent file resolves back to the project
                // location itself, so the properties file is looked up in the project's root
                // folder.
                File projectLocation = project.getLocation().append(".api").toFile().getParentFile();
                File file = new File(projectLocation, ".api.properties");
                
                // A missing file leaves the version null.
                if(file.exists())
                {
                    versionProperties = new Properties();
                    fReader = new FileReader(file);
                    versionProperties.load(fReader);
                    // Only this one key is read; if it is absent, getProperty returns null.
                    apiVersion = versionProperties.getProperty("dralelor-mock.version");
    
                }
            }
        }
        catch(Throwable t)
        {
        }
        finally
        {
            // Any failure while reading is swallowed, so callers get null instead of an exception;
            // the close is wrapped the same way so nothing escapes from the finally block.
            try
            {
                fReader.close();
            }
            catch(Throwable t)
            {
            }
        }
        return apiVersion;
    }

 }
