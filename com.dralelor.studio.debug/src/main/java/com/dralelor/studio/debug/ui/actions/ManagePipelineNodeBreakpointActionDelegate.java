/*
 * Toggles pipeline node breakpoints for each pipeline node in the current selection, whether
 * selected directly or reached through an adapter, with text nodes excluded. selectionChanged
 * stores the structured selection, clears any message this delegate showed earlier, and enables
 * the action when at least one eligible node is present. run then creates a breakpoint for each
 * node that has none and removes the existing one otherwise, reporting per-node problems on the
 * active editor's status line. The workbench window used for that status line comes from init or
 * setActivePart.
 */
package com.dralelor.studio.debug.ui.actions;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.debug.breakpoints.PipelineNodeBreakpoint;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.model.BeehiveDebugModel;
import com.dralelor.studio.debug.ui.DebugUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ManagePipelineNodeBreakpointActionDelegate implements IWorkbenchWindowActionDelegate, IObjectActionDelegate
{
	/**
	 * Last text written to a status line by report or reportError; a non-null value means
	 * selectionChanged still has a message to clear.
	 */
	private String statusMessage = null;
	private IStructuredSelection currentSelection;
	private IWorkbenchWindow fWorkbenchWindow = null;
	private IAction fAction = null;

	@Override
	public void run(IAction action)
	{
		// Remembers the most recent action passed in, so getAction reflects it.
		if (getAction() != action)
		{
			setAction(action);
		}

		if (getSelection() != null)
		{
			Object[] objects = getSelection().toArray();
			for (int i = 0; i < objects.length; i++)
			{
				Object selected = objects[i];
				CartridgePipelineNode node = null;
				if (selected instanceof CartridgePipelineNode)
				{
					node = (CartridgePipelineNode)selected;
				}
				else if (selected instanceof IAdaptable)
				{
					node = ((IAdaptable)selected).getAdapter(CartridgePipelineNode.class);
				}

				// An ineligible object only produces an error message and, if a shell is active, a
				// beep. The loop goes on, so in a mixed selection the valid nodes are still
				// toggled.
				if (node == null || node instanceof CartridgePipelineTextNode)
				{
					reportError("Breakpoint could neither added nor removed at current selection");
					continue;
				}

				try
				{
					PipelineNodeBreakpoint piplineNodeBreakpoint =
						BeehiveDebugModel.existsPipelineNodeBreakpoint(node);
					// Existence is checked per node, so for two selected nodes where one already
					// has a breakpoint, that one is removed and the other gains one.
					if (piplineNodeBreakpoint == null)
					{
						BeehiveDebugModel.createPipelineNodeBreakpoint(node);
					}
					else
					{
						// The true argument also deletes the breakpoint's marker rather than only
						// unregistering it.
						DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(piplineNodeBreakpoint, true);
					}
				}
				catch (CoreException e)
				{
					// The failure is logged with its full status and its localized text is shown,
					// then the loop continues with the next object.
					DebugCore.getLogger().log(e.getStatus());
					reportError(e.getLocalizedMessage());
				}

			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface .action.IAction,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
		if (getAction() != action)
		{
			setAction(action);
		}

		// Both calls are needed because reportError clears the error slot and report clears the
		// normal message slot of the status line.
		if (statusMessage != null)
		{
			reportError(null);
			report(null);
		}

		boolean enabledState = false;
		if (selection instanceof IStructuredSelection)
		{
			currentSelection = (IStructuredSelection)selection;

			Object[] objects = ((IStructuredSelection)selection).toArray();
			for (int i = 0; i < objects.length; i++)
			{
				CartridgePipelineNode node = null;
				if (objects[i] instanceof CartridgePipelineNode)
				{
					node = (CartridgePipelineNode)objects[i];
				}
				else if (objects[i] instanceof IAdaptable)
				{
					node =
						((IAdaptable)objects[i]).getAdapter(CartridgePipelineNode.class);
				}

				// One eligible object is enough to enable the action; run still handles every
				// object individually.
				if (node != null && !(node instanceof CartridgePipelineTextNode))
				{
					enabledState = true;
					break;
				}
			}
		}

		action.setEnabled(enabledState);
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void init(IWorkbenchWindow window)
	{
		setWorkbenchWindow(window);
	}

	protected void setWorkbenchWindow(IWorkbenchWindow window)
	{
		fWorkbenchWindow = window;
	}

	protected IWorkbenchWindow getWorkbenchWindow()
	{
		return fWorkbenchWindow;
	}

	protected IStatusLineManager getStatusLineManager()
	{
		// The window is set by init or by setActivePart. Returns null when no editor is active.
		if (getWorkbenchWindow().getActivePage().getActiveEditor() != null)
		{
			return getWorkbenchWindow().getActivePage().getActiveEditor().getEditorSite().getActionBars()
				.getStatusLineManager();
		}
		
		return null;
	}
	
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		if (targetPart != null)
		{
			setWorkbenchWindow(targetPart.getSite().getWorkbenchWindow());
		}
	}

	private IStructuredSelection getSelection()
	{
		return currentSelection;
	}

	protected IAction getAction()
	{
		return fAction;
	}

	protected void setAction(IAction action)
	{
		fAction = action;
	}

	/**
	 * Displays the given error message in the status bar.
	 * 
	 * @param message
	 *            the message to display
	 */
	protected void reportError(String message)
	{
		IStatusLineManager statusLineManager = getStatusLineManager();
		if (statusLineManager != null)
		{
			statusLineManager.setErrorMessage(message);
			// statusMessage is updated only when a status line was found, so a message shown while
			// no editor was active is not tracked.
			statusMessage = message;
		}

		if (message != null)
		{
			Shell shell = DebugUI.getActiveWorkbenchShell();
			if (shell != null)
			{
				shell.getDisplay().beep();
			}
		}
	}

	/**
	 * Displays the given message in the status bar.
	 * 
	 * @param message
	 *            the message to display
	 */
	protected void report(String message)
	{
		IStatusLineManager statusLineManager = getStatusLineManager();
		if (statusLineManager != null)
		{
			statusLineManager.setMessage(message);
			statusMessage = message;
		}
	}

}
