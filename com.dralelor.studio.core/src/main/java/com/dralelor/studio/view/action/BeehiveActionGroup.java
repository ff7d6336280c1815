package com.dralelor.studio.view.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.part.Page;

/**
* This class is the base class of all view part group actions.
* In order to implement an group of actions, create a subclass of this class and
* create the actions in the {@link #createActions()} method.
*
* The actions are registered as selection change listeners at the site's selection
* provider and are updated with the current selection whenever a part is activated
* or brought to top. They are contributed to action bars and context menus through
* {@link #fillActionBars(IActionBars)} and {@link #fillContextMenu(IMenuManager)}.
*/
public abstract class BeehiveActionGroup extends ActionGroup implements IActionOwner {
	private IWorkbenchSite site;
	private IWorkbenchPart workbenchPart;
	private Page page;
	private IAction actions[];

	/**
	 * Updates the selection-based actions when any part on the page is activated or brought to
	 * top, not only this group's part.
	 */
	final IPartListener partListener= new IPartListener() {
			public void partActivated(IWorkbenchPart part) {
			    // Updates all actions with the current selection.
			    BeehiveActionGroupHelper.updateSelection(BeehiveActionGroup.this);
			}
			public void partBroughtToTop(IWorkbenchPart part) {
			    // Updates all actions with the current selection.
			    BeehiveActionGroupHelper.updateSelection(BeehiveActionGroup.this);
			}
			public void partClosed(IWorkbenchPart part) {
			}
			public void partDeactivated(IWorkbenchPart part) {
			}
			public void partOpened(IWorkbenchPart part) {
			}
		};
	
	/**
	 * Create a BeehiveActionGroup for a view part.
	 */
	public BeehiveActionGroup(IViewPart workbenchPart) {
		// workbenchPart is set only here and page only by the Page constructor. The site
		// constructor leaves both null.
		this.workbenchPart = workbenchPart;
		setSite(workbenchPart.getSite());
	}

    /**
     * Create a BeehiveActionGroup for a page.
     */
    public BeehiveActionGroup(Page page) {
        this.page = page;
        setSite(page.getSite());
    }

    /**
	 * Create a BeehiveActionGroup for a site.
	 */
	public BeehiveActionGroup(IWorkbenchSite site) {
		super();
		setSite(site);
	}
	
	/** 
	 * Sets the site and initializes the actions.
	 */
	private void setSite(IWorkbenchSite site) {
	    // Every constructor ends here, so createActions runs before a subclass's own field
	    // initializers. Implementations must not rely on those fields.
	    this.site = site;
	    
        // createActions is called once and must not return null, since registration and disposal
        // iterate the array.
        actions = createActions();
        registerActionsAsSelectionChangeListeners();
	}
	
	public abstract IAction[] createActions();
  	
    private void registerActionsAsSelectionChangeListeners() {
        // A null selection provider fails here as soon as one action is an
        // ISelectionChangedListener.
        ISelectionProvider selectionProvider= site.getSelectionProvider();
    
        site.getPage().addPartListener(partListener);
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] instanceof ISelectionChangedListener) {
                selectionProvider.addSelectionChangedListener((ISelectionChangedListener)actions[i]);
            }
        }
    }

    private void deregisterActionsAsSelectionChangeListeners() {
        ISelectionProvider selectionProvider= site.getSelectionProvider();
        site.getPage().removePartListener(partListener);
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] instanceof ISelectionChangedListener) {
                selectionProvider.removeSelectionChangedListener((ISelectionChangedListener)actions[i]);
            }
        }
    }
  	
	public void dispose() {
		super.dispose();
  	    // This undoes registration using the same site and actions array that were used to
  	    // register.
  	    deregisterActionsAsSelectionChangeListeners();
	}

	public IAction[] getActions() {
	    return actions;
	}

	public IWorkbenchSite getSite() {
		return site;
	}

	/* (non-Javadoc)
	 * Method declared on ActionGroup.
	 */
	public void fillActionBars(IActionBars bars) {
		super.fillActionBars(bars);
		// Superclass contributions come first, then this group's enabled actions.
		BeehiveActionGroupHelper.fillActionBars(this, bars);
	}

    /* (non-Javadoc)
     * Method declared on ActionGroup.
     */
    public void fillContextMenu(IMenuManager manager) {
        super.fillContextMenu(manager);
        BeehiveActionGroupHelper.fillContextMenu(this, manager);
    }

    public Page getPage() {
        return page;
    }

    public IWorkbenchPart getPart() {
        return workbenchPart;
    }
}
