package com.dralelor.studio.core.common;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

/**
 * Receives workspace resource events per project. A handler returning paths from
 * interestedInDeltasBelowProjectPaths gets handleProjectDelta only for changes below them, while
 * returning null subscribes to every change. Removal arrives through handleProjectRemove after the
 * resources are already gone.
 */
public interface IResourceEventHandler {
    /**
     * Notifies the handler that a project has been removed. It is already
     * removed internally, therefore resource access is not possible anymore. All
     * resources have been removed as well, so it is also not possible to save
     * any other resources, even if safe runnable are used. To fully remove the
     * project it is recommended to only use project or beehive project api
     * internally.
     */
    public void handleProjectRemove(IProject project);

    /**
     * @return all paths within the project that results in a callback of 
     *         {@link IResourceEventHandler#handleProjectDelta(IResourceDelta)} 
     *         when there is a change. Return null to inform about all changes.
     *         Returned paths should always be project relative.
     */
    public IPath[] interestedInDeltasBelowProjectPaths();

    /**
     * This is only called when the paths returned in the method 
     * {@link IResourceEventHandler#interestedInDeltasBelowProjectPaths()} 
     * was redirected to this handler. If null was returned from
     * {@link IResourceEventHandler#interestedInDeltasBelowProjectPaths()}
     * then this method can be used to get notification about all changes. 
     */
    public void handleProjectDelta(IResourceDelta projectDelta);
}
