package com.dralelor.studio.core.common.server;

import org.eclipse.core.resources.IProject;

/**
 * This interface is the public interface to the logical representation of a
 * beehive project and the environment to which it is currently pointed.
 */
public interface IBeehiveServerProject {
    /**
     * Returns the underlying project.
     */
    public IProject getProject();

    /**
     * Returns whether or not this project is currently active.
     */
    public boolean isActiveProject();

    /**
     * Returns the current version for the Beehive server.
     */
    public String getVersion();
}
