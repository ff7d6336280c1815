package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.util.ExceptionHandler;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Static helper methods for use in Action's throughout the Beehive
 * plugin.
 * 
 */
public class ActionTools {
    
    /**
     * Actions that already have a help context. The set is static and shared by all callers, and
     * no entry is ever removed.
     */
    private static Set helpAssignedActions = new HashSet();
    
    public static void handleException(String msg, Exception e, Shell shell) {
        ExceptionHandler.handle(e, shell, "Error performing Action", msg);
    }
    
    /**
     * If the passed in IAction implements IHelpAssigned, is has not previously
     * been assigned a help context, and its returned help context is non-null,
     * then it will be assigned a help context.
     * 
     * @param action The IAction which may need a help context assigned.
     */
    public static void handleActionHelp(IAction action) {
        if (action instanceof IHelpAssigned) {
            // The fill methods call this on every refresh, so this check keeps help from being set
            // more than once per action.
            if (helpAssignedActions.contains(action)) {
                return;
            }
            String helpID = ((IHelpAssigned)action).getHelpID();
            // A null help ID leaves the action unrecorded, so it is asked again on the next call.
            if ( helpID != null) {
                PlatformUI.getWorkbench().getHelpSystem().setHelp(action, helpID);
                helpAssignedActions.add(action);
            }
        }
    }
    
    /**
     * If the passed in IActionDelegate implements IHelpAssigned, the action has not 
     * previously been assigned a help context, and its returned help context is 
     * non-null, then it will be assigned a help context.
     * 
     * @param action - The IAction to be assigned the help context.
     * @param delegate - The IActionDelegate that implements IHelpAssigned.
     */
    public static void handleActionHelp(IAction action, IActionDelegate delegate) {
        // The delegate supplies the ID, but the action is the one that receives help and is
        // recorded.
        if (delegate instanceof IHelpAssigned) {
            if (helpAssignedActions.contains(action)) {
                return;
            }
            String helpID = ((IHelpAssigned)delegate).getHelpID();
            if ( helpID != null) {
                PlatformUI.getWorkbench().getHelpSystem().setHelp(action, helpID);
                helpAssignedActions.add(action);
            }
        }
    }
}
