package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.BeehiveView;

import org.eclipse.jface.action.Action;

/**
 * Action that implements "Linking the view".
 * 
 *  
 */
public class ToggleLinkingAction extends Action implements IToolBarAction, IViewMenu
{
	/**
	 * Extended ID for the action.
	 */
	public final static String ACTION_ID = "ToggleLinkingAction";
	protected BeehiveView view;

	/**
	 * Creates a new action to toggle linking with the active editor.
	 * 
	 * @param view
	 *            the view
	 */
	public ToggleLinkingAction(BeehiveView view)
	{
		super("Link With Editor");
		setId(ACTION_ID);
		setDescription("Link with active editor");
		setToolTipText("Link With Editor");
		setImageDescriptor(BeehivePlugin.getImageDescriptor("synced.gif"));
		// Reads the initial state from the parameter, since the field is assigned afterwards; the
		// checked state makes this a toggle.
		setChecked(view.isLinkingEnabled());
		this.view = view;
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run()
	{
		// The new checked state is already set when run is called.
		view.setLinkingEnabled(isChecked());
	}

	/**
	 * @see IViewMenu#getActionGroup()
	 */
	public String getActionGroup()
	{
		return "Navigation";
	}
}
