package com.dralelor.studio.view.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IActionBars;

/**
 * Helper methods for the BeehiveActionGroup.
 * 
 */
public class BeehiveActionGroupHelper {

    private BeehiveActionGroupHelper() {
        // Prevents instantiation.
    }
    /**
     * Fills the given action bars with the enabled actions contained within the actionOwner:
     * global action handlers, tool-bar actions and view menu actions.
     * 
     * @param actionOwner The action owner to fill his actions out.
     * @param bars The action bars to fill with the actions.
     */
    static void fillActionBars(IActionOwner actionOwner, IActionBars bars) {
        IToolBarManager toolBar = bars.getToolBarManager();
        IAction[] actions = actionOwner.getActions();
        // Only enabled actions are contributed. One action may become a global handler, a tool-bar
        // item and a view-menu entry all at once.
        for (int i = 0; i < actions.length; i++) {
            if (actions[i].isEnabled()) {
                if (actions[i] instanceof IGlobalActionHandler) {
                    bars.setGlobalActionHandler(
                            ((IGlobalActionHandler)actions[i]).getGlobalActionID(), 
                            actions[i]);
                }
                // A tool-bar action whose action group is null is kept off the tool bar.
                if ((actions[i] instanceof IToolBarAction) &&
                        ((IToolBarAction)actions[i]).getActionGroup() != null) {
                    toolBar.add(actions[i]);
                }
                if (actions[i] instanceof IViewMenu) {
                    // A view-menu action that is also an IMenuFillMenu adds its own entries
                    // instead of itself.
                    if (actions[i] instanceof IMenuFillMenu) {
                        ((IMenuFillMenu)actions[i]).fillContextMenu(bars.getMenuManager());
                    } else {
                        bars.getMenuManager().add(actions[i]);
                    }
                }
                // ActionTools keeps help from being set twice for the same action.
                ActionTools.handleActionHelp(actions[i]);
            }
        }
    }

    /**
     * Fills the context menu with the enabled actions contained within the actionOwner.
     * The actions will be placed under the group that they may define from
     * {@link IMenuGroup#getGroupName()}.
     * 
     * @param actionOwner The action owner to fill his actions out.
     * @param menu The menu to fill with the actions.
     */
    static void fillContextMenu(IActionOwner actionOwner, IMenuManager menu) {
        IAction[] actions = actionOwner.getActions();
        for (int i = 0; i < actions.length; i++) {
            if (actions[i].isEnabled()) {
                if (actions[i] instanceof IMenuGroup) {
                    String groupName = ((IMenuGroup)actions[i]).getGroupName();
                    // appendToGroup requires the named group to exist already; JFace throws if it
                    // is missing.
                    if (groupName != null) {
                        menu.appendToGroup(groupName, actions[i]);
                    } else {
                        menu.add(actions[i]);
                    }
                } 
                // This check is independent of IMenuGroup. An action implementing both is added
                // and also fills its own entries.
                if (actions[i] instanceof IMenuFillMenu) {
                    ((IMenuFillMenu)actions[i]).fillContextMenu(menu);
                }
                ActionTools.handleActionHelp(actions[i]);
            }
        }
    }

    /**
     * Updates all the selection dispatch actions of a group with the current selection of
     * the group's site.
     * 
     * @param aGroup The action group whose actions selection is to be updated.
     */
    static void updateSelection(BeehiveActionGroup aGroup) {
        // A group without a site or a selection provider is skipped.
        if ((aGroup.getSite() == null) || (aGroup.getSite().getSelectionProvider() == null)) {
            return;
        }
        ISelection selection= aGroup.getSite().getSelectionProvider().getSelection();
        IAction[] actions = aGroup.getActions();
        for (int i = 0; i < actions.length; i++) {
            // Only SelectionDispatchAction instances are updated; other actions keep their current
            // state.
            if (actions[i] instanceof SelectionDispatchAction) {
                ((SelectionDispatchAction)actions[i]).update(selection);
            }
        }
    }
}
