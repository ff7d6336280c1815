package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Workbench parts that implement this interface can be initilized with an
 * Beehive element and which am expected to select the appropriate tree item or table row.
 */
public interface IBeehiveWorkbenchPart extends IWorkbenchPart
{
	/**
	 * Select the appropriate wrapper for the BeehiveElement.
	 */
	public void selectBeehiveElement(BeehiveElement element);
}
