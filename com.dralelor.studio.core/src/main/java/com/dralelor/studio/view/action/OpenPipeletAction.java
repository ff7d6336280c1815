/*
 * Supplies the element for the base class's `run`. It searches the project cartridges for
 * `CartridgePipelet` elements, shows them in `PipeletBrowseDialog`, and returns the chosen one. A
 * null result makes the base `run` do nothing.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.view.dialog.PipeletBrowseDialog;

import java.util.Set;

import org.eclipse.jface.window.Window;

/**
 * Lets the user pick a pipelet of the project cartridges and opens it.
 */
public class OpenPipeletAction extends OpenBeehiveProjectElementAction implements IHelpAssigned
{

	@Override
	protected BeehiveElement getElementToOpen()
	{
		BeehiveElement pipelet = null;

		BeehiveElementSearchCriteria searchCriteria = BeehiveElementSearchEngine.createSearchCriteria();
		searchCriteria.setConsiderContextAsParent(false);
		// Restricts the search results to pipelets.
		searchCriteria.setSearchedForClass(CartridgePipelet.class);

		Set allPipelets =
				BeehiveElementSearchEngine
						.getInstance()
						.search(BeehiveElementSearchEngine.createProjectCartridgesSearchContext(), searchCriteria);

		// open a dialog where the user can pick a pipelet
		PipeletBrowseDialog dialog = null;
		try
		{
			// If the dialog cannot be built, the failure is logged and null is returned, so
			// nothing opens.
			dialog = new PipeletBrowseDialog(this.getWindow().getShell(), allPipelets);
		}
		catch (Exception e)
		{
			BeehivePlugin.log(e);
			return null;
		}

		// Cancel, or OK with no result, leaves the return value null.
		if (dialog.open() == Window.OK)
		{
			// Only the first selected result is used.
			CartridgePipelet selectedPipelet = (CartridgePipelet) dialog.getFirstResult();
			if (selectedPipelet != null)
			{
				pipelet = selectedPipelet;
			}
		}

		return pipelet;
	}

	/**
	 * @see com.dralelor.studio.core.common.IHelpAssigned#getHelpID()
	 */
	public String getHelpID()
	{
		// Exposes the help id declared below through `IHelpAssigned`.
		return HELP_ID;
	}

	public static final String HELP_ID = "com.dralelor.studio.core.openPipeletAction";

}
