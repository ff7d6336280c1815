/*
 * Gives cartridge-creation view parts a shared way to report status: setError wraps its message in
 * a new error status, and setOK reuses one OK status held by the part. Both go through the
 * inherited setStatus. getPropertyProvider treats the part's input as an IPropertyProvider, and
 * subclasses must supply propertyChange.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.common.IPropertyProvider;
import com.dralelor.studio.core.common.BeehiveStatus;
import com.dralelor.studio.view.BeehiveViewPart;

import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractCartridgeCreationViewPart extends BeehiveViewPart implements PropertyChangeListener
	{
	/**
	 * Created once per part and passed on every setOK call, so repeated OK reports share one
	 * status object.
	 */
	private CartridgeViewPartOKStatus OK_STATUS = new CartridgeViewPartOKStatus();

	public AbstractCartridgeCreationViewPart(Composite parent, IRunnableContext context)
		{
		super(parent, context);
		}

	public final IPropertyProvider getPropertyProvider()
		{
		// Throws ClassCastException when the input is set but is not an IPropertyProvider; a null
		// input is returned as null.
		return (IPropertyProvider) getInput();
		}

	@Override
	public void setError(String message)
		{
		// A new error status is built on each call, so each one carries its own message.
		setStatus(new CartridgeViewPartProblemStatus(message));
		}

	@Override
	public void setOK()
		{
		setStatus(OK_STATUS);
		}

	private class CartridgeViewPartProblemStatus extends BeehiveStatus
		{
		public CartridgeViewPartProblemStatus(String message)
			{
			super(IStatus.ERROR, 16, message);
			}
		}

	private class CartridgeViewPartOKStatus extends BeehiveStatus
		{
		public CartridgeViewPartOKStatus()
			{
			super(IStatus.OK, 16, "");
			}
		}

	}
