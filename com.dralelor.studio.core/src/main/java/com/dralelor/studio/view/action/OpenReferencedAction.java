/*
 * Offers an "Open Referenced Element" command for a single selected element that references
 * another element, and opens the referenced item through EditorUtility. selectionChanged enables
 * the action only when getReferencedElement finds such an element. run repeats that lookup,
 * chooses a search context, and shows a warning dialog when the editor could not be opened. The
 * selected object may be the referencing element itself or an IAdaptable that adapts to one.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElementInContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.ui.editorsupport.EditorUtility;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action for opening elements referenced by other elements (such as templates and pipelines).
 */
public class OpenReferencedAction extends SelectionDispatchAction implements IMenuGroup
{

    /** ID. */
    public static final String ID_OPEN_REFERENCED_ELEMENTS = "com.dralelor.studio.open.referenced.element"; //$NON-NLS-1$

    public OpenReferencedAction(IWorkbenchSite site)
    {
        super(site);

        setText("Open Referenced Element");
        setDescription("Opens referenced items or selects them in the cartridge explorer.");
        setToolTipText("Opens referenced items or selects them in the cartridge explorer.");

        // The same constant serves as the command definition id, which ties the action to key
        // bindings declared for that command.
        setActionDefinitionId(ID_OPEN_REFERENCED_ELEMENTS);
        setId(ID_OPEN_REFERENCED_ELEMENTS);
        // The action stays disabled until selectionChanged finds a referencing element in the
        // selection.
        setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.SelectionDispatchAction#selectionChanged(org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected void selectionChanged(IStructuredSelection selection)
    {
        // Recomputed on every selection change. For example, a selection of two items yields null,
        // so the action is disabled.
        boolean isEnabled = (getReferencedElement(selection) != null);
        setEnabled(isEnabled);
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.SelectionDispatchAction#run(org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected void run(IStructuredSelection selection)
    {
        IReferencesBeehiveElement referencedElement = getReferencedElement(selection);
        
        if(referencedElement != null)
        {
            BeehiveElementSearchContext context = null;
            
            // Only elements that are both context-aware references and BeehiveElements get the
            // engine's main search context. All others pass a null context to EditorUtility.
            if(referencedElement instanceof IReferencesBeehiveElementInContext && referencedElement instanceof BeehiveElement)
            {
                context = BeehiveElementSearchEngine.getInstance().getMainSearchContext();
            }
            
            // A false result covers both an unresolved and an invalid reference, and the user sees
            // the same warning for either case.
            boolean success = EditorUtility.openReferencedInEditor(referencedElement, context);

            if (!success)
            {
                MessageDialog.openWarning(
                    BeehivePlugin.getActiveWorkbenchShell(),
                    "Open Referenced Element",
                    "Could not open referenced element in an editor. The element could not be resolved or is invalid.");
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.IMenuGroup#getGroupName()
     */
    public String getGroupName()
    {
        return "group.open";
    }

    /**
     * Determine element which references another element (such as a template or pipeline).
     * 
     * @param selection
     * @return
     */
    protected IReferencesBeehiveElement getReferencedElement(IStructuredSelection selection)
    {
        // Only a one-element selection qualifies. An empty or multiple selection returns null.
        if (selection.size() == 1)
        {
            Object selObj = selection.getFirstElement();
            if (selObj instanceof IReferencesBeehiveElement)
            {
                return (IReferencesBeehiveElement) selObj;
            }
            // An object that does not implement the interface itself may still adapt to a
            // BeehiveElement that does. The instanceof test also lets a null adapter result fall
            // through to null.
            if (selObj instanceof IAdaptable)
            {
                BeehiveElement selectionAdaptedTo = ((org.eclipse.core.runtime.IAdaptable) selObj)
                    .getAdapter(BeehiveElement.class);
                if (selectionAdaptedTo instanceof IReferencesBeehiveElement)
                {
                    return (IReferencesBeehiveElement) selectionAdaptedTo;
                }
            }
        }
        return null;
    }
}
