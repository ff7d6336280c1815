package com.dralelor.studio.core.common.problems;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.markers.BeehiveProblemMarkerManager;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Describes a problem with a Beehive component, typically occurring during validation. Beehive problems contain the
 * problem's description, severity, and the Beehive element where the problem has been detected.
 * <p>
 * There are three levels of severity supported by Beehive, all of which use the same constants as those supported by 
 * Eclipse:
 * <ul>
 *     <li>{@link #SEVERITY_INFO}</li>
 *     <li>{@link #SEVERITY_WARNING}</li>
 *     <li>{@link #SEVERITY_ERROR}</li>
 * </ul>
 */
public class BeehiveProblem {
	protected static final String[] EMPTY_ATTRIBUTES_LIST = new String[0];
	/**
	 * An empty context means the problem passes nothing to its resolution actors.
	 */
	protected static final String NULL_RESOLUTION_CONTEXT = "";

	public static final int SEVERITY_ERROR = IMarker.SEVERITY_ERROR;
	public static final int SEVERITY_WARNING = IMarker.SEVERITY_WARNING;
	public static final int SEVERITY_INFO = IMarker.SEVERITY_INFO;

	private BeehiveElement beehiveElement = null;
	private int severity = SEVERITY_ERROR;

	
	/**
	 * Problem message holder reporting problem with a Beehive element (and typically its associated file).
	 */
	protected String message;

	/**
	 * Creates a new problem with a default message. The severity must be either IMarker.SEVERITY_ERROR, or 
	 * IMarker.SEVERITY_WARNING
	 * 
	 * @param component The Beehive element where the problem has been detected
	 * @param severity The severity of the problem
	 * 
	 * @see org.eclipse.core.resources.IMarker#SEVERITY_ERROR
	 * @see org.eclipse.core.resources.IMarker#SEVERITY_WARNING
	 */	
	public BeehiveProblem(BeehiveElement component, int severity) {
		this(component, severity, null);
	}
	
	/**
	 * Creates a new problem. The severity must be either IMarker.SEVERITY_ERROR, or 
	 * IMarker.SEVERITY_WARNING, or IMarker.SEVERITY_INFO
	 * 
	 * @param component The Beehive element where the problem has been detected
	 * @param severity The severity of the problem
	 * @param message The problem message; if <code>null</code> a default message is used
	 * 
	 * @see org.eclipse.core.resources.IMarker#SEVERITY_ERROR
	 * @see org.eclipse.core.resources.IMarker#SEVERITY_WARNING
	 * @see org.eclipse.core.resources.IMarker#SEVERITY_INFO
	 */
	public BeehiveProblem(BeehiveElement component, int severity, String message) {
		this.beehiveElement = component;
		this.severity = severity;
		this.message = message;
		
		// Building the default message needs a non-null component. A null component with a null
		// message throws NullPointerException here.
		if (this.message == null) {
			this.message = "Unknown problem with " + component.getElementTypeName() + " '" + 
				component.getIdentifyingName() + "'";
		}
	}

	/**
	 * Returns the message associated with this problem. The "message" is generally associated with the description of 
	 * the problem.
	 * 
	 * @return The message associated with this problem. By default the description of the problem
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Returns the severity of the problem. The severity is one of the following:
	 * <ul>
	 *     <li>IMarker.SEVERITY_ERROR</li>
	 *     <li>IMarker.SEVERITY_WARNING</li>
	 *     <li>IMarker.SEVERITY_INFO</li>
	 * </ul>
	 * 
	 * @return The severity of the problem
	 */
	public final int getSeverity() {
		return severity;
	}
	
	/**
	 * @return The <code>IResource</code> that contains this error.
	 */
	public IResource getResource() {
		return beehiveElement.getAssociatedResource();
	}
	
	/**
	 * @return The Beehive element where the problem has been detected
	 */
	public final BeehiveElement getBeehiveElement() {
		return beehiveElement;
	}

	/**
	 * @return An array of problem solver classes which can fix a problem associated with this instance.
	 */
	public Class[] getProblemResolutionActors() {
		// Null means no resolution actors are offered for this problem.
		return null;
	}
	
	/**
	 * Returns the string passed to a problem resolution actor in order to assist in resolving the associated problem.
	 * 
	 * @return string to be used by a problem resolution actor for resolving the problem associated with this instance.
	 */
	public String getProblemResolutionContext() {
		return NULL_RESOLUTION_CONTEXT;
	}
	
	/**
	 * @return The marker id to use when creating an <code>IMarker</code> for this problem.
	 */
	public String getMarkerID() {
		return "com.dralelor.studio.core.beehive_element_problem";
	}
	
	/**
	 * @return The attributes to use when creating an <code>IMarker</code> for this problem.
	 */
	public Map getAttributes() {
		// Collections.EMPTY_MAP is immutable. Subclasses that add attributes copy it into a new
		// map first, as BeehivePropertiesFileProblem does.
		return Collections.EMPTY_MAP;
	}
	
	/**
	 * Create a marker for the problem.
	 */
	public IMarker toMarker() {
		// this code will build a IMarker out of the error without actually creating a marker
		
		return new IMarker() {
			// This marker is never persisted. Setters and delete do nothing, and attributes are
			// recomputed from the problem on every read.
			public Object getAdapter(Class adapter) {
				if (IResource.class == adapter) {
					return getResource();
				} else {
					return null;
				}
			}

			public void delete() throws CoreException {}

			public boolean equals(Object obj) {return false;}

			public boolean exists() {return true;}

			// Every lookup rebuilds the whole attribute map through the marker manager.
			public Object getAttribute(String attributeName) {return getAttributes().get(attributeName);}

			public int getAttribute(String attributeName, int defaultValue) {
				try {
					// A missing attribute becomes the text "null", and non-numeric text fails to
					// parse. Both return the default. A stored 42 becomes "42" and parses to 42.
					return Integer.parseInt(String.valueOf(getAttribute(attributeName)));
				} catch (Exception e) {
					return defaultValue;
				}
			}
			
			public String getAttribute(String attributeName, String defaultValue) {
				try {
					// A missing attribute makes toString throw NullPointerException, which is
					// caught and turned into the default.
					return getAttribute(attributeName).toString();
				} catch (Exception e) {
					return defaultValue;
				}
			}
			
			public boolean getAttribute(String attributeName, boolean defaultValue) {
				Object value = getAttribute(attributeName);
				if (value == null) {
					return defaultValue;
				}
				// Only text equal to "true", ignoring case, gives true. Any other present value
				// gives false rather than the default.
				return Boolean.parseBoolean(String.valueOf(value));
			}
			
			public Map getAttributes() {return BeehiveProblemMarkerManager.createProblemMarkerAttributes(BeehiveProblem.this);}

			public Object[] getAttributes(String[] attributeNames) throws CoreException {
				Object[] result = new Object[attributeNames.length];
				for (int index = 0; index < attributeNames.length; index++) {
					result[index] = getAttribute(attributeNames[index]);
				}
				return result;
			}

			// A new time is returned on each call, so two reads of the same marker differ.
			public long getCreationTime() throws CoreException { return System.currentTimeMillis();}

			public long getId() {return 0;}

			public IResource getResource() {return BeehiveProblem.this.getResource();}

			public String getType() throws CoreException { return getMarkerID();}

			public boolean isSubtypeOf(String superType) throws CoreException {
				// The cast depends on the workspace being the platform's internal Workspace
				// implementation, whose marker manager knows the subtype hierarchy.
				return ((Workspace) BeehivePlugin.getWorkspace()).getMarkerManager().isSubtype(getType(), superType);
			}

			public void setAttribute(String attributeName, int value) throws CoreException {}

			public void setAttribute(String attributeName, Object value) throws CoreException {}

			public void setAttribute(String attributeName, boolean value) throws CoreException {}

			public void setAttributes(String[] attributeNames, Object[] values) throws CoreException {}

			public void setAttributes(Map attributes) throws CoreException {}
			
		};		
	}
}
