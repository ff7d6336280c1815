package com.dralelor.studio.view.filter;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;

import java.util.Arrays;

import org.eclipse.jface.viewers.Viewer;

public class CurrentCartridgeAndRequired extends BeehiveViewFilter
{
	/**
	 * With no current cartridge every element passes. Otherwise only elements adapting to that
	 * same cartridge instance or to one of the cartridges it requires pass, compared by identity.
	 */
	public boolean select(Viewer viewer, Object parentElement, BeehiveElement element)
	{
		Cartridge cartridge = CartridgeManager.getInstance().getCurrentCartridge();

		if( cartridge != null )
		{
			Cartridge test = (Cartridge) element.getAdapter(Cartridge.class);

			if( test != null && ( test == cartridge || Arrays.asList( cartridge.getRequiredByCartridges() ).contains( test ) ) )
				return true;

			return false;
		}

		return true;
	}

	public String getLabel()
	{
		return "Current Cartridge and Required Cartridges";
	}

	/**
	 * Any property change may alter the result, so the viewer refilters on every update.
	 */
	public boolean isFilterProperty(Object element, String property)
	{
		return true;
	}
}
