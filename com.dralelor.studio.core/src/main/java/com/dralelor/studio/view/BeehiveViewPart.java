package com.dralelor.studio.view;

import com.dralelor.studio.core.common.BeehiveStatus;
import com.dralelor.studio.core.common.IHelpAssigned;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract class for composite widgets that allow the implementation of UIs to
 * perform validation and to interact remotely with other widgets
 *
 */
public abstract class BeehiveViewPart {

	private Map namedWidgets = null;
	private Set statusChangedListeners = null;
	private IStatus status = null;
	private Composite control = null;
	private Object input = null;
	private boolean controlCreated = false;

	private static BeehiveStatus OK_STATUS = new ViewPartOKStatus();

	public BeehiveViewPart(Composite parent, IRunnableContext context) {
		// The part draws into its own child composite, and FillLayout makes the created content
		// fill it.
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new FillLayout());

		// With early creation, createControl runs inside this constructor, before any subclass
		// field initializers have run.
		if(!useLateControlCreation()){
			createControl(control);
			controlCreated = true;
		}
		// Since this is the base class for ViewParts and every ViewPart will expose a part of the full
		// view we will register help for every widget that will be embed in this small controls.
		if (this instanceof IHelpAssigned) {
			String helpId = ((IHelpAssigned)this).getHelpID();
			if(helpId != null){
				// Help is registered on the parent composite, not on this part's own control.
				PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,helpId);
			}
		}
		
	}
	/**
	 * Method must be implemented to create part-specific UI components
	 *
	 * @param parent The parent composite of the component
	 */
	public abstract void createControl(Composite parent);
	
	/**
	 * @return Returns the actual content of this widget
	 */
	public final Composite getControl() {
		return control;
	}

	public void synchronizeProperties() {}
	
	public void init(){
		return;
	}

	/**
	 * Sets the input element object for the content of the widget
	 *
	 * @param input An object acting as input
	 */
	public final void setInput(Object input) {
		this.input = input;
		// With late creation, the control is built on the first setInput only. init() runs on
		// every setInput.
		if(!controlCreated){
			createControl(control);
			controlCreated = true;
		}
		init();
	}

	/**
	 * @return An object containing the content of the widget
	 */
	public final Object getInput() {
		return input;
	}

	/**
	 * @return Current OK status of this widget (@see org.eclipse.core.runtime.IStatus)
	 */
	public boolean isOK() {
		// if there is no status or the status is ok
		if(status == null || status.isOK()) return true;
		else return false;
	}

	/**
	 * Forces the widget to validate itself against possible error conditions
	 */
	public void validateForm() {}

	/**
	 * @return The current validation status of the widget
	 */
	public final IStatus getStatus() {
		return status;
	}

	/**
	 * Sets the current validation status for the part. The status should be set after
	 * a successful or failed validation.
	 *
	 * @param status An IStatus object
	 */
	public final void setStatus(IStatus status) {
		// retain old status
		IStatus oldStatus = this.status;

		// set new status
		this.status = status;

		// Listeners are called synchronously on every set, even when the new status equals the old
		// one. They receive both the old and the new status.
		if(statusChangedListeners != null) {
			synchronized(statusChangedListeners) {
				Iterator iterator = statusChangedListeners.iterator();
				while(iterator.hasNext()) {
					((IViewPartStatusChangedListener)iterator.next()).statusChanged(oldStatus, this.status);
				}
			}
		}
	}

	/**
	 * Sets the current status to an error status
	 * @param message The message describing the error
	 */
	public void setError(String message) {
		setStatus(new ViewPartProblemStatus(message));
	}

	/**
	 * Sets the current status to an OK status
	 */
	public void setOK() {
		// Every part shares the same static OK status instance.
		setStatus((IStatus)OK_STATUS);
	}

	/**
	 * Inserts the given widget with identifier @name into the names store
	 *
	 * @param name Object identifier for the reference list
	 * @param widget Widget for which the reference is retained
	 */
	protected final void setWidget(String name, Object widget) {
		// The map is created on first use, so getWidget returns null both before any widget is
		// stored and for unknown names.
		if(namedWidgets == null) {
			namedWidgets = new HashMap();
		}
		namedWidgets.put(name, widget);
	}

	/**
	 * Returns the widget associated with the given name identifier. The action
	 * addressed with @name needs to be defined by the user of this class.
	 *
	 * @param name Object identifier for the requested reference
	 * @return The widget associated with the given identifier
	 */
	public Object getWidget(String name) {
		if(namedWidgets == null) {
			return null;
		}

		return namedWidgets.get(name);
	}
	
	public IRunnableContext getRunnableContext() {
		return PlatformUI.getWorkbench().getProgressService();
	}


	/**
	 * @param changeListener listener that should be notified when the status update is performed
	 */
	public final synchronized void addStatusChangedListener(IViewPartStatusChangedListener changeListener) {
		if(statusChangedListeners == null) {
			// Listeners are kept in a set, so adding the same listener twice still gives one
			// notification.
			statusChangedListeners = new HashSet();
		}
		statusChangedListeners.add(changeListener);
	}

	/**
	 * @param changeListener listener that should not notified anymore when the status update is performed
	 */
	public final void removeStatusChangedListener(IViewPartStatusChangedListener changeListener) {
		if(statusChangedListeners != null) {
			statusChangedListeners.remove(changeListener);
		}
	}	
	
	/*
	 * The create control will be called when the input will be available. 
	 * The default Value is to create the control on constructor.
	 */
	protected boolean useLateControlCreation(){
		return false;
	}

	// OK status implementation
	private static class ViewPartOKStatus extends BeehiveStatus {
		public ViewPartOKStatus() {
			super(IStatus.OK, 15, "");
		}
	}
	// ERROR status implementation
	private static class ViewPartProblemStatus extends BeehiveStatus {
		public ViewPartProblemStatus(String message) {
			super(IStatus.ERROR, 15, message);
		}
	}
}
