package com.dralelor.studio.view.action;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElementLabelComparator;
import com.dralelor.studio.view.BaseElementView;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Menu;

/**
 * Action with a menu to set the cartridge that is in scope. Only open cartridges are shown in the
 * menu.
 */
public class CartridgeInScopeAction extends ElementViewScopeAction
{
	public static final String ACTION_ID = "CartridgeInScopeAction"; //$NON-NLS-1$

	/**
	 * Creates an instance.
	 * 
	 * @param view
	 *            the beehive element view
	 */
	public CartridgeInScopeAction(BaseElementView view)
	{
		super(view, "Cartridge in Scope", //$NON-NLS-1$ 
				"Set the Cartridge that is in Scope."); //$NON-NLS-1$
		setId(ACTION_ID);
	}

	/**
	 * Fills the menu with one entry per open cartridge, sorted by label.
	 */
	@Override
	protected void fillMenu(Menu subMenu)
	{
		// Sorting by label fixes the menu order; the order returned by the manager is not used.
		List<Cartridge> cartridges_sorted = BeehiveElementLabelComparator.BEEHIVE_ELEMENT_LABEL_COMPARATOR
				.getSorted(CartridgeManager.getInstance().getCartridges());

		for (final Cartridge cartridge : cartridges_sorted)
		{
			// only add this entry for open cartridges
			if( cartridge.isOpen())
			{
				// Only open cartridges get an entry. The loop variable is final so each anonymous
				// action keeps its own cartridge.
				Action subAction = new Action(AdapterTool.getLabel(cartridge), IAction.AS_RADIO_BUTTON)
				{
					@Override
					public void run()
					{
						getView().setCurrentCartridge(cartridge);
					}
				};
				// Compared by identity, so only the exact instance held by the view shows as
				// checked.
				subAction.setChecked(getView().getCurrentCartridge() == cartridge);
				// Index -1 appends the item after those already in the menu.
				new ActionContributionItem(subAction).fill(subMenu, -1);
			}
		}
	}

}
