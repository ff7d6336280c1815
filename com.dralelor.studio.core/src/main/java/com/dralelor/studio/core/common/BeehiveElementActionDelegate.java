/*
 * Base class for object-contribution action delegates. The workbench passes the action and active
 * part to setActivePart and the selection to selectionChanged, and subclasses read them back
 * through the getters. Each selection change calls testActive, which enables the action unless a
 * subclass overrides it.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.view.action.ActionTools;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class BeehiveElementActionDelegate implements IObjectActionDelegate
{
	private ISelection selection;
	private IWorkbenchPart targetPart;
	private IAction action;

	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		// save the part..
		this.action = action;
		this.targetPart = targetPart;
		ActionTools.handleActionHelp(action, this);		
	}

	
	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		this.action = action;
		this.selection = selection;		
		// Runs after the fields are updated, so an override sees the new selection.
		testActive();
	}

	public void testActive()
	{
		// Needs action set first by selectionChanged or setActivePart.
		action.setEnabled(true);
	}
	
	/**
	 * @return Returns the selection.
	 */
	public ISelection getSelection()
	{
		return this.selection;
	}

	/**
	 * @return Returns the targetPart.
	 */
	public IWorkbenchPart getTargetPart()
	{
		return this.targetPart;
	}
	
	/**
	 * @return Returns the action.
	 */
	public IAction getAction()
	{
		return this.action;
	}
}
