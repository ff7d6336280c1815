/*
 * Workbench adapter for script elements that turns off sorting them by label.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

public class CartridgeScriptWorkbenchAdapter extends BeehiveWorkbenchAdapter
{
	@Override
	public boolean isSortableOnLabel(Object object)
	{
		return false;
	}
}
