/*
 * Holds a workspace project together with an active flag and a version string, all set once in the
 * constructor and read back through getters only.
 */
package com.dralelor.studio.serversupport.provider;

import com.dralelor.studio.core.common.server.IBeehiveServerProject;

import org.eclipse.core.resources.IProject;

public class BeehiveServerProject implements IBeehiveServerProject
{
    private IProject project;
    private boolean isActiveProject;
    private String version;

    /**
     * None of the arguments is checked, and BeehiveServerProvider passes a null version when no
     * version file or key is found.
     */
    public BeehiveServerProject(IProject project, boolean isActive, String version)
    {
        this.project = project;
        this.isActiveProject = isActive;
        this.version = version;
    }

    /**
     * @return the project
     */
    public IProject getProject()
    {
        return project;
    }

    /**
     * @return the isActiveProject
     */
    public boolean isActiveProject()
    {
        return isActiveProject;
    }

    /**
     * @return the version
     */
    public String getVersion()
    {
        return version;
    }

}
