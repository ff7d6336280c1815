/*
 * Searches for pipelines starting from the first selected item and shows the results in a
 * start-node browse dialog. On run, the selection is adapted to a cartridge and criteria
 * restricted to CartridgePipeline are prepared. The engine searches a context built from that
 * cartridge, and the dialog opens on the site's shell. Any non-empty selection enables the action.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.view.dialog.PipelineStartNodeBrowseDialog;

import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Opens the Pipeline Start Node Browse dialog.
 */
public class TestPipelineBrowseAction extends SelectionDispatchAction implements IGlobalActionHandler,IMenuGroup, IToolBarAction
{

	/**
	 * Creates a new pipeline browse action for the view.
	 * 
	 * @param site
	 *            the workbench site
	 */
	public TestPipelineBrowseAction(IWorkbenchSite site)
	{
		super(site);
		setText("Browse Pipelines");
		setId("BrowsePipelines");

		setImageDescriptor(BeehivePlugin.getImageDescriptor("refresh.gif"));
		setDisabledImageDescriptor(BeehivePlugin.getImageDescriptor("disabled/refresh.gif"));
		
		setToolTipText("");
	}

	/**
	 * @see SelectionDispatchAction#run(IStructuredSelection)
	 */
	public void run(IStructuredSelection selection)
	{
		// Takes just the first selected element and casts it to IAdaptable to obtain its cartridge
		// adapter.
		Cartridge ca = ((IAdaptable) selection.getFirstElement()).getAdapter(Cartridge.class);		
		BeehiveElementSearchCriteria sc = BeehiveElementSearchEngine.createSearchCriteria();
		// Criteria are configured before searching: the context is not treated as a parent, and
		// results are restricted to the pipeline class.
		sc.setConsiderContextAsParent(false);
		sc.setSearchedForClass(CartridgePipeline.class);
		Set searchResults = BeehiveElementSearchEngine.getInstance().search(BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(ca), sc);
		try
		{
			// Failures while creating or opening the dialog are caught and logged by the plugin
			// instead of reaching the caller.
			new PipelineStartNodeBrowseDialog(getSite().getShell(), searchResults).open();
		}
		catch (Exception e)
		{
			BeehivePlugin.log(e);
		}
	}


	/**
	 * @see IGlobalActionHandler#getGlobalActionID()
	 */
	public String getGlobalActionID()
	{
		// This handler supplies no global action ID.
		return null;
	}

	/**
	 * @see SelectionDispatchAction#selectionChanged(IStructuredSelection)
	 */
	protected void selectionChanged(IStructuredSelection selection)
	{
		// Only emptiness of the selection decides enablement; what the element is only matters
		// when run adapts it.
		setEnabled(!selection.isEmpty());
	}

	/**
	 * @see IMenuGroup#getGroupName()
	 */
	public String getGroupName()
	{
		// Puts the action into the group.build menu group.
		return "group.build";
	}

	/**
	 * @see IViewMenu#getActionGroup()
	 */
	public String getActionGroup()
	{
		return null;
	}

}
