package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.BeehiveView;

import org.eclipse.jface.action.Action;

/**
 * Toolbar action that toggles the resource part of the view.
 * 
 *  
 */
public class ShowResourcePartAction extends Action implements IToolBarAction, IViewMenu
{
	/**
	 * The view.
	 */
	protected BeehiveView view;

	/**
	 * Creates a new action to toggle the resource part.
	 * 
	 * @param view
	 *            the view
	 */
	public ShowResourcePartAction(BeehiveView view)
	{
		super("Show Resources Part");
		this.view = view;
		setDescription("Shows or hides a table of resources that are associated with the selected items.");

		setToolTipText("Show/Hide Resource Part");
		setImageDescriptor(BeehivePlugin.getImageDescriptor("view_resources.gif"));
		// Giving the action a checked state makes it a toggle, starting in step with the view.
		setChecked(view.isResourcePartShown());
	}

	/**
	 * Shows or hides the resource part according to the checked state.
	 */
	public void run()
	{
		// isChecked already holds the new state when run is called after a click.
		view.showResourcePart(isChecked());
	}

	/**
	 * @see IViewMenu#getActionGroup()
	 */
	public String getActionGroup()
	{
		return "Navigation";
	}
}
