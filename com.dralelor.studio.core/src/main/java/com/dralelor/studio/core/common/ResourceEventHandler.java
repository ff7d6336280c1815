/*
 * Listens to workspace resource changes and passes them on to registered IResourceEventHandler
 * objects. Before a build, isAffectedBy first checks the delta. If it holds anything besides
 * marker or sync changes, each changed project's delta goes to the handlers mapped to paths
 * present in it. Before a project is closed or deleted, every registered handler gets
 * handleProjectRemove. addHandler and removeHandler keep two shared structures in step, the flat
 * handler list and the path-to-handlers map, and every event is bracketed by start and finish
 * calls on BeehiveElementManager.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.common.tools.ListenerList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class ResourceEventHandler implements IResourceChangeListener {

    /**
     * Maps each project-relative IPath to the list of handlers interested in it. The map object
     * itself is the lock for updates and for the snapshot taken during dispatch.
     */
    private Map handlersByPath = new HashMap(20);
    /**
     * Holds every added handler, whatever its paths, and is used to send project-removal notices.
     */
    private ListenerList handlers = new ListenerList(6);

    ResourceEventHandler() {
    }

    public void resourceChanged(IResourceChangeEvent event) {
        BeehiveElementManager.getInstance().startBeehiveElementChange();
        try {
            switch (event.getType()) {

                case IResourceChangeEvent.POST_CHANGE:
                // Post-change and post-build events are ignored, so delta work happens only at
                // PRE_BUILD.
                case IResourceChangeEvent.POST_BUILD:
                    break;
                case IResourceChangeEvent.PRE_BUILD:
                    // isAffectedBy walks the delta first, so no handler is called when the only
                    // changes are marker or sync changes.
                    if (isAffectedBy(event.getDelta())) {
                    	processRootDelta(event.getDelta());
                    }
                    break;

                case IResourceChangeEvent.PRE_CLOSE:
                case IResourceChangeEvent.PRE_DELETE:
                    // For these event types getResource() is the project being closed or deleted,
                    // and every handler is told, whatever paths it registered.
                    if (event.getResource().getType() == IResource.PROJECT) {
                        Object listeners[] = handlers.getListeners();
                        for (int i = 0; i < listeners.length; i++) {
							((IResourceEventHandler) listeners[i]).handleProjectRemove((IProject)event.getResource());
						}
                    }
                    break;
                case IResourceChangeEvent.PRE_REFRESH:
            }
        }
        finally {
            // This sits in a finally block, so the change bracket is closed even when a handler
            // throws.
            BeehiveElementManager.getInstance().finishBeehiveElementChange();
        }
    }

    private void processRootDelta(IResourceDelta delta) {
        if (delta == null) {
            return;
        }

        Map localHandlersByPath;
        synchronized (handlersByPath) {
            // Only the map is copied and the per-path lists stay shared; processProjectDelta takes
            // an array copy of each list before calling its handlers.
            localHandlersByPath = new HashMap(handlersByPath);
        }
        if (localHandlersByPath.isEmpty()) {
            return;
        }

        // Each project delta gets its own list. A handler therefore gets at most one delta per
        // project, even when several of its paths match.
        IResourceDelta ad[] = delta.getAffectedChildren();
        for (int i = 0; i < ad.length; i++) {
            List pathsSentTo = new ArrayList(localHandlersByPath.size());
            processProjectDelta(ad[i], localHandlersByPath, pathsSentTo, this);
		}
    }

    private static void processProjectDelta(IResourceDelta resourceDelta, Map handlersMap, List pathsProcessed, ResourceEventHandler resEventHandler) {		
        Object paths[] = handlersMap.keySet().toArray();
        // Sorting by string form makes handler calls follow path order, e.g. handlers for "/a" run
        // before handlers for "/b".
        Arrays.sort(paths, new Comparator() {

            public int compare(Object o1, Object o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        for (int i = 0; i < paths.length; i++) {
            IPath path = (IPath) paths[i];
            // findMember resolves the path relative to the project delta. Null means nothing under
            // that path changed, so its handlers are skipped.
            if (resourceDelta.findMember(path) == null) {
                continue;
            }
            List list = (List) handlersMap.get(path);
            Object handlerArray[] = list == null ? new Object[0] : list.toArray();
            for (int j = 0; j < handlerArray.length; j++) {
                IResourceEventHandler resEventDelta = (IResourceEventHandler) handlerArray[j];
                if (!pathsProcessed.contains(resEventDelta)) {
                    pathsProcessed.add(resEventDelta);
                    resEventDelta.handleProjectDelta(resourceDelta);
                }
            }
        }
    }

    public boolean isAffectedBy(IResourceDelta delta) {
        if (delta != null) {
            try {
				// The visitor throws FoundRelevantDeltaException to end the walk at the first
				// relevant node. Otherwise returning true keeps it descending into children.
				delta.accept(new IResourceDeltaVisitor() {
					public boolean visit(IResourceDelta delta) throws CoreException {
					    switch (delta.getKind()) {
					        case IResourceDelta.ADDED:
					        case IResourceDelta.REMOVED:
				                throw new FoundRelevantDeltaException(ResourceEventHandler.this);	                
					        case IResourceDelta.CHANGED:
					            // leaf 
				                if (delta.getAffectedChildren().length == 0) {
				                    // Masking drops marker and sync bits. Example: flags of
				                    // MARKERS alone give 0 and the walk goes on, while CONTENT
				                    // plus MARKERS leaves CONTENT and the delta counts as
				                    // relevant.
				                    if ((delta.getFlags() & ~(IResourceDelta.MARKERS | IResourceDelta.SYNC)) != 0)
				                        throw new FoundRelevantDeltaException(ResourceEventHandler.this);
				                }
					            break;
					    }
					    return true;
					}
				});
			} catch (FoundRelevantDeltaException e) {				
				// The exception's field is not read here; catching it only signals that a relevant
				// node was found.
				return true;
			} catch (CoreException e) {				
			}
        }
        // A null delta, a walk that finds nothing and a CoreException during the walk all end here
        // as false.
        return false;
    }

    public void addHandler(IResourceEventHandler listener) {
        if (listener == null) {
            return;
        }
        synchronized (handlers) {
            handlers.add(listener);
        }
        // The paths are read once here and read again in removeHandler, so a handler must return
        // the same paths both times for its map entries to be removed.
        IPath[] deltaPaths = listener.interestedInDeltasBelowProjectPaths();
        for (int i = 0; i < deltaPaths.length; i++) {
        	map(deltaPaths[i], listener);
        }
    }

    public void removeHandler(IResourceEventHandler listener) {
        if (listener == null) {
            return;
        }
        synchronized (handlers) {
            handlers.remove(listener);
        }
        IPath[] deltaPaths = listener.interestedInDeltasBelowProjectPaths();
        for (int i = 0; i < deltaPaths.length; i++) {
        	unmap(deltaPaths[i], listener);
        }
    }

    private void map(IPath path, IResourceEventHandler listener) {
        synchronized (handlersByPath) {
            // A path with no entry gets a new list, and a handler already listed under that path
            // is not added twice.
            if (!handlersByPath.containsKey(path)) {
                handlersByPath.put(path, new ArrayList(2));
            }
            List list = (List) handlersByPath.get(path);
            if (!list.contains(listener)) {
                list.add(listener);
            }            
        }
    }

    private void unmap(IPath path, IResourceEventHandler listener) {
        // Removing the last handler leaves an empty list under the path, and dispatch then finds
        // no handlers there.
        if (handlersByPath.containsKey(path)) {
            synchronized (handlersByPath) {
                List list = (List) handlersByPath.get(path);
                if (list != null && list.contains(listener)) {
                    list.remove(listener);
                }
            }
        }
    }
}
