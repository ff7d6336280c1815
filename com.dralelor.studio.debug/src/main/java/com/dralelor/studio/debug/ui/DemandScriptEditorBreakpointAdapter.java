/*
 * Lets a demand script editor toggle line breakpoints, while method breakpoints and watchpoints
 * are refused. canToggleLineBreakpoints asks the editor for a breakpoint line at the selection
 * offset. It also captures the workbench window that status line reporting later reads, so it must
 * run before any toggle reports a message. toggleLineBreakpoints looks for a ScriptBreakpoint on
 * the same resource and line and deletes it. Otherwise it resolves the resource to a script,
 * require script or controller element and registers a new breakpoint for it. Outcomes are shown
 * on the active editor's status line, with a beep for error messages.
 */
package com.dralelor.studio.debug.ui;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.core.controller.Controller;
import com.dralelor.studio.core.script.DWRequireScript;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.debug.breakpoints.ScriptBreakpoint;
import com.dralelor.studio.debug.model.BeehiveDebugModel;
import com.dralelor.studio.demandscript.editor.DemandScriptEditor;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.ITextEditor;

public class DemandScriptEditorBreakpointAdapter implements IToggleBreakpointsTarget
{
	// ------------------------------------------------------------------------
	// Members
	// ------------------------------------------------------------------------

	private IWorkbenchWindow workbenchWindow;

	// ------------------------------------------------------------------------
	// Construction
	// ------------------------------------------------------------------------

	/**
	 * Constructor
	 */
	public DemandScriptEditorBreakpointAdapter()
	{
	}

	// ------------------------------------------------------------------------
	// Operations
	// ------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#canToggleLineBreakpoints
	 * (IWorkbenchPart part, ISelection selection)
	 */
	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection)
	{
		// A non-editor part or a different editor type yields false without touching
		// workbenchWindow.
		if (part != null && part instanceof DemandScriptEditor)
		{
			int startOffset = ((ITextSelection)selection).getOffset();
			DemandScriptEditor demandScriptEditor = (DemandScriptEditor)part;
			workbenchWindow = demandScriptEditor.getSite().getWorkbenchWindow();
	
			// The editor answers -1 when the offset has no line that can carry a breakpoint, which
			// disables the toggle action.
			int breakpointLine = demandScriptEditor.getBreakpointLineNumber(startOffset);
			if (breakpointLine != -1)
			{
				return true;
			}
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#canToggleMethodBreakpoints
	 * (IWorkbenchPart, ISelection)
	 */
	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection)
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#canToggleWatchpoints
	 * (IWorkbenchPart, ISelection)
	 */
	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection)
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#toggleLineBreakpoints
	 * (IWorkbenchPart, ISelection)
	 */
	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException
	{
		// remove an existing breakpoint on this line
		// - otherwise, add a new breakpoint
		//
		ITextEditor editor = getEditor(part);
		// getEditor returns null unless the part is a text editor over a resource with a ds or js
		// extension, so other inputs are silently ignored.
		if (editor != null)
		{
			IResource resource = editor.getEditorInput().getAdapter(IResource.class);
	
			int startOffset = ((ITextSelection)selection).getOffset();
			DemandScriptEditor demandScriptEditor = (DemandScriptEditor)part;
			int breakpointLine = demandScriptEditor.getBreakpointLineNumber(startOffset);
			
			IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
			// Only breakpoints registered under this debug model identifier are searched;
			// breakpoints of other models on the same file are left alone.
			IBreakpoint[] breakpoints = manager.getBreakpoints("com.dralelor.studio.debug");
			for (int i = 0; i < breakpoints.length; i++)
			{
				IBreakpoint breakpoint = breakpoints[i];
				if (breakpoint instanceof ScriptBreakpoint)
				{
					if (resource.equals(breakpoint.getMarker().getResource()))
					{
						if ( ((ScriptBreakpoint)breakpoint).getLineNumber() == breakpointLine + 1)
						{
							// found one valid breakpoint for this file and the
							// given breakpoint line
							// -> delete it
							
							// remove breakpoint
							try
							{
								breakpoint.delete();
								// A null message clears any earlier error on the status line. The
								// return that follows means at most one matching breakpoint is
								// removed per toggle.
								reportError(null);
							} catch (Exception e)
							{
								reportError("Could not remove Script Breakpoint at current location");
							}
							
							return;
						}
					}
				}
			}
			
			
			
			// --- add a new breakpoint
			
			try
			{
				// The kind of workspace element behind the resource picks the factory overload.
				// Any exception from the lookup, creation or registration ends in the error
				// message below.
				BeehiveElement beehiveElement = BeehiveResourceManager.getInstance().getBeehiveElement(resource);
				ScriptBreakpoint scriptBreakpoint = null;
				if (beehiveElement instanceof DWScript)
				{
					scriptBreakpoint = BeehiveDebugModel.createScriptBreakpoint((DWScript)beehiveElement,
																				breakpointLine + 1);
				} 
				else if (beehiveElement instanceof DWRequireScript)
				{
					scriptBreakpoint = BeehiveDebugModel.createScriptBreakpoint((DWRequireScript)beehiveElement,
																				breakpointLine + 1);
				}
				else if (beehiveElement instanceof Controller)
				{
					scriptBreakpoint = BeehiveDebugModel.createScriptBreakpoint((Controller)beehiveElement,
																				breakpointLine + 1);
				}
				
				// add
				DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(scriptBreakpoint);
				
				reportError(null);
			} 
			catch (Exception e)
			{
				reportError("Could not add Script Breakpoint at current location");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#toggleMethodBreakpoints
	 * (IWorkbenchPart, ISelection)
	 */
	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException
	{
		// not supported
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#toggleWatchpoints(
	 * IWorkbenchPart, ISelection)
	 */
	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException
	{
		// not supported
	}

	/**
	 * Returns the editor being operated on, or <code>null</code> if none.
	 */
	private ITextEditor getEditor(IWorkbenchPart part)
	{
		// The extension check is case-insensitive, so Foo.DS and bar.Js both qualify; a resource
		// without an extension does not.
		if (part instanceof ITextEditor)
		{
			ITextEditor editorPart = (ITextEditor)part;
			IResource resource = editorPart.getEditorInput().getAdapter(IResource.class);
			if (resource != null)
			{
				String extension = resource.getFileExtension();
				if (extension != null)
				{
					if (extension.toLowerCase().equals("ds") //$NON-NLS-1$
						|| extension.toLowerCase().equals("js")) //$NON-NLS-1$
					{
						return editorPart;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Displays the given error message in the status bar.
	 * 
	 * @param message
	 *            the message to display
	 */
	protected void reportError(String message)
	{
		// Error text is written only when an editor is active. The beep is independent of that and
		// fires for any non-null message.
		IStatusLineManager statusLineManager = getStatusLineManager();
		if (statusLineManager != null)
		{
			statusLineManager.setErrorMessage(message);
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
	 * Returns the status line manager to be used by this action.
	 */
	protected IStatusLineManager getStatusLineManager()
	{
		// Reads the workbenchWindow captured in canToggleLineBreakpoints. Both calls ask the
		// active page anew, so the result follows whichever editor is active at report time.
		if (workbenchWindow.getActivePage().getActiveEditor() != null)
		{
			return workbenchWindow.getActivePage().getActiveEditor().getEditorSite().getActionBars()
				.getStatusLineManager();
		}
		return null;
	}
}
