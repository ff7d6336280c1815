package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.common.search.IBeehiveElementMainSearchContextListener;
import com.dralelor.studio.view.BaseElementView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Menu;

/**
 * Drop-Down-Button Action allows to choose the scope of the search view.
 * This action registers a change-listener on the main search context and removes it again on dispose.
 *
 */
public class ChangeSearchScopeAction extends ElementViewScopeAction implements IBeehiveElementMainSearchContextListener
{
	public static final String ACTION_ID = "ChangeSearchScopeAction"; //$NON-NLS-1$

	/** Array of built-in search scopes. */
	static final ScopeType[] SCOPE_TYPES = 
	{
		new ScopeType(BaseElementView.SCOPE_TYPE_CARTRIDGE, "Cartridge"), //$NON-NLS-1$
		new ScopeType(BaseElementView.SCOPE_TYPE_ALL_CARTRIDGES, "All Cartridges"), //$NON-NLS-1$
		new ScopeType(BaseElementView.SCOPE_TYPE_PROJECT, "Project Cartridges"), //$NON-NLS-1$
	};

	/**
	 * Constructor. Registers change-listener on search context
	 * @param view
	 *            application element view
	 */
	public ChangeSearchScopeAction(BaseElementView view) {
		super(view, "Scope Type", "Sets the Scope Type."); //$NON-NLS-1$ $NON-NLS-2$
		setId(ACTION_ID);
		// This registration is matched by the removal in dispose; without it the engine would keep
		// a reference to and notify a disposed action.
		BeehiveElementSearchEngine.getInstance().addMainSearchContextChangeListener(this);
	}

	/**
	 * Populates the drop-down menu of the Drop-Down-Button Action. 
	 */
	@Override
	protected void fillMenu(Menu subMenu)
	{
		// populate built-in scopes
		for (int i = 0 ; i < SCOPE_TYPES.length; i++)
		{
			// Menu order follows the SCOPE_TYPES array, not the type values. scopeIndex is final
			// so each action keeps its own entry.
			final int scopeIndex = i;
			Action subAction = new Action(SCOPE_TYPES[scopeIndex].label, IAction.AS_RADIO_BUTTON)
			{
				@Override
				public void run()
				{
					getView().setScopeType(SCOPE_TYPES[scopeIndex].type);
				}
			};
			// Checked only when the view's scope type equals this entry's type, so a type not in
			// the array leaves no entry checked.
			subAction.setChecked(getView().getScopeType() == SCOPE_TYPES[scopeIndex].type);
			new ActionContributionItem(subAction).fill(subMenu, -1);
		}
	}
	
	@Override
    public void dispose()
	{
		super.dispose();
		// Undoes the registration made in the constructor.
		BeehiveElementSearchEngine.getInstance().removeMainSearchContextChangeListener(this);
	}


	/**
	 * Allows setting a custom search context.
	 * 
	 */
	class CustomContextScopeAction extends Action
	{
		/** The context this class presents. */
		private final BeehiveElementSearchContext context;

		/**
		 * Constructor.
		 * 
		 * @param context
		 *            search context
		 */
		CustomContextScopeAction(BeehiveElementSearchContext context)
		{
			// The text is set below, once it is known whether this context is the engine's main
			// context.
			super("", IAction.AS_RADIO_BUTTON); //$NON-NLS-1$		
			this.context = context;

			// mark the label if this is the main search context
			if (BeehiveElementSearchEngine.getInstance().getMainSearchContext() == context)
				setText("Current Site Context: " + context.toUserDescription()); //$NON-NLS-1$
			else setText(context.toUserDescription());
			
			// check this action if it represents the view's custom context
			if (getView().getScopeType() == BaseElementView.SCOPE_TYPE_CUSTOM_CONTEXT
					&& context == getView().getCustomContext())
					setChecked(true);
		}

		@Override
		public void run()
		{
			getView().setCustomContext(context);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// //////////////////// IBeehiveElementSearchContext Listener ////////////
	/**
	 * Listener implementation to follow a change of the main search context.
	 * Ignores events where a context is missing or when the view does not use the changed context as its custom context.
	 */
	@Override
	public void contextChanged(BeehiveElementSearchContext oldC, BeehiveElementSearchContext newC)
	{
		// Reacts only when the view's scope type is 5 and its custom context equals the old
		// context; the view then follows to the new one. A null context on either side is ignored.
		if (oldC == null || newC == null || getView().getScopeType() != BaseElementView.SCOPE_TYPE_CUSTOM_CONTEXT
				|| !oldC.equals(getView().getCustomContext())) 
			return;
		getView().setCustomContext(newC);
	}
}
