package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.BeehiveView;

import org.eclipse.jface.action.Action;

/**
 * Toolbar action that shows or hides the information area
 * of the view.
 * 
 *  
 */
public class ShowDescriptionAreaAction extends Action implements IToolBarAction, IViewMenu
{
	/**
	 * The view.
	 */
	protected BeehiveView view;

	/**
	 * Creates a new action to toggle the information area.
	 * 
	 * @param view
	 *            the view
	 */
	public ShowDescriptionAreaAction(BeehiveView view)
	{
		super("Show Information Area");
		this.view = view;
		setDescription("Shows or hides an information area that displays a description of the selected item.");

		setToolTipText("Show/Hide Information Area");
		setImageDescriptor(BeehivePlugin.getImageDescriptor("view_description.gif"));
		// Giving the action a checked state makes it a toggle, starting in step with the view.
		setChecked(view.isDescriptionAreaShown());
	}

	/**
	 * Shows or hides the information area according to the checked state.
	 */
	public void run()
	{
		// isChecked already holds the new state when run is called after a click.
		view.showDescriptionArea(isChecked());
	}

	/**
	 * @see IViewMenu#getActionGroup()
	 */
	public String getActionGroup()
	{
		return "Navigation";
	}
}
