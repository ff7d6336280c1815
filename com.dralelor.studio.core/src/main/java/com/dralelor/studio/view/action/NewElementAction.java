/*
 * Wraps the workbench New wizard action, copying its text, id, images and tooltip. `run` opens the
 * wizard regardless of selection, and `selectionChanged` does nothing, so enablement is never
 * changed here. `fillContextMenu` appends a New submenu to the `group.new` group and fills it with
 * the workbench wizard shortcuts. It then adds any extra actions offered by the
 * `INewElementHandler` adapter of the selected element.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.INewElementHandler;
import com.dralelor.studio.util.SelectionUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.NewWizardAction;
import org.eclipse.ui.actions.NewWizardMenu;

/**
 * makes use of the Eclipse wizard framework
 * for creating new elements
 */

public class NewElementAction extends SelectionDispatchAction implements IGlobalActionHandler, IToolBarAction, IMenuFillMenu
{
	/**
	 * Created once per instance for the site's workbench window, and reused on every run.
	 */
	protected NewWizardAction newWizardAction;
	
	public NewElementAction(IWorkbenchSite site) {
		super(site);
		newWizardAction = new NewWizardAction(site.getWorkbenchWindow());
        setText(newWizardAction.getText());
        setId(newWizardAction.getId());
        setImageDescriptor(newWizardAction.getImageDescriptor());
        setDisabledImageDescriptor(newWizardAction.getDisabledImageDescriptor());
        setToolTipText(newWizardAction.getToolTipText());
	}
	

	@Override
	public void run(IStructuredSelection selection) {
		// The selection is ignored; the wizard picks its own context.
		newWizardAction.run();
		
	}

	@Override
	public String getGlobalActionID() {
		return ActionFactory.NEW.getId();
	}

	@Override
	public String getActionGroup() {
		// Null puts the action in the default toolbar group.
		return null;
	}

	public String getGroupName() {
		return "group.new";
	}
	
    protected void selectionChanged(IStructuredSelection selection) {
    }


	@Override
	public void fillContextMenu(IMenuManager menu) {
		MenuManager newMenu = new MenuManager("Ne&w");
		// JFace throws `IllegalArgumentException` if the menu has no `group.new` group, so the
		// caller's menu must define it.
		menu.appendToGroup("group.new", newMenu);
		// This fills `newMenu` itself; no reference to it is kept.
		new NewWizardMenu(newMenu, getSite().getWorkbenchWindow(), false);
		BeehiveElement element = SelectionUtils.getBeehiveElementFromSelection(getSelection());
		if (element != null) {
			INewElementHandler newElementHandler = (INewElementHandler) element.getAdapter(INewElementHandler.class);
			if (newElementHandler != null) {
				IAction[] newActions = newElementHandler.getExtraNewActions(getSite(), element);
				// The separator is added only when there are extra actions, so the submenu never
				// ends in a bare separator.
				if(newActions != null && newActions.length > 0) {
					newMenu.add(new Separator());
					for (int i = 0; i < newActions.length; i++) {
						newMenu.add(newActions[i]);
					}
				}
			}
		}

	}
    

}
