/*
 * Turns BeehiveProblem objects into workspace problem markers and finds those markers again for a
 * given element. As a check context, doReportProblems first deletes old markers and then creates
 * one marker per problem, all inside a single workspace run. It deletes either every Beehive
 * problem marker on the resources tied to the elements, or only the markers already found for the
 * elements and their children. Lookups gather an element's associated resources, its marker
 * resource, and any resource holding a weak connected marker whose creator-path attribute points
 * back to that element. A static map from element resource to weak connected markers is built on
 * first use, kept current by a resource change listener, and dropped by a shutdown listener.
 */
package com.dralelor.studio.core.common.markers;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.IShutdownListener;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.problems.BeehiveProblem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

public class BeehiveProblemMarkerManager extends BeehiveElementCheckContext implements IBeehiveMarkerConstants
{
	private static final String TRACE_CREATE_PROBLEM_MARKER = "BeehiveProblemMarkerManager#createProblemMarker";
	/**
	 * Marker attribute holding the OS path string of the element's marker resource. It is set on
	 * every problem marker created here and read back to tie a weak connected marker to its real
	 * resource.
	 */
	private static final String	ATTRIBUTE_CREATOR_PATH			= "creator-path";
	
	private static final String MARKER_WEAK_CONNECTED_PROBLEM = "com.dralelor.studio.core.weak_connected_problem";
	private static final String TRACE_WEAK_CONNECTED_MARKER = "BeehiveProblemMarkerManager#weakConnectedMarker";
	/**
	 * Default read when a marker has no creator path; a marker that yields it resolves to no real
	 * resource.
	 */
	private static final String	UNKNOWN_CREATOR_PATH			= "[unkown-creator-path]";

	/**
	 * Maps a real resource to a synchronized set of the weak connected markers pointing at it. It
	 * stays null until initializeWeakConnectedMarkers runs and becomes null again on shutdown.
	 */
	static Map					weakConnectedMarkerResourcesByElementResources	= null;
	
	/**
	 * When true, doReportProblems wipes Beehive problem markers at any depth on all of the
	 * elements' resources instead of deleting only the markers found for the elements.
	 */
	boolean clearOldMarkersRecursiveOnResource = false;

	/**
	 * Files the marker under the resource its creator path names, creating a set of two slots on
	 * first use. Markers whose path resolves to nothing or to their own resource are skipped. The
	 * map must already exist.
	 */
	static void addWeakConnectedMarker(IMarker weakConnectedMarker)
	{
		IResource realResource = getRealResourceForWeakConnectedMarker(weakConnectedMarker);
		if (realResource != null)
		{
			if (!weakConnectedMarkerResourcesByElementResources.containsKey(realResource))
				weakConnectedMarkerResourcesByElementResources.put(realResource, Collections
						.synchronizedSet(new HashSet(2)));

			((Set)weakConnectedMarkerResourcesByElementResources.get(realResource)).add(weakConnectedMarker);
		}
	}

	/**
	 * Collects the associated resources, the element marker resource, the resource its problems go
	 * to by default and every resource carrying a weak connected marker for it. The set drops
	 * duplicates.
	 */
	static Set getProblemMarkerResources(BeehiveElement beehiveElement) throws CoreException
	{
		Set result = new HashSet(5);

		// collect all associated resources
		IResource[] associatedResources = beehiveElement.getAssociatedResources();
		for (int i = 0; i < associatedResources.length; i++)
		{
			result.add(associatedResources[i]);
		}

		// add beehiveMarkerResource
		IResource beehiveMarkerResource = BeehiveMarkerManager.getBeehiveElementMarkerResource(beehiveElement);
		result.add(beehiveMarkerResource);

		// a problem goes by default to this resource, an ancestor's for elements without their own
		IResource associatedResource = beehiveElement.getAssociatedResource();
		if (associatedResource != null)
			result.add(associatedResource);

		// collect weak connected marker resources
		result.addAll(getWeakConnectedMarkerResources(beehiveMarkerResource));

		// Building the result calls getWeakConnectedMarkerResources, so the first lookup also
		// scans the workspace and builds the weak connected marker map.
		return result;
	}

	/**
	 * Recurses through child elements, even though each element's lookup already searches its
	 * resources at full depth. The set keeps a marker found both ways only once, for example one
	 * shared file marker seen by a parent and two children.
	 */
	static Set collectProblemMarkers(BeehiveElement[] beehiveElements) throws CoreException
	{
		Set result = new HashSet(beehiveElements.length * 2);
		for (int i=0; i<beehiveElements.length; i++)
		{
			BeehiveElement beehiveElement = beehiveElements[i];

			// first add all element problem markers
			IMarker[] elementMarkers = getProblemMarkers(beehiveElement, true, true);
			if (elementMarkers.length > 0)
			{
				for (int x=0; x<elementMarkers.length; x++)
				{
					result.add(elementMarkers[x]);
				}
			}

			// now step down to children
			BeehiveElement[] childrenElements = beehiveElement.getChildrenElements();
			if (childrenElements.length > 0)
				result.addAll(collectProblemMarkers(childrenElements));
		}

		return result;
    }

	/**
	 * Covers only the given elements, not their children; callers delete at full depth, which
	 * reaches nested child resources.
	 */
	static Set collectProblemMarkerResources(BeehiveElement[] problemElements) throws CoreException
	{
		Set result = new HashSet(problemElements.length * 2);
		for (int i=0; i<problemElements.length; i++)
		{
			result.addAll(getProblemMarkerResources(problemElements[i]));
		}

		return result;
    }

	/**
	 * Returns null and creates nothing when the problem's resource is null or not accessible, so
	 * such a problem is dropped. A null problem raises IllegalArgumentException.
	 */
	public static IMarker createProblemMarker(BeehiveProblem beehiveProblem) throws CoreException
	{
		if (beehiveProblem == null)
			throw new IllegalArgumentException("Beehive problem must not be null!");

		IMarker marker = null;

		IResource markerResource = beehiveProblem.getResource();
		if (markerResource != null && markerResource.isAccessible())
		{
			// The attributes are built before the marker exists so that they can be set in one
			// call.
			Map attributes = createProblemMarkerAttributes(beehiveProblem);
			marker = markerResource.createMarker(beehiveProblem.getMarkerID());
			marker.setAttributes(attributes);

			if (BeehivePlugin.DEBUG_BEEHIVE_MARKER_MANAGERS)
			{
				StringBuffer debugMessage = new StringBuffer();
				debugMessage.append("new problem marker: ");
				debugMessage.append(beehiveProblem.getBeehiveElement().toStringElement());
				// Other severity values add no label to the trace message.
				switch (beehiveProblem.getSeverity())
				{
					case IMarker.SEVERITY_INFO:
						debugMessage.append(" INFO: ");
						break;

					case IMarker.SEVERITY_WARNING:
						debugMessage.append(" WARNING: ");
						break;

					case IMarker.SEVERITY_ERROR:
						debugMessage.append(" ERROR: ");
						break;
				}
				debugMessage.append(beehiveProblem.getMessage());
				debugMessage.append(" ("+beehiveProblem.getMarkerID()+")");

				BeehivePlugin.getLogger().trace(TRACE_CREATE_PROBLEM_MARKER, debugMessage.toString());
			}
		}

		return marker;
	}

	/**
	 * Order sets precedence: element attributes first, then the problem's own attributes overwrite
	 * them, then defaults fill only the gaps. Problem detail and creator path are always written
	 * last. For example, a problem supplying CHAR_START 12 keeps 12, while a missing CHAR_END
	 * becomes 0.
	 */
	public static Map createProblemMarkerAttributes(BeehiveProblem beehiveProblem)
	{
		assert beehiveProblem != null : "Beehive problem must not be null!";
		assert beehiveProblem.getBeehiveElement() != null : "Beehive problem must have a beehive element!";

		Map attributes = new HashMap(15);
		BeehiveMarkerManager.fillMarkerAttributesForElement(attributes, beehiveProblem.getBeehiveElement());
		attributes.putAll(beehiveProblem.getAttributes());

		// fill some marker attributes
		if (!attributes.containsKey(IMarker.MESSAGE))
			attributes.put(IMarker.MESSAGE, beehiveProblem.getMessage());
		
		if (!attributes.containsKey(IMarker.SEVERITY))
			attributes.put(IMarker.SEVERITY, new Integer(beehiveProblem.getSeverity()));

		// default position attributes
		if (!attributes.containsKey(IMarker.CHAR_START))
			attributes.put(IMarker.CHAR_START, new Integer(0));

		if (!attributes.containsKey(IMarker.CHAR_END))
			attributes.put(IMarker.CHAR_END, new Integer(0));

		// store problem detail class
		attributes.put(ATTRIBUTE_PROBLEM_DETAIL, beehiveProblem.getClass().getName());

		// generate marker attributes for potential problem resolution
		Class[] classes = beehiveProblem.getProblemResolutionActors();
		if (classes != null)
		{
			// Each class name is followed by a colon, so actors A and B give "A:B:". An empty
			// array still gives "" and marks the problem fixable.
			String actorList = "";
			for (int i = 0; i < classes.length; i++)
			{
				actorList += classes[i].getName()+":";
			}
			attributes.put(ATTRIBUTE_RESOLUTION_ACTOR, actorList);
			attributes.put(ATTRIBUTE_RESOLUTION_CONTEXT, beehiveProblem.getProblemResolutionContext());
			attributes.put(ATTRIBUTE_FIXABLE, "true");
		}
		
		// store creator path
		attributes.put(ATTRIBUTE_CREATOR_PATH, getResourcePathString(beehiveProblem.getBeehiveElement()));

		return attributes;
	}

	/**
	 * Delegates to the cartridge's project.
	 */
	public static void deleteAllProblemMarkers(Cartridge cartridge) throws CoreException
	{
		deleteAllProblemMarkers(cartridge.getProject());
	}

	public static void deleteAllProblemMarkers(IProject project) throws CoreException
	{
		BeehiveMarkerManager.deleteAllMarkers(project, MARKER_BEEHIVE_ELEMENT_PROBLEM);
	}

	public static BeehiveElement getBeehiveElement(IMarker marker)
	{
		return BeehiveMarkerManager.getBeehiveElement(marker);
	}

	public static BeehiveElement getBeehiveElement(IMarkerDelta markerDelta)
	{
		return BeehiveMarkerManager.getBeehiveElement(markerDelta);
	}

	/**
	 * The flag picks the Beehive problem type or the general problem type, subtypes included.
	 * includeChildren sets the resource search depth, not the element depth. Inaccessible
	 * resources are skipped, and the collected markers are filtered down to those belonging to the
	 * element. When nothing is found, the shared NO_MARKERS array is returned.
	 */
	public static IMarker[] getProblemMarkers(BeehiveElement beehiveElement, boolean includeChildren,
			boolean onlyBeehiveProblemMarkers) throws CoreException
	{
		List problemMarkers = new ArrayList(10);
		IResource markerResource = null;
		IMarker[] markers = null;

		// get all marker resources to check
		Set markerResources = getProblemMarkerResources(beehiveElement);
		for (Iterator iter = markerResources.iterator(); iter.hasNext();)
		{
			markerResource = (IResource)iter.next();

			if (markerResource.isAccessible())
			{
				markers = markerResource.findMarkers(
						onlyBeehiveProblemMarkers?MARKER_BEEHIVE_ELEMENT_PROBLEM:IMarker.PROBLEM,
						true,
						(includeChildren ? IResource.DEPTH_INFINITE : IResource.DEPTH_ZERO));

				if (markers.length > 0)
					problemMarkers.addAll(Arrays.asList(markers));
			}
		}

		if (!problemMarkers.isEmpty())
			return BeehiveMarkerManager.filterMarkersForBeehiveElement((IMarker[])problemMarkers
					.toArray(new IMarker[problemMarkers.size()]), beehiveElement, null);

		return BeehiveMarkerManager.NO_MARKERS;
	}

	/**
	 * Resolves the creator path against the workspace root. It returns null when the attribute is
	 * missing, when no member exists there, or when the member is the marker's own resource. So
	 * only markers placed away from their element count as weak connected.
	 */
	static IResource getRealResourceForWeakConnectedMarker(IMarker weakConnectedMarker)
	{
		String path = weakConnectedMarker.getAttribute(ATTRIBUTE_CREATOR_PATH, UNKNOWN_CREATOR_PATH);
		if (!UNKNOWN_CREATOR_PATH.equals(path))
		{
			IPath realResourcePath = new Path(path);
			IResource realResource = ResourcesPlugin.getWorkspace().getRoot().findMember(realResourcePath);

			if (realResource != null && !realResource.equals(weakConnectedMarker.getResource()))
				return realResource;
		}

		return null;
	}

	private static String getResourcePathString(BeehiveElement beehiveElement)
	{
		// Stored with toOSString; getRealResourceForWeakConnectedMarker parses it back through
		// Path.
		return BeehiveMarkerManager.getBeehiveElementMarkerResource(beehiveElement).getFullPath().toOSString();
    }

	/**
	 * Triggers the lazy map setup on every call. It returns the resources the weak connected
	 * markers sit on, not the markers themselves, and a shared empty set when there are none.
	 */
	static Set getWeakConnectedMarkerResources(IResource realResource) throws CoreException
    {
		initializeWeakConnectedMarkers();

		Set weakConnectedMarkerResources = (Set)weakConnectedMarkerResourcesByElementResources.get(realResource);
		if (weakConnectedMarkerResources != null && !weakConnectedMarkerResources.isEmpty())
		{
			Set result = new HashSet(weakConnectedMarkerResources.size());
			IMarker weakConnectedMarker = null;
			for (Iterator iter = weakConnectedMarkerResources.iterator(); iter.hasNext();)
			{
				weakConnectedMarker = (IMarker)iter.next();
				result.add(weakConnectedMarker.getResource());

				if (BeehivePlugin.DEBUG_BEEHIVE_MARKER_MANAGERS)
				{
					BeehivePlugin.getLogger().trace(TRACE_WEAK_CONNECTED_MARKER, "found resource: " + realResource);
				}
			}
			return result;
		}

		return Collections.EMPTY_SET;
    }

	/**
	 * Checks the markers that getProblemMarkers gathers with the same flags.
	 */
	public static boolean hasErrors(BeehiveElement beehiveElement, boolean includeChildren,
	        boolean onlyBeehiveProblemMarkers) throws CoreException
	{
		IMarker[] problemMarkers = getProblemMarkers(beehiveElement, includeChildren, onlyBeehiveProblemMarkers);
		return hasErrors(problemMarkers);
	}

	public static boolean hasErrors(IMarker[] problemMarkers)
	{
		return hasSeverity(problemMarkers, IMarker.SEVERITY_ERROR);
	}
	
	public static boolean hasWarnings(IMarker[] problemMarkers)
	{
		return hasSeverity(problemMarkers, IMarker.SEVERITY_WARNING);
	}

	/**
	 * A marker without a severity reads as IMarker.SEVERITY_INFO.
	 */
	private static boolean hasSeverity(IMarker[] problemMarkers, int checkSeverity)
	{
		if (problemMarkers != null)
		{
			for (int i = 0; i < problemMarkers.length; i++)
			{
				int severity = problemMarkers[i].getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
				// Exact match only: an error marker does not count as a warning, so hasWarnings on
				// errors alone is false.
				if (checkSeverity == severity)
	        {
		        return true;
	        }
			}
		}
		else
		{
			return false;
		}

	    return false;
	}
	
	public static boolean hasWarnings(BeehiveElement beehiveElement, boolean includeChildren,
	        boolean onlyBeehiveProblemMarkers) throws CoreException
	{
		IMarker[] problemMarkers = getProblemMarkers(beehiveElement, includeChildren, onlyBeehiveProblemMarkers);
		return hasWarnings(problemMarkers);
	}

	/**
	 * Runs its body only while the map is null. It scans the whole workspace for weak connected
	 * markers, subtypes included, then registers one listener for both resource changes and
	 * shutdown. After shutdown nulls the map, the next call rebuilds it and registers a new
	 * listener.
	 */
	static void initializeWeakConnectedMarkers() throws CoreException
	{
		if (weakConnectedMarkerResourcesByElementResources == null)
		{
			weakConnectedMarkerResourcesByElementResources = Collections.synchronizedMap(new HashMap());

			IMarker[] weakConnectedProblems = ResourcesPlugin.getWorkspace().getRoot().findMarkers(
					BeehiveProblemMarkerManager.MARKER_WEAK_CONNECTED_PROBLEM, true, IResource.DEPTH_INFINITE);
			for (int i = 0; i < weakConnectedProblems.length; i++)
			{
				addWeakConnectedMarker(weakConnectedProblems[i]);
			}

			// add resource change listener
			WeakConnectedMarkerChangeListener listener = new WeakConnectedMarkerChangeListener();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);

			// add shutdown listener
			BeehivePlugin.getInstance().addShutDownListener(listener);
		}
	}

	/**
	 * A resolved resource that has no entry in the map leaves the map unchanged.
	 */
	static void removeWeakConnectedMarker(IMarker weakConnectedMarker)
	{
		IResource realResource = getRealResourceForWeakConnectedMarker(weakConnectedMarker);
		if (realResource != null && weakConnectedMarkerResourcesByElementResources.containsKey(realResource))
		{
			((Set)weakConnectedMarkerResourcesByElementResources.get(realResource)).remove(weakConnectedMarker);
		}
		else if (realResource == null)
		{
			// With no real resource to look under, every set is searched. Iterating a synchronized
			// map's view needs the map's own lock.
			synchronized (weakConnectedMarkerResourcesByElementResources)
			{
				for (Iterator iter = weakConnectedMarkerResourcesByElementResources.values().iterator(); iter.hasNext();)
				{
					((Set)iter.next()).remove(weakConnectedMarker);
				}
			}
		}
	}

	/**
	 * Instances come only from these factories; the private constructor keeps the deletion flag
	 * false unless it is set here.
	 */
	public static BeehiveElementCheckContext createMarkerGeneratingProblemReporter()
    {
	    return new BeehiveProblemMarkerManager();
    }

	public static BeehiveElementCheckContext createMarkerGeneratingProblemReporter(boolean clearOldMarkersRecursiveOnResource)
    {
		BeehiveProblemMarkerManager markerManager = new BeehiveProblemMarkerManager();
		markerManager.clearOldMarkersRecursiveOnResource = clearOldMarkersRecursiveOnResource;
		
	    return markerManager;
    }
	
    /**
     * Disallow creation of BeehiveProblemMarkerManager instances from outside.
     */
    private BeehiveProblemMarkerManager()
    {
    	// nothing to do here
    }
    
	/**
	 * Keeps the static map in step with workspace changes. Only added and removed deltas are
	 * handled; changed markers are ignored.
	 */
	static final class WeakConnectedMarkerChangeListener implements IResourceChangeListener, IShutdownListener
	{
		public void resourceChanged(IResourceChangeEvent event)
		{
			IMarkerDelta[] problemMarkerDeltas = event.findMarkerDeltas(
			        BeehiveProblemMarkerManager.MARKER_WEAK_CONNECTED_PROBLEM, true);
			for (int i = 0; i < problemMarkerDeltas.length; i++)
			{
				IMarkerDelta markerDelta = problemMarkerDeltas[i];
				switch (markerDelta.getKind())
				{
					case IResourceDelta.ADDED:
						addWeakConnectedMarker(markerDelta.getMarker());
						break;

					case IResourceDelta.REMOVED:
						removeWeakConnectedMarker(markerDelta.getMarker());
						break;
				}
			}

		}

		/**
		 * Unregisters from both sources and then clears and nulls the map, so the next lookup
		 * rebuilds it from the workspace.
		 */
		public void shutdown()
		{
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
			BeehivePlugin.getInstance().removeShutDownListener(this);

			weakConnectedMarkerResourcesByElementResources.clear();
			weakConnectedMarkerResourcesByElementResources = null;
		}
	}

	/**
	 * Runs as one workspace runnable so that deletions and creations happen together. Total work
	 * is one unit per problem plus one unit for the deletion phase, which is handed to a
	 * sub-monitor. Old markers go first so that the new ones are not removed with them.
	 */
	protected void doReportProblems(final BeehiveProblem[] problems, final BeehiveElement[] elements, IProgressMonitor monitor) throws BeehiveCoreException, OperationCanceledException
    {
		IWorkspaceRunnable problemMarkerCreator = new IWorkspaceRunnable() {

			public void run(IProgressMonitor monitor) throws CoreException
            {
				monitor.beginTask("Generate markers", problems.length + 1);
				try
				{
					if (clearOldMarkersRecursiveOnResource)
					{
						Set problemMarkerResources = collectProblemMarkerResources(elements);
						IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
						try
						{
							subMonitor.beginTask("Removing old markers", problemMarkerResources.size());
							for (Iterator iter = problemMarkerResources.iterator(); iter.hasNext();)
							{
								IResource problemMarkerResource = (IResource)iter.next();
								// The existence check is needed because deleteMarkers throws a
								// CoreException on a resource that doesn't exist.
								if (problemMarkerResource.exists())
									problemMarkerResource.deleteMarkers(BeehiveProblemMarkerManager.MARKER_BEEHIVE_ELEMENT_PROBLEM, true, IResource.DEPTH_INFINITE);

								if (subMonitor.isCanceled())
								{
									throw BeehiveOperationManager.OPERATION_CANCELED;
								}
								subMonitor.worked(1);
							}
						}
						finally
						{
							subMonitor.done();
						}

					}
					else
					{
						// Deletes only Beehive problem markers already filed under the elements or
						// their descendants. When there are none, the deletion unit is never
						// reported.
						Set problemMarkers = collectProblemMarkers(elements);
						if (!problemMarkers.isEmpty())
						{
							IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
							try
							{
								subMonitor.beginTask("Removing old markers", problemMarkers.size());
								for (Iterator iter = problemMarkers.iterator(); iter.hasNext();)
								{
									IMarker deadMarker = (IMarker)iter.next();
									deadMarker.delete();

									if (subMonitor.isCanceled())
									{
										throw BeehiveOperationManager.OPERATION_CANCELED;
									}
									subMonitor.worked(1);
								}
							}
							finally
							{
								subMonitor.done();
							}
						}
					}

					for (int i=0; i<problems.length; i++)
					{
						// A problem whose resource is inaccessible yields no marker but still
						// counts as one unit of work.
						createProblemMarker(problems[i]);

						if (monitor.isCanceled())
						{
							throw BeehiveOperationManager.OPERATION_CANCELED;
						}
						monitor.worked(1);
					}
				}
				finally
				{
					monitor.done();
				}
            }
		};

		try
		{
			ResourcesPlugin.getWorkspace().run(problemMarkerCreator, monitor);
		}
		catch (CoreException e)
		{
			// Workspace failures are rethrown wrapped as BeehiveCoreException.
			throw new BeehiveCoreException("Error while generating markers for all detected problems.", e);
		}
    }
}
