package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.DictionaryView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

/**
 * Contributes a Show submenu that switches the dictionary view between objects, providers and
 * types as root elements.
 */
public class ShowDictionaryAccessOwnerAction extends Action implements IViewMenu, IMenuFillMenu
{
	protected DictionaryView view;

	/**
	 * Creates a new action to choose what the dictionary view shows as root elements.
	 * 
	 * @param view
	 *            the view
	 */
	public ShowDictionaryAccessOwnerAction(DictionaryView view)
	{
		super("Show");
		this.view = view;
		setDescription("Allows to show providing nodes or types as root elements.");
		setToolTipText("Allows to show providing nodes or types as root elements.");
	}

	/**
	 * @see IViewMenu#getActionGroup()
	 */
	public String getActionGroup()
	{
		return null;
	}

	/**
	 * Fill the context menu.
	 * 
	 * @param menu
	 *            the menu
	 */
	public void fillContextMenu(IMenuManager menu)
	{
		MenuManager showType = new MenuManager("Show"); //$NON-NLS-1$
		Separator layoutGroup = new Separator("layout");
		// The layout group must exist before the appendToGroup call below, which fails on an
		// unknown group id.
		menu.add(new Separator("additions"));
		menu.add(layoutGroup);

		menu.appendToGroup("layout", showType);

		// show types: 0 = objects, 1 = providers, 2 = types
		IAction objectsAction = new DictionaryViewShowTypeChangeAction(0);
		objectsAction.setText("Objects");
		objectsAction.setImageDescriptor(BeehivePlugin.getImageDescriptor("element/dictionary_variable.gif"));
		showType.add(objectsAction);

		IAction providersAction = new DictionaryViewShowTypeChangeAction(1);
		providersAction.setText("Nodes (Providers)");
		providersAction.setImageDescriptor(BeehivePlugin.getImageDescriptor("element/pipelet.gif"));
		showType.add(providersAction);

		IAction typesAction = new DictionaryViewShowTypeChangeAction(2);
		typesAction.setText("Types");
		typesAction.setImageDescriptor(BeehivePlugin.getImageDescriptor("class.gif"));
		showType.add(typesAction);

		// Before the submenu opens, any item that is a show-type action re-reads the view's
		// current type, since it may have changed after the items were built.
		showType.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager menu)
			{
				IContributionItem[] items = menu.getItems();
				for (int i = 0; i < items.length; i++)
				{
					if (items[i] instanceof ActionContributionItem
							&& ((ActionContributionItem) items[i]).getAction() instanceof DictionaryViewShowTypeChangeAction)
					{
						((DictionaryViewShowTypeChangeAction) ((ActionContributionItem) items[i]).getAction())
								.setCheckedState();
					}
				}
			}
		});
	}

	/**
	 * Action implementation that sets the show type of the dictionary view.
	 */
	class DictionaryViewShowTypeChangeAction extends Action
	{
		private final int showType;

		/**
		 * Creates a new show type change action of the given show type.
		 * 
		 * @param showType
		 *            show type
		 */
		DictionaryViewShowTypeChangeAction(int showType)
		{
			// The caller sets the text; the radio style lets only one of the show types be
			// checked.
			super("", IAction.AS_RADIO_BUTTON);
			this.showType = showType;
			setCheckedState();
		}

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run()
		{
			view.setShowingType(showType);
		}

		/**
		 * Sets the radio button state of the menu item based on whether the current
		 * show type of the view equals the show type associated with this menu
		 * item.
		 */
		protected void setCheckedState()
		{
			// Checked exactly when the view's current type equals this item's type.
			setChecked(view.getShowingType() == showType);
		}
	}
}
