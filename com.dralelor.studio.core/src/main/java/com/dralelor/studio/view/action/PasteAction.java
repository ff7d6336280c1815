/*
 * Workbench paste command for Beehive elements. It is registered under the platform's global paste
 * id and placed in the reorganize menu group. Both enablement and execution delegate to
 * PasteTools, using the current selection and the clipboard held by the base class, so the rules
 * for what can be pasted live there.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.view.dnd.BeehiveClipboard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * 
 * Action for pasting Beehive elements.
 *
 */
public class PasteAction extends BeehiveClipboardAction implements IGlobalActionHandler, IMenuGroup
{
    public PasteAction(IWorkbenchSite site, BeehiveClipboard beehiveClipboard)
    {
        super(site, beehiveClipboard);
        setId("BeehiveElementPaste"); //$NON-NLS-1$
        // In JFace, the text after '@' is shown as the accelerator hint in menus.
        setText("Paste@Ctrl+V"); //$NON-NLS-1$

        setToolTipText("Paste the selected elements"); //$NON-NLS-1$
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
        setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
           ISharedImages.IMG_TOOL_PASTE_DISABLED));
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.view.action.IGlobalActionHandler#getGlobalActionID()
     */
    public String getGlobalActionID()
    {
        // Returning the workbench PASTE id lets this action act as handler for the global paste
        // command.
        return ActionFactory.PASTE.getId();
    }

    /*
     * (non-Javadoc) @see
     * com.dralelor.studio.view.action.IMenuGroup#getGroupName()
     */
    public String getGroupName()
    {
        return "group.reorganize";
    }

    /*
     * (non-Javadoc)
     * @see
     * com.dralelor.studio.view.action.SelectionDispatchAction
     * #run(org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected void run(IStructuredSelection selection)
    {
        // The boolean returned by doPaste is not used, so this method does not report whether
        // anything was pasted.
        PasteTools.doPaste(selection, getSite(), getClipboard());
    }

    /*
     * (non-Javadoc) @see
     * com.dralelor.studio.view.action.SelectionDispatchAction
     * #selectionChanged
     * (org.eclipse.jface.viewers.IStructuredSelection)
     */
    protected void selectionChanged(IStructuredSelection selection)
    {
        // Re-evaluated on each selection change. The action is enabled only for a single writable
        // target whose paste handler accepts the current clipboard content.
        setEnabled(PasteTools.canPaste(selection, getClipboard()));
    }

}
