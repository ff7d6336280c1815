package com.dralelor.studio.debug.model;

import com.dralelor.studio.debug.core.DebugCore;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IDisconnect;

/**
 * Base class for Beehive debug model elements.
 * 
 */
public abstract class BeehiveDebugElement extends PlatformObject implements IDebugElement, IDisconnect
{
	// reference to the Debug Target
	private IBeehiveDebugTarget debugSession;

	/**
	 * Instantiates a new debug element with the debug session it is associated with.
	 * 
	 * @param debugSession the debug session associated with the debug element.
	 */
	public BeehiveDebugElement(IBeehiveDebugTarget debugSession)
	{
		// May be null. Only fireSuspendEvent checks for that, and the delegating methods below
		// dereference the target directly.
		this.debugSession = debugSession;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#getModelIdentifier()
	 */
	public String getModelIdentifier()
	{
		return getModelID();
	}

	/**
	 * Utility method to get the debug model identifier.
	 * 
	 * @return the debug model identifier
	 */
	public static String getModelID()
	{
		// The same literal is used as the plugin id in throwDebugException and for breakpoint
		// manager lookups in BeehiveDebugModel. Changing one without the others splits the model.
		return "com.dralelor.studio.debug";
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#getDebugTarget()
	 */
	public IDebugTarget getDebugTarget()
	{
		// The cast requires the session object to also implement IDebugTarget, otherwise a
		// ClassCastException is thrown.
		return (IDebugTarget) debugSession;
	}

	/**
	 * Sets the debug target for this debug element.
	 * 
	 * @param debugTarget the debug target
	 */
	public void setDebugTarget(IBeehiveDebugTarget debugTarget)
	{
		this.debugSession = debugTarget;
	}

	/**
	 * Returns the debug target for this debug element.
	 * 
	 * @return debug target
	 */
	public IBeehiveDebugTarget getBeehiveDebugTarget()
	{
		return this.debugSession;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement#getLaunch()
	 */
	public ILaunch getLaunch()
	{
		// All IDisconnect and launch queries are forwarded to the owning target, so every element
		// of one session answers alike.
		return getDebugTarget().getLaunch();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IDisconnect#canDisconnect()
	 */
	public boolean canDisconnect()
	{
		return getDebugTarget().canDisconnect();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IDisconnect#disconnect()
	 */
	public void disconnect() throws DebugException
	{
		getDebugTarget().disconnect();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IDisconnect#isDisconnected()
	 */
	public boolean isDisconnected()
	{
		return getDebugTarget().isDisconnected();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.PlatformObject#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(Class adapter)
	{
		if (IDebugElement.class.equals(adapter))
		{
			// IDebugElement is answered directly, without consulting the platform adapter manager.
			return this;
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Throws a debug exception from the original exception, with the
	 * request failed code.
	 * 
	 * @param message error message to be put in the resulting {@link DebugException}
	 * @param e the original exception
	 * @throws DebugException
	 */
	public void requestFailed(String message, Exception e) throws DebugException
	{
		// Never returns normally. Callers can treat this call as a throw.
		requestFailed(message, e, DebugException.REQUEST_FAILED);
	}

	/**
	 * Throws a debug exception from the original exception with the
	 * code provided.
	 * 
	 * @param message error message to be put in the resulting {@link DebugException}
	 * @param e the original Throwable
	 * @param code the type of failure
	 * @throws DebugException
	 */
	public void requestFailed(String message, Throwable e, int code) throws DebugException
	{
		throwDebugException(message, code, e);
	}

	/**
	 * Throws a DebugException representing a failed target request.
	 * 
	 * @param message error message to be put in the resulting {@link DebugException}
	 * @param e underlying exception
	 * @throws DebugException
	 */
	public void targetRequestFailed(String message, Throwable e) throws DebugException
	{
		throwDebugException(message, DebugException.TARGET_REQUEST_FAILED, e);
	}

	/**
	 * Throws a debug exception with the message and type provided.
	 * 
	 * @param message error message to be put in the resulting {@link DebugException}
	 * @param status the type of failure
	 * @param e the original exception
	 * @throws DebugException
	 */
	protected void throwDebugException(String message, int status, Throwable e) throws DebugException
	{
		// The status severity is always ERROR. The caller's code, such as REQUEST_FAILED, goes in
		// the status code field.
		throw new DebugException(new Status(IStatus.ERROR, "com.dralelor.studio.debug", status, message, e));
	}

	/**
	 * Fires a debug event indicating that this element has changed.
	 */
	public void fireChangeEvent(int detail)
	{
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE, detail));
	}

	/**
	 * Fires a debug event indicating that this element has been created.
	 */
	public void fireCreationEvent()
	{
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));

	}

	/**
	 * Fires a debug event.
	 * 
	 * @param event debug event to fire
	 */
	protected void fireEvent(DebugEvent event)
	{
		// Each event is fired in its own one-element set, so listeners never receive these events
		// batched.
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { event });
	}

	/**
	 * Fires a debug event indicating that this element has been resumed.
	 */
	public void fireResumeEvent(int detail)
	{
		fireEvent(new DebugEvent(this, DebugEvent.RESUME, detail));
	}

	/**
	 * Fires a debug event indicating that this element has been suspended.
	 */
	public void fireSuspendEvent(int detail)
	{
		// increment suspend count
		if (null != getBeehiveDebugTarget())
		{
			// The count is raised before the event fires, so SUSPEND listeners already see the new
			// count. A null target skips counting but still fires.
			getBeehiveDebugTarget().incrementSuspendCount();
		}

		fireEvent(new DebugEvent(this, DebugEvent.SUSPEND, detail));
	}

	/**
	 * Fires a debug event indicating that this element has been terminated.
	 */
	public void fireTerminateEvent()
	{
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
	}

	/**
	 * Logs the given exception with the debug core logger.
	 * 
	 * @param e an exception
	 */
	protected void logError(Exception e)
	{
		DebugCore.getLogger().log(e);
	}
}
