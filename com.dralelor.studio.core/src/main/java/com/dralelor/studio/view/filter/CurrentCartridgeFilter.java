/*
 * Lets through only elements whose Cartridge adapter is the exact instance the cartridge manager
 * reports as current. When no cartridge is current, everything passes, and the base class passes
 * any element that is not a Beehive element.
 */
package com.dralelor.studio.view.filter;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.viewers.Viewer;

public class CurrentCartridgeFilter extends BeehiveViewFilter
{
	protected boolean select(Viewer viewer, Object parentElement, BeehiveElement element)
	{
		Cartridge cartridge = CartridgeManager.getInstance().getCurrentCartridge();

		if( cartridge != null )
		{
			// Compared by identity, so an equal but distinct Cartridge object fails, and so does a
			// null adapter while a cartridge is current.
			if( cartridge == element.getAdapter(Cartridge.class) )
				return true;

			return false;
		}

		return true;
	}

	public String getLabel()
	{
		return "Cartridge: Show Current Cartridge Only";
	}

	public boolean isFilterProperty(Object element, String property)
	{
		return true;
	}
}
