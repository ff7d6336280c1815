/*
 * Static helpers that resolve a paste target from a selection and delegate to that target's
 * IPasteHandler. getPasteTargetFromSelection reduces a one-element selection to a BeehiveElement,
 * and getPasteHandler finds the handler on the element itself or through adaptation. canPaste and
 * doPaste combine these lookups with the handler's own canPaste check. canPaste also requires a
 * writable target and a non-empty clipboard; doPaste does not repeat those two checks.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IPasteHandler;
import com.dralelor.studio.view.dnd.BeehiveClipboard;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Tools for pasting.
 *
 */
public class PasteTools
{

    /**
     * Paste clipboard content on the target provided by selection.
     * @param selection
     * @param site
     * @param beehiveClipboard
     * @return
     */
    public static boolean  doPaste(IStructuredSelection selection, IWorkbenchSite site, BeehiveClipboard beehiveClipboard)
    {
        BeehiveElement targetForElementPaste = PasteTools.getPasteTargetFromSelection(selection);
 
        if (targetForElementPaste != null)
        {
            IPasteHandler pasteHandler = getPasteHandler(targetForElementPaste);
            if (pasteHandler != null)
            {
                // The handler's check is repeated here, so a paste runs only if the handler
                // accepts the clipboard at the time of the run.
                if(pasteHandler.canPaste(targetForElementPaste, beehiveClipboard))
                {
                    pasteHandler.paste(targetForElementPaste, beehiveClipboard, site);
                }               
            }
 
            // True only means a target was found. It is returned even when no handler exists or
            // the handler declines, so callers cannot tell from it whether anything was pasted.
            return true;
        }
        return false;
    }

    /**
     * Extract paste target from selection.
     * 
     * @param selection
     * @return
     */
    public static BeehiveElement getPasteTargetFromSelection(IStructuredSelection selection)
    {
        // Exactly one selected object is required. Otherwise the result is null, which makes
        // canPaste false and doPaste return false.
        if (selection.size() == 1)
        {
            Object selectedObject = selection.getFirstElement();
            if (selectedObject instanceof BeehiveElement)
            {
                return (BeehiveElement) selectedObject;
            }
            if (selectedObject instanceof IAdaptable)
            {
                // The adapter lookup can itself return null when the object does not adapt to
                // BeehiveElement.
                return ((IAdaptable) selectedObject).getAdapter(BeehiveElement.class);
            }
        }
        return null;
    }

    /**
     * Can a paste action be done?
     * Examines the target for element provided by selection.
     *
     * @param selection
     * @param beehiveClipboard
     * @return
     */
    public static boolean  canPaste(IStructuredSelection selection, BeehiveClipboard beehiveClipboard)
    {
        BeehiveElement targetForElementPaste = getPasteTargetFromSelection(selection);
        // Read-only targets are rejected before the clipboard is inspected.
        if (targetForElementPaste != null && !targetForElementPaste.isReadOnly())
        {
            // An empty clipboard disables pasting without asking any handler.
            if (beehiveClipboard.getBeehiveElements().length > 0)
            {
                IPasteHandler pasteHandler = getPasteHandler(targetForElementPaste);
                if (pasteHandler != null)
                {
                    return pasteHandler.canPaste(targetForElementPaste, beehiveClipboard);
                }
            }
        }
        return false;
    }

    /**
     * get paste handler.
     * @param targetForElementPaste
     * @return
     */
    protected static IPasteHandler getPasteHandler(BeehiveElement targetForElementPaste)
    {
        // A target that implements IPasteHandler is its own handler. Otherwise the element's
        // adapter is asked, and that can return null, which both callers check.
        if (targetForElementPaste instanceof IPasteHandler)
        {
            return (IPasteHandler) targetForElementPaste;
        }
        else
        {
            return (IPasteHandler) targetForElementPaste.getAdapter(IPasteHandler.class);
        }
    }

}
