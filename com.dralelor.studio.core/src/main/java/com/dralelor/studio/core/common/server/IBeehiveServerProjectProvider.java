package com.dralelor.studio.core.common.server;

import org.eclipse.core.runtime.CoreException;

/**
 * Provides the beehive server projects and the active one.
 */
public interface IBeehiveServerProjectProvider
{
    /**
     * Returns the beehive projects in the selection scope
     */
    public IBeehiveServerProject[] getBeehiveServers() throws CoreException;

    /**
     * Returns the scoped or active beehive project
     */
    public IBeehiveServerProject getActiveBeehiveServer() throws CoreException;

}
