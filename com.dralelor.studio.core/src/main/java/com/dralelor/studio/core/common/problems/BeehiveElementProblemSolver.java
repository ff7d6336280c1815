package com.dralelor.studio.core.common.problems;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.util.ExceptionHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An instance of this class is used to solve an instance of {@link BeehiveProblem}. Markers for 
 * Beehive-detected problems can have resolutions specified in the "problemResolutionActor"
 * attribute for a given marker.
 * <p>
 * This class is designed specifically for use as an aid to users in resolving Beehive-detected problems, and achieves
 * the resolution of problems by being launched through Beehive's
 * {@link com.dralelor.studio.core.common.problems.BeehiveProblemMarkerResolutionGenerator problem resolution
 * generator}.
 * <p>
 * An "option" can be defined for a problem solver. This is to accommodate cases where a particular problem generates 
 * multiple "resolutions", each of which is identified by its index in the option messages.
 */
public abstract class BeehiveElementProblemSolver {
	/**
	 * Image used by a problem solver to annotate that the content of a resource is being modified by it.
	 */
	public static final ImageDescriptor CORRECTION_CHANGE_IMAGE
		= BeehivePlugin.getImageDescriptor("correction_change.gif");
	/**
	 * Image used by a problem solver to annotate that a {@link BeehiveElement} is being renamed by it.
	 */
	public static final ImageDescriptor CORRECTION_RENAME_IMAGE
		= BeehivePlugin.getImageDescriptor("correction_rename.gif");
	/**
	 * Image used by a problem solver to annotate that an element is being added by it.
	 */
	public static final ImageDescriptor CORRECTION_ADD_IMAGE
		= BeehivePlugin.getImageDescriptor("correction_add.gif");
	/**
	 * Image used by a problem solver to annotate that an element is being deleted by it.
	 */
	public static final ImageDescriptor CORRECTION_DELETE_IMAGE
		= BeehivePlugin.getImageDescriptor("correction_delete.gif");
	
	
	/**
	 * Element, marker and option are filled in through the package-private setters after the
	 * resolution generator creates the solver by reflection. Subclasses therefore need a public
	 * no-argument constructor.
	 */
	private BeehiveElement beehiveElement = null;
	private IMarker marker = null;
	/**
	 * Index into getOptionMessages(). One solver instance serves all of its options, so
	 * MarkerResolution sets this value right before each use.
	 */
	private int option = 0;

	/**
	 * Run this problem-solver on the given marker.
	 * @param marker Marker to be associated with this problem solver.
	 */
	public void run(IMarker marker) {
		// canRun is checked again at run time because the catch blocks below index
		// getOptionMessages() with the current option, so that option must be in range before
		// solveProblem starts.
		if (this.canRun()) {
			try {
				// Signal that a BeehiveElement is about to be modified
				beehiveElement.startBeehiveElementChange();
			
				// Invoke the implementation-specific problem resolution code
				solveProblem();
			}
			catch (InvocationTargetException e) {
				// InvocationTargetException only wraps the real failure, so its cause is reported.
				// The label of the selected option names the fix that failed.
				handleException("Unable to fix problem '" + getOptionMessages()[option] + "'.", e.getCause());
			}
			catch (CoreException e) {
				handleException("Unable to fix problem '" + getOptionMessages()[option] + "'.", e);
			}
			finally {
				// Signal that the modification of the BeehiveElement is finished
				beehiveElement.finishBeehiveElementChange();
			}
		}
	}

	/**
	 * Resolve the problem via implementation-specific code.
	  */
	public abstract void solveProblem() throws InvocationTargetException, CoreException;

	/**
	 * Determine whether this problem solver can run. This is true if there is an option message defined for the
	 * current option, and if the associated {@link BeehiveElement} is either not set or not read-only. This method
	 * allows subclasses to overwrite for any further condition checks for the availability of the application/use of
	 * the class.
	 * 
	 * @return <code>true</code> if this problem solver can run; <code>false</code> otherwise.
	 */
	public boolean canRun() {
		// The option is only bounded from above. With no element set, only the option messages
		// decide. An empty or null message array means the solver can never run.
		return getOptionMessages() != null && option < getOptionMessages().length && 
			(beehiveElement == null || !beehiveElement.isReadOnly());
	}
	
	/**
	 * Returns the Beehive element which is referenced in the problem resolution.
	 * 
	 * @return Beehive element referenced by this problem solver; may be <code>null</code>
	 */
	public BeehiveElement getBeehiveElement() {
		return beehiveElement;
	}

	/**
	 * Sets the Beehive element which is being solved in the problem resolution.
	 * 
	 * @param beehiveElement Beehive element referenced by this problem solver; must not be <code>null</code>.
	 */
	void setBeehiveElement(BeehiveElement beehiveElement) {
		this.beehiveElement = beehiveElement;
	}

	/**
	 * Returns the marker associated with the problem solved in this resolution.
	 * 
	 * @return marker on the problem-resolution being managed by this problem solver; may be <code>null</code>.
	 */
	public IMarker getMarker() {
		return marker;
	}

	/**
	 * Sets the marker associated with the problem solved in this resolution.
	 * 
	 * @param marker The marker for the problem associated with this problem solver.
	 */
	void setMarker(IMarker marker) {
		this.marker = marker;
	}

	/**
	 * Returns the problem resolution "context"
	 * 
	 * @return problem resolution context for the associated problem (document location, etc.)
	 */
	public String getProblemResolutionContextString() {
		// A marker must be set first. A marker without the attribute yields an empty string, not
		// null.
		return getMarker().getAttribute("problemResolutionContext", "");
	}
		
	/**
	 * Return the messages for each of the options supported by this problem solver. The size of the option-messages 
	 * array indicates the number of "resolutions" this problem solver offers.
	 * 
	 * @return array of strings -- one message per available problem resolution
	 */
	abstract public String[] getOptionMessages();
	
	/**
	 * Returns this problem solver's description.
	 * @return description of this problem solver: by default <code>null</code>.
	 */
	public String getDescription() {
		return null;
	}

	/**
	 * Returns the image descriptor that shows this problem resolver's icon.
	 * 
	 * @return image descriptor for the problem solver
	 */
	public ImageDescriptor getImageDescriptor() {
		// Default icon. Subclasses return one of the other correction images to show a rename, add
		// or delete.
		return CORRECTION_CHANGE_IMAGE;
	}
	
	/**
	 * Returns the problem solver's method of resolving a problem.
	 * @return option code used for resolving a problem: by default <code>0</code>
	 */
	public int getOption() {
		return option;
	}
	
	/**
	 * Sets the option for this problem resolution, represented by a simple integer; set to <code>0</code>
	 * by default.
	 * @param option resolution option code for this problem solver.
	 */
	void setOption(int option) {
		this.option = option;
	}
	
	/**
	 * Handles an exception by passing it to the exception handler.
	 * 
	 * @param message The message to display for the failure
	 * @param source The source exception which caused the failure
	 */
	protected void handleException(String message, Throwable source) {
		ExceptionHandler.handle(source, "Unable to Fix", message);
	}
}
