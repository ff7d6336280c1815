/*
 * Workbench adapter for controllers whose only change is turning off sorting on label.
 */
package com.dralelor.studio.core.controller;

import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

public class CartridgeControllerWorkbenchAdapter extends BeehiveWorkbenchAdapter 
{

	@Override
	public boolean isSortableOnLabel(Object obj)
	{
		return false;
	}
}
