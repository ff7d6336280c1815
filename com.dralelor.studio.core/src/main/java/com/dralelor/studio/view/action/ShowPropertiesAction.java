package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.IHelpAssigned;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Action that opens the Property view for Beehive element selected in the view.
 */
public class ShowPropertiesAction extends SelectionDispatchAction implements IMenuGroup, IToolBarAction, IHelpAssigned
{
	/**
	 * Extended ID for the action.
	 */
	public static final String SHOW_PROPERTIES = "ShowBeehiveElementInPropertiesView";

	public static final String HELP_ID = "com.dralelor.studio.core.showPropertiesAction";

	/**
	 * Creates a new properties action for the view.
	 * 
	 * @param site
	 *            the workbench site
	 */
	public ShowPropertiesAction(IWorkbenchSite site)
	{
		super(site);
		setId(SHOW_PROPERTIES);
		setText("Show in Properties View");
		setImageDescriptor(BeehivePlugin.getImageDescriptor("properties.gif"));
		setDisabledImageDescriptor(BeehivePlugin.getImageDescriptor("disabled/properties.gif"));
		setToolTipText("Shows Properties in the Properties View");
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run()
	{
		// Open the properties view with the selected elements.
		try
		{
			// Only brings up the Properties view; that view follows the workbench selection
			// itself, so no element is passed. A failure to open is logged, not rethrown.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
					IPageLayout.ID_PROP_SHEET);
		}
		catch (PartInitException e)
		{
			BeehivePlugin.log(e);
		}
	}

	/**
	 * @see SelectionDispatchAction#selectionChanged(IStructuredSelection)
	 */
	protected void selectionChanged(IStructuredSelection selection)
	{
		boolean enabled = false;

		// Enabled only for exactly one element that adapts to IPropertySource; empty and multiple
		// selections disable the action.
		if (selection.size() == 1)
		{
			enabled = selection.getFirstElement() instanceof IAdaptable
					&& ((IAdaptable) selection.getFirstElement())
					.getAdapter(IPropertySource.class) != null;
		}

		setEnabled(enabled);
	}

	/**
	 * @see IMenuGroup#getGroupName()
	 */
	public String getGroupName()
	{
		return "group.properties";
	}

	/**
	 * @see IViewMenu#getActionGroup()
	 */
	public String getActionGroup()
	{
		return "group.properties";
	}

	/**
	 * @see IHelpAssigned#getHelpID()
	 */
	public String getHelpID()
	{
		return HELP_ID;
	}
}
