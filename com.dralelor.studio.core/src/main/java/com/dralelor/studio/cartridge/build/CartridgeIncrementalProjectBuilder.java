/*
 * Runs element checks as an Eclipse project build step and turns what they find into problem
 * markers. Each build first resolves the project's cartridge through the resource manager, and
 * returns without work when there is no cartridge or either of the two check options is off. Auto
 * and incremental builds walk the resource delta and collect the elements behind added or changed
 * non-derived files, which are then checked one by one. A full build checks the cartridge as a
 * whole instead. Problems gathered in a check context are then reported, and clean deletes all
 * problem markers on the project.
 */
package com.dralelor.studio.cartridge.build;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.markers.BeehiveProblemMarkerManager;
import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CartridgeIncrementalProjectBuilder extends IncrementalProjectBuilder
{
	/**
	 * Resolved anew at the start of every build by initialize(); null when the project does not
	 * map to a cartridge, which makes build return early.
	 */
	private Cartridge cartridge;	
	public static final String BUILDER_ID = "com.dralelor.studio.core.beehiveElementBuilder";

	/**
	 * Returns null when no cartridge is found and an empty array otherwise. Cancellation is
	 * rethrown unchanged. Any other failure is logged and shown as an error marker on the
	 * cartridge instead of failing the build, and only a failure while doing that becomes a
	 * CoreException.
	 */
	@SuppressWarnings("unchecked")
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException
	{

		/*
		 *  setup base cartridge to build
		 *  => initialize and return if not setup
		 */
		initialize();
		// Substituted before any monitor use so the rest of the method can call the monitor
		// without null checks.
		if (monitor == null)
      monitor = new NullProgressMonitor();
		if (getProject() == null || getCartridge() == null)
			return null;
		
		
		/*
		 *  check them if builder is enabled
		 */
		if (BeehiveOptions.getBoolean("com.dralelor.studio.options.checkSupport") && BeehiveOptions.getBoolean("com.dralelor.studio.options.checkSupport.checkOnBuild"))
		{
			// The task has three units: one for collecting elements, then one each for checking
			// and reporting, handed out as SubProgressMonitors of weight 1.
			try
			{
				// init monitor
				monitor.beginTask("Check elements", 3);
				
				// determine objects to check
				Set<BeehiveElement> beehiveElementsToCheck = new HashSet<BeehiveElement>(50);
				// Set only by a full build; in that case the delta is not read and the element set
				// stays empty.
				boolean checkBaseCartridge = false;
				// Any other build kind leaves the set empty and the flag false, so no check runs.
				switch (kind)
				{
					// auto and incremental builds check the changed files only
					case IncrementalProjectBuilder.AUTO_BUILD:
					case IncrementalProjectBuilder.INCREMENTAL_BUILD:
					{
						// check all changed files. collect elements
						IResourceDelta delta = getDelta(getProject());
						// A null delta means no delta is available, and this build then checks
						// nothing.
						if (delta != null)
						{
							delta.accept(new IResourceDeltaVisitor()
							{
								public boolean visit(IResourceDelta e) throws CoreException
								{
									// Children are visited only under a project or folder that was
									// added or changed; returning false prunes the subtree.
									boolean visitChildren = false;
									switch (e.getKind())
									{
										// added or changed file/folder (copied as well)
                    case IResourceDelta.ADDED:
                    case IResourceDelta.CHANGED:
                    {
										  switch (e.getResource().getType())
                      {
                        case IResource.PROJECT:
                        {
                          visitChildren = true;
                          break;
                        }
                        // Derived files are skipped. addChildren is false, so only the file's own
                        // element is queued and not its children; a null element from the resource
                        // manager is dropped by addElementToSet.
                        case IResource.FILE:
                        {
                          // skip derived files
                          if (e.getResource().isDerived())
                            break;

                          // add to do list
                          CartridgeIncrementalProjectBuilder.addElementToSet(beehiveElementsToCheck, BeehiveResourceManager.getInstance().getBeehiveElement(e.getResource()), false);
                          break;
                        }
                        case IResource.FOLDER:
                        {
                          visitChildren = true;
                          break;
                        }
                        default:
                          break;
                      }
										  // Ends the ADDED/CHANGED case so control does not fall
										  // through into REMOVED.
										  break;
                    }
                    
										// remove file/folder/project (includes move)
                    case IResourceDelta.REMOVED:
                  	{
											// Removed resources contribute nothing, and their
											// children are not visited.
											break;
                  	}
                            
										// not interested in action
										case IResourceDelta.ADDED_PHANTOM:
										case IResourceDelta.CONTENT:
										case IResourceDelta.MOVED_FROM:
										case IResourceDelta.MOVED_TO:
										case IResourceDelta.REMOVED_PHANTOM:
										case IResourceDelta.OPEN:
										{
											break;
										}
									}
									return visitChildren;
								}
							});
						}
						break;
					}
					
					// full build: check the complete base cartridge structure
					case IncrementalProjectBuilder.FULL_BUILD:
					{
						checkBaseCartridge = true;
						break;
					}
				}
				// First of the three units: collecting is finished.
				monitor.worked(1);
				
				
				// check all elements
				if (!beehiveElementsToCheck.isEmpty())
				{
					// single and complete base cartridge check
					if (checkBaseCartridge)
					{
						// Each branch creates a new reporter context, runs the check into it, then
						// passes it to reportProblems together with the elements that were
						// checked.
						BeehiveElementCheckContext problemContext = BeehiveProblemMarkerManager.createMarkerGeneratingProblemReporter(true);
						checkCartridge(getCartridge(), problemContext, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
						problemContext.reportProblems(new BeehiveElement[] { getCartridge() }, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
					}
					
					// single element check
					else 
					{
						// Incremental path: each collected element is checked into the shared
						// context, and the same set, copied to an array, scopes the report.
						BeehiveElementCheckContext problemContext = BeehiveProblemMarkerManager.createMarkerGeneratingProblemReporter(true);
						checkElements(beehiveElementsToCheck, problemContext, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
						problemContext.reportProblems(beehiveElementsToCheck.toArray(new BeehiveElement[beehiveElementsToCheck.size()]), new SubProgressMonitor(monitor, 1));
					}		
				}
				
				// check nothing, but do check complete base cartridge structure
				else if (checkBaseCartridge)
				{
					// Full build path: the set is empty here, so the cartridge as a whole is
					// checked and reported as the single element.
					BeehiveElementCheckContext problemContext = BeehiveProblemMarkerManager.createMarkerGeneratingProblemReporter(true);
					checkCartridge(getCartridge(), problemContext, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
					problemContext.reportProblems(new BeehiveElement[] { getCartridge() }, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
				}
			
			} 
			catch (OperationCanceledException oce) 
			{
      	// Rethrown so that cancelling the monitor stops the build instead of being logged as an
      	// error.
      	throw oce;
      } 
      catch (Exception e) 
			{
      	// log error
				try 
				{
					BeehivePlugin.log(new BeehiveCoreException("Erros during build", e));
					// The failure also appears on the cartridge as an error marker carrying the
					// exception's message, so it is visible without opening the log.
					BeehiveProblemMarkerManager.createProblemMarker(new BeehiveProblem(getCartridge(), IMarker.SEVERITY_ERROR, "Problems during build/check (see log): " + e.getLocalizedMessage()));
				}
        catch (CoreException e1) 
        {
        	// Reached only if logging or creating the marker throws; the CoreException wraps the
        	// original build exception, not e1.
        	throw new CoreException(new Status(Status.ERROR, "com.dralelor.studio.core", 0, "Problems during build/check", e));
        }
        
      } 
			finally 
			{
				// Runs on every exit path, so the monitor is closed even after cancellation or an
				// error.
				monitor.done();
      }
		}

		return getRequiredProjects();
	}

	
	private void checkCartridge(Cartridge cartridge, BeehiveElementCheckContext problemContext, IProgressMonitor monitor) throws CoreException, OperationCanceledException
	{
		cartridge.checkElement(problemContext, monitor);
	}
	
	/**
	 * Checks each element into the shared context, one monitor unit per element. Cancelling stops
	 * before the next element and leaves the rest unchecked; set order decides which ones are
	 * reached.
	 */
	private void checkElements(Set<BeehiveElement> elements, BeehiveElementCheckContext problemContext, IProgressMonitor monitor) throws CoreException, OperationCanceledException
	{
		try
		{
			monitor.beginTask("Check Elements", elements.size());
			for (Iterator<BeehiveElement> iterator = elements.iterator(); iterator.hasNext() && !monitor.isCanceled();)
			{
				BeehiveElement element = iterator.next();
				monitor.subTask("Checking " + element.getIdentifyingName());
				element.checkElement(problemContext, new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			}
		}
		finally
		{
			monitor.done();
		}
	}
	
	/**
	 * Adds the element and, when addChildren is true, all its descendants depth-first. Null
	 * elements are ignored. Recursion continues only when Set.add reports a new entry, so an
	 * element already present is not expanded again and a cycle ends. Example: a parent whose two
	 * children share one grandchild adds four elements, and the grandchild is expanded once.
	 */
	public static void addElementToSet(Set<BeehiveElement> beehiveElementSet, BeehiveElement beehiveElement, boolean addChildren)
	{
		if (beehiveElement != null && beehiveElementSet.add(beehiveElement))
		{
			if (addChildren)
			{
				// add children recursively if requested
				BeehiveElement[] children = beehiveElement.getAllChildren();
				for (int i = 0; i < children.length; i++)
				{
					addElementToSet(beehiveElementSet, children[i], addChildren);
				}
			}
		}
	}
	
	
	/*
	 *  Performs initializing.
	 */
	private void initialize()
	{
		// Cleared first so that a cartridge from an earlier build is not kept when the project no
		// longer maps to one.
		cartridge = null;
		IProject project = getProject();
		if (project != null)
		{
			BeehiveElement be = BeehiveResourceManager.getInstance().getBeehiveElement(project);
			// If the project's element is not a Cartridge, the field stays null and build returns
			// early.
			if (be instanceof Cartridge)
				cartridge = (Cartridge) be;
		}
	}

	/*
	 *  Return list of required projects.
	 */
	private IProject[] getRequiredProjects()
	{
		// An empty array names no other projects whose deltas this builder needs on later builds.
		return new IProject[0];
	}
	
	public Cartridge getCartridge() 
	{
		return cartridge;
	}


	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.resources.IncrementalProjectBuilder#clean(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException
	{
		IProject project = getProject();
		// Markers are removed only on an existing, open project; clean runs no check.
		if (project != null && project.isAccessible())
			BeehiveProblemMarkerManager.deleteAllProblemMarkers(project);
	}
	
}
