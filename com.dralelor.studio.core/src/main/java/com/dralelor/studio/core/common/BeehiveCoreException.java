package com.dralelor.studio.core.common;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A CoreException specific to Beehive. Can contain a {@link IBeehiveElement}.
 */
public class BeehiveCoreException extends CoreException {

	private static final long serialVersionUID = 3257565126742651956L;

	private IBeehiveElement element;

	/**
	 * Constructs a new <code>BeehiveCoreException</code> with the specified
	 * <code>BeehiveElement</code>, message and exception
	 */
	public BeehiveCoreException(IBeehiveElement element, String message, Throwable nestedException) {
		// With an element, its type and name are appended. For example, "Error while loading"
		// becomes "Error while loading (Pipeline Foo)". Severity and code are both IStatus.ERROR.
		super(new Status(IStatus.ERROR, "com.dralelor.studio.core", IStatus.ERROR, 
				element != null ? message + " (" + element.getElementTypeName() + " " + element.getIdentifyingName() + ")" : message,
				nestedException));
		setElement(element);
	}

	/**
	 * Exception constructor that does not take a <code>BeehiveElement</code> parameter
	 */
	public BeehiveCoreException(String message, Throwable nestedException) {
		// No element is stored, so hasElement() returns false.
		super(new Status(IStatus.ERROR, "com.dralelor.studio.core", IStatus.ERROR, message, nestedException));
	}

	/**
	 * @see #BeehiveCoreException(IBeehiveElement, String, Throwable)
	 */
	public BeehiveCoreException(IBeehiveElement element, String message) {
		this(element, message, null);
	}
	
	public BeehiveCoreException(String message) {
		super(new Status(IStatus.ERROR, "com.dralelor.studio.core", IStatus.ERROR, message, null));
	}

	/**
	 * Constructs a new <code>BeehiveCoreException</code> with the specified
	 * <code>IStatus</code>
	 */
	public BeehiveCoreException(IStatus status) {
		super(status);
	}

	/**
	 * Constructs a new <code>BeehiveCoreException</code> with the specified
	 * nested exception
	 */
	public BeehiveCoreException(Throwable nestedException) {
		// nestedException must not be null, because its message is read here. Its message may
		// itself be null.
		this(nestedException.getMessage(), nestedException);
	}


	/**
	 * Getter for <code>element</code> to access the <code>BeehiveElement</code> object that
	 * contains the exceptional state
	 *
	 * @return the <code>BeehiveElement</code> that was used to create this
	 *         exception or <code>null</code>
	 */
	public IBeehiveElement getElement() {
		return element;
	}

	/**
	 * Sets the element to the given element.
	 */
	protected void setElement(IBeehiveElement element) {
		this.element = element;
	}

	/**
	 * @return true if an element is set within this exception
	 */
	public boolean hasElement() {
		return getElement() != null;
	}
	
	public void printStackTrace() {
		   // Routed through the PrintStream overload so the nested-exception handling below
		   // applies to System.err too.
		   printStackTrace(System.err); 
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
	 */
	public void printStackTrace(PrintStream output) {
		// Holding the stream's lock keeps the header line and the nested trace together. With a
		// nested exception, only that exception's trace is printed, not this one's.
		synchronized (output) {
			if (getStatus().getException() != null) {
				output.println(this);
				output.print("caused by: ");
				getStatus().getException().printStackTrace(output);
			} else {
				super.printStackTrace(output);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
	 */
	public void printStackTrace(PrintWriter output) {
		synchronized (output) {
			if (getStatus().getException() != null) {
				output.println(this);
				output.print("caused by: ");
				getStatus().getException().printStackTrace(output);
			} else {
				super.printStackTrace(output);
			}
		}
	}
	
	/**
	 * Prefers the status message; falls back to the Throwable message when the status or its
	 * message is null.
	 */
	public String getMessage() {
		if (getStatus() != null && getStatus().getMessage() != null) {
			return getStatus().getMessage();
		}
		return super.getMessage();
	}
}
