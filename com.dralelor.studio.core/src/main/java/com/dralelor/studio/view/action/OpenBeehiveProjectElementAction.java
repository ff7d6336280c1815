package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.CartridgeView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * Open an object in Beehive.
 * 
 * 
 */
public abstract class OpenBeehiveProjectElementAction implements IWorkbenchWindowActionDelegate
{
	private IAction action;
	private IWorkbenchWindow window;
	private ISelection selection;

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	public void run(IAction paramAction)
	{
		BeehiveElement element = getElementToOpen();
		IEditorPart part = null;
		// A null element, for instance from a cancelled pick, does nothing.
		if (element != null)
		{
			// An editor is tried only for elements with a project. If none opens, the element is
			// selected in the cartridge view instead.
			if (element.getBeehiveProject() != null)
			{
				part = SelectionUtils.openEditorForSelection(getWindow().getActivePage(), new StructuredSelection(element));
			}
			if (part == null)
			{
				try
				{
					// fallback solution: select element in CartridgeView
					CartridgeView cartView = (CartridgeView) BeehivePlugin.getActivePage().showView("com.dralelor.studio.ui.views.cartridgeView");
					if (cartView != null)
					{
						cartView.selectBeehiveElement(element);
					}
				}
				catch (PartInitException ex)
				{
					// A failure to show the cartridge view is only logged. The user gets no
					// message.
					BeehivePlugin.log(ex);
				}
			}
		}
	}

	/**
	 * Determine the element to be opened by this action.
	 * @return BeehiveElement
	 */
	protected abstract BeehiveElement getElementToOpen();

	/**
	 * Returns the <code>BeehiveProject</code> which seems to be relevant.
	 * It is either the currently selected BeehiveProject or it is determined through the currently
	 * selected cartridge (e.g. in the explorer)
	 * @return currently selected project or null if none could be determined
	 */
	public BeehiveProject getBeehiveProject()
	{
		// The selection comes first. The current cartridge's project is used only when the
		// selection yields none.
		BeehiveProject project = SelectionUtils.getBeehiveProjectFromSelection(selection);
		if (project == null)
		{
			Cartridge currentCartridge = CartridgeManager.getInstance().getCurrentCartridge();
			if (currentCartridge != null)
			{
				project = currentCartridge.getBeehiveProject();
			}
		}
		return project;
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction paramAction, ISelection paramSelection)
	{
		// Help is attached once, on the first selection change, while no action is stored yet.
		if (action == null)
		{
			ActionTools.handleActionHelp(paramAction, this);
		}
		this.action = paramAction;
		this.selection = paramSelection;
		// Enabled whenever at least one cartridge project exists, whatever the selection.
		this.action.setEnabled(CartridgeManager.getInstance().getCartridgeProjects().length != 0);
	}

	public IAction getAction()
	{
		return action;
	}

	public ISelection getSelection()
	{
		return selection;
	}

	public IWorkbenchWindow getWindow()
	{
		return window;
	}
}
