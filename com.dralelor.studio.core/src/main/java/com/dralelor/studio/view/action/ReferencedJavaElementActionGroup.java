/*
 * Groups the two actions offered for a referenced Java element: opening it in the Java editor and
 * opening its external Javadoc. createActions builds new instances on every call, each bound to
 * this group's site.
 */
package com.dralelor.studio.view.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Menu for elements referenced by other elements.
 *
 */
public class ReferencedJavaElementActionGroup extends BeehiveActionGroup
{
    public ReferencedJavaElementActionGroup(IWorkbenchSite site)
    {
        super(site);
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.BeehiveActionGroup#createActions()
     */
    public IAction[] createActions()
    {
        return new IAction[] {
            new OpenReferencedJavaElementAction(getSite()),
            new OpenExternalJavaDocOnRefJavaElementAction(getSite())
        };
    }



}
