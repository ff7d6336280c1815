/*
 * Models a single controller inside the registry's folder tree. It deletes its resources through
 * the element manager and builds its path relative to either the registry or its project.
 */
package com.dralelor.studio.core.controller;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Controller extends BeehiveElement 
{
	@Override
	public boolean delete()
	{
		return BeehiveElementManager.getInstance().deleteBeehiveElementResourcesAndSelf(this);
	}
	
	public String getRelativePath()
	{
		String res = "";
		CartridgeControllerFolder curr = (CartridgeControllerFolder)getParent();
		
		// Walks up the parent folders, prepending each name, until the registry is reached.
		// Example: controller ctrl in folder b inside a gives "a/b/ctrl"; the registry's own name
		// is left out.
		while (!(curr instanceof CartridgeControllerRegistry))
		{
			res = curr.getIdentifyingName() + "/" + res;
			curr = (CartridgeControllerFolder)curr.getParent();
		}
		
		res += getIdentifyingName();
	
		return res;
	}
	
	public String getRelativePathFromCartridge()
	{
		return getResource().getProjectRelativePath().toString();
	}
	
	public CartridgeControllerRegistry getCartridgeControllerRegistry()
	{
		// When the parent is the registry it is returned directly; otherwise the parent folder's
		// lookup is used.
		return 	getParent() instanceof CartridgeControllerRegistry ? 
				((CartridgeControllerRegistry)getParent()) : 
					((CartridgeControllerFolder)getParent()).getCartridgeControllerRegistry();
	}
}
