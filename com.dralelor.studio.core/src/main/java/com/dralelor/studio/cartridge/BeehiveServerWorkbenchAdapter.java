package com.dralelor.studio.cartridge;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

/**
 * Provides objects the ability to be represented on the UI
 * generically
 */
public class BeehiveServerWorkbenchAdapter extends BeehiveWorkbenchAdapter
{
    /**
     * {@inheritDoc}
     */
    protected Object[] getChildrenList(BeehiveElement element)
    {
    	// The children are all cartridges known to the manager, whatever element is given.
    	return CartridgeManager.getInstance().getCartridges();
    }
	
	/**
	 * {@inheritDoc}
	 */
	public String getLabel(Object object)
	{
		// The label is the same for every object.
		return "Commerce Cloud Digital ";
	}
}
