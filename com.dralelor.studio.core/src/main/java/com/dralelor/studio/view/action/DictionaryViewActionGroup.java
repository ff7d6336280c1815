package com.dralelor.studio.view.action;

import com.dralelor.studio.view.DictionaryView;

import org.eclipse.jface.action.IAction;

/**
 * Groups the registration of the DictionaryView actions.
 * 
 */
public class DictionaryViewActionGroup extends BeehiveViewActionGroup
{

	/**
	 * Constructs the group.
	 * @param view the view to receive the actions
	 */
	public DictionaryViewActionGroup(DictionaryView view)
	{
		super(view);
	}

	/**
	 * 
	 * @see org.eclipse.ui.actions.ActionGroup#createActions()
	 */
	public IAction[] createActions()
	{
		// The cast relies on the view given to the constructor, which accepts only a
		// DictionaryView.
		return new IAction[] { (IAction) new ShowDictionaryAccessOwnerAction((DictionaryView) getBeehiveView()) };
	}

}
