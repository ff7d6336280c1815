package com.dralelor.studio.core.common.problems;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.view.ImageDescriptorRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.IMarkerResolutionGenerator2;

/**
 * Class which implements {@link org.eclipse.ui.IMarkerResolutionGenerator}.
 * <p>
 * It implements <code>getResolutions(IMarker marker)</code> by obtaining the corresponding 
 * {@link BeehiveElement}-derived model object via {@link BeehiveMarkerManager}, and then examining the
 * "problemResolutionActor" marker attribute. This attribute's value is a colon-separated list of
 * {@link BeehiveElementProblemSolver} class names for dealing with this problem.
 * <p>
 * This class has at its core the 
 * <code>public IMarkerResolution[] getResolutions(IMarker marker)</code> method of 
 * {@link org.eclipse.ui.IMarkerResolutionGenerator IMarkerResolutionGenerator} and
 * <code>boolean hasResolutions(IMarker marker)</code> of 
 * {@link org.eclipse.ui.IMarkerResolutionGenerator2 IMarkerResolutionGenerator2}, both of which require knowing how to
 * obtain an array of <code>IMarkerResolution</code> instances, each of which encapsulates a problem solver which 
 * enables the user to modify one or more of the Beehive elements which are deemed to be the cause of a problem.
 * 
 */
public class BeehiveProblemMarkerResolutionGenerator implements IMarkerResolutionGenerator, 
		IMarkerResolutionGenerator2 {
	
		
    /**
     * Shared empty result, returned whenever the marker offers no solvers.
     */
    private static IMarkerResolution[] NO_RESOLUTIONS = new IMarkerResolution[0];
    
    /*
     * @see org.eclipse.ui.IMarkerResolutionGenerator2#hasResolutions
     */
    public boolean hasResolutions(IMarker marker) {
		// All actors are instantiated just for this test. A non-null list holds only solvers that
		// pass canRun, so at least one resolution exists.
		if (getProblemSolvers(marker) != null) {
			return true;
        }		
		
        return false;
    }

    /*
     * @see IMarkerResolutionGenerator#getResolutions(IMarker)
     */
    public IMarkerResolution[] getResolutions(IMarker marker) {
    	List problemSolvers = getProblemSolvers(marker);
    	
    	if (problemSolvers != null) {
    		List markerResolutions = new ArrayList();
    		
    		for (Iterator solverIter = problemSolvers.iterator(); solverIter.hasNext();) {
    			BeehiveElementProblemSolver problemSolver = (BeehiveElementProblemSolver)solverIter.next();
    			
    			String[] optionMessages = problemSolver.getOptionMessages();
    		
	    		if (optionMessages != null) {
	    			for (int index = 0 ; index < optionMessages.length; index++) {
		    			// One resolution is created per option message, and all of them share one
		    			// solver instance. A solver with three messages yields resolutions for
		    			// options 0, 1 and 2.
		    			markerResolutions.add(new MarkerResolution(problemSolver, index));
		    		}
	    		}
    		}

    		return (IMarkerResolution[])markerResolutions.toArray(new IMarkerResolution[0]);
    	}
    	
    	return NO_RESOLUTIONS;
    }

    /**
     * Return a list of the problem solvers enabled by this marker. If there are no problem solvers
     * then it returns null;
     * @return the list of problem solvers for this marker
     */
    protected List getProblemSolvers(IMarker marker) {
    	BeehiveElement beehiveElement = 
    		BeehiveMarkerManager.getBeehiveElement(marker, true);
    	
		if (beehiveElement != null) {
			String actorsString = 
				marker.getAttribute("problemResolutionActor", "");
			
			if (actorsString.length() != 0) {
				List problemSolvers = null;
			    
				BeehiveElementProblemSolver problemSolver = 
					null;
				
				// Class names are separated by ':'. StringTokenizer skips empty tokens, so
				// "a.B::c.D" yields two classes.
				StringTokenizer actorsTokenizer = new StringTokenizer(actorsString, ":");
				
				while(actorsTokenizer.hasMoreTokens()) {
					try {
						// Class.forName resolves through this class's loader, so solver classes
						// must be visible to this plugin.
						Class actorClass = Class.forName(actorsTokenizer.nextToken());
						
						// A class that is not a solver fails the cast. One without an accessible
						// no-argument constructor fails here too. Both are caught below.
						problemSolver = 
							(BeehiveElementProblemSolver)actorClass.newInstance();
						
						problemSolver.setBeehiveElement(beehiveElement);
						problemSolver.setMarker(marker);
						
						// At this point the option is still 0, so a solver whose first option
						// cannot run is dropped with all of its options.
						if (problemSolver.canRun()) {
							if (problemSolvers == null) {
								problemSolvers = new ArrayList(2);
							}
							problemSolvers.add(problemSolver);
						}
					}
					catch (Exception e) {
				    	// A failing actor is logged and skipped, and the remaining actors are
				    	// still tried.
				    	BeehivePlugin.log(e);
					}
				}
				
				// Null, never an empty list, when no actor could run.
				return problemSolvers;
			}
		}
		
		return null;
    }

    /**
     * Marker resolution which runs one option of a problem solver.
     */
    public class MarkerResolution implements IMarkerResolution, IMarkerResolution2 {
        private int option;
		private BeehiveElementProblemSolver problemSolver;
    	
        MarkerResolution(
        	BeehiveElementProblemSolver problemSolver, int option) {
            this.problemSolver = problemSolver;
            this.option = option;
        }

        /*
         * @see IMarkerResolution#getLabel()
         */
        public String getLabel() {
            return problemSolver.getOptionMessages()[option];
        }
        
		public String getDescription() {
			return getSolver().getDescription();
		}

		public Image getImage() {
			ImageDescriptor imageDescriptor= getSolver().getImageDescriptor();
			if (imageDescriptor != null) {
				return ImageDescriptorRegistry.getSharedImageDescriptorRegistry().get(imageDescriptor);
			}
			return null;
		}
		
        /*
         * @see IMarkerResolution#run(IMarker)
         */
        public void run(final IMarker marker) {
        	IWorkspaceRunnable runner = new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					// getSolver sets this resolution's option on the shared solver just before
					// running, since another resolution may have changed it.
					getSolver().run(marker);
				}
        	};
        	
        	try {
        		// Runs as one workspace operation, so resource change notifications are batched
        		// until the solver finishes.
        		ResourcesPlugin.getWorkspace().run(runner, new NullProgressMonitor());
        	} 
        	catch (Throwable e) {
				// Failures are only logged here. The solver reports its own expected failures
				// through handleException.
				BeehivePlugin.getLogger().log("Error while resolving a problem: " + e.getMessage(), e);
        	}
        }

        protected BeehiveElementProblemSolver getSolver() {
			problemSolver.setOption(option);
			return problemSolver;
		}

    }
}
