/*
 * Adapter for IPartListener2 that turns each part reference into its part and passes it to an
 * overridable hook that does nothing by default. Every listener method is final and calls
 * getPart(false), which does not restore a part that was never created, so hooks run only for
 * existing parts. Any Throwable from a hook is logged rather than thrown back into the workbench's
 * listener notification.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

public class SavePartListener implements IPartListener2
{
	
	public final void partActivated(IWorkbenchPartReference partRef)
	{
		try
		{
			// false avoids creating a part just to notify this listener; a null result means there
			// is nothing to pass on.
			IWorkbenchPart part = partRef.getPart(false);
			if (part != null)
			{
				handlePartActivated(part);
			}
		}
		catch (Throwable t)
		{
			// Catching Throwable keeps a failing subclass hook from reaching the caller; the error
			// goes to the plugin log.
			BeehivePlugin.log(t);
		}
	}
	
	/**
	 * Subclasses override hooks like this one, since the public listener methods are final.
	 */
	protected void handlePartActivated(IWorkbenchPart part)
	{		
	}
	
	public final void partBroughtToTop(IWorkbenchPartReference partRef)
	{
		try
		{
			IWorkbenchPart part = partRef.getPart(false);
			if (part != null)
			{
				handlePartBroughtToTop(part);
			}
		}
		catch (Throwable t)
		{
			BeehivePlugin.log(t);
		}
	}
	
	protected void  handlePartBroughtToTop(IWorkbenchPart part)
	{
		
	}
	
	public final void partClosed(IWorkbenchPartReference partRef)
	{
		try
		{
			IWorkbenchPart part = partRef.getPart(false);
			if (part != null)
			{
				handlePartClosed(part);
			}
		}
		catch (Throwable t)
		{
			BeehivePlugin.log(t);
		}
	}
	
	protected void handlePartClosed(IWorkbenchPart part)
	{		
	}
	
	public final void partDeactivated(IWorkbenchPartReference partRef)
	{
		try
		{
			IWorkbenchPart part = partRef.getPart(false);
			if (part != null)
			{
				handlePartDeactivated(part);
			}
		}
		catch (Throwable t)
		{
			BeehivePlugin.log(t);
		}
	}
	
	protected void handlePartDeactivated(IWorkbenchPart part)
	{
		
	}
	
	public final void partOpened(IWorkbenchPartReference partRef)
	{
		try
		{
			IWorkbenchPart part = partRef.getPart(false);
			if (part != null)
			{
				handlePartOpened(part);
			}
		}
		catch (Throwable t)
		{
			BeehivePlugin.log(t);
		}
	}
	
	protected void handlePartOpened(IWorkbenchPart part)
	{		
	}
	
	public final void partHidden(IWorkbenchPartReference partRef)
	{
		try
		{
			IWorkbenchPart part = partRef.getPart(false);
			if (part != null)
			{
				handlePartHidden(part);
			}
		}
		catch (Throwable t)
		{
			BeehivePlugin.log(t);
		}
	}
	
	protected void handlePartHidden(IWorkbenchPart part)
	{		
	}
	
	public final void partVisible(IWorkbenchPartReference partRef)
	{
		try
		{
			IWorkbenchPart part = partRef.getPart(false);
			if (part != null)
			{
				handlePartVisible(part);
			}
		}
		catch (Throwable t)
		{
			BeehivePlugin.log(t);
		}
	}
	
	protected void handlePartVisible(IWorkbenchPart part)
	{
		
	}
	
	public final void partInputChanged(IWorkbenchPartReference partRef)
	{
		try
		{
			IWorkbenchPart part = partRef.getPart(false);
			if (part != null)
			{
				handlePartInputChanged(part);
			}
		}
		catch (Throwable t)
		{
			BeehivePlugin.log(t);
		}
	}
	
	protected void handlePartInputChanged(IWorkbenchPart part)
	{		
	}

}
