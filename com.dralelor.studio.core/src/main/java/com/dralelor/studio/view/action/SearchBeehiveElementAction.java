/*
 * Base class for search actions that search from the element selected in a SelectionDispatchAction
 * and show the results in the Eclipse search result view. run activates that view and installs a
 * ProgressMonitorDialog as the operation manager's runnable context. It then resolves the selected
 * BeehiveElement and runs the operation built by the subclass's createSearchViewOperation. The
 * runnable context is reset to null in a finally block, and a failed search is logged and reported
 * in an error dialog.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.SearchViewOperation;
import com.dralelor.studio.util.SelectionUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.search.ui.ISearchResultView;
import org.eclipse.search.ui.SearchUI;

/**
 * Action for searching for Beehive elements
 *
 */
public abstract class SearchBeehiveElementAction extends Action
{
    /**
     * Supplies the shell for the progress dialog and the current selection to search from.
     */
    SelectionDispatchAction selectionDispatchAction;
    /**
     * Passed unchanged to createSearchViewOperation as the additional context.
     */
    BeehiveElementSearchContext context;

    public SearchBeehiveElementAction(SelectionDispatchAction searchActionContext, String label, String explanation,
            BeehiveElementSearchContext context)
    {
        this.selectionDispatchAction = searchActionContext;
        this.context = context;
        setText(label);
        setDescription(explanation);
        // Enabled from creation on; this class does not update enablement from the selection.
        setEnabled(true);
    }

    public void run()
    {

        // The search runs only if the result view could be activated. Otherwise an error dialog is
        // shown and no search runs.
        if (SearchUI.activateSearchResultView())
        {
            try
            {
                ISearchResultView searchResultView = SearchUI.getSearchResultView();
                // responsible for opening a dialog while the search is running

                ProgressMonitorDialog pmd = new ProgressMonitorDialog(selectionDispatchAction.getShell());

                // Set before the run so the search reports progress in this dialog. The finally
                // block resets it to null, so this dialog is used only for this search.
                BeehiveOperationManager.getInstance().setRunnableContext(pmd);
                
                // ########## Search 
                BeehiveElement beehiveElement = SelectionUtils.getBeehiveElementFromSelection(selectionDispatchAction.getSelection());
                // If the selection yields no BeehiveElement, the action does nothing and shows no
                // message.
                if (beehiveElement != null)
                {
                    try
                    {
                        // A cancelled search surfaces as InterruptedException and is ignored.
                        BeehiveOperationManager.getInstance().run(createSearchViewOperation(searchResultView, beehiveElement,context), BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_FORK | BeehiveOperationManager.STATUS_CANCELABLE);
                    }
                    catch (InterruptedException e)
                    {
                        // Ignore, may throw if canceled.
                    }
                    catch (InvocationTargetException e)
                    {
                        // log exception on plugin logger
                        BeehivePlugin.log(e);

                        // open error dialog

                        ErrorDialog.openError(BeehivePlugin.getActiveWorkbenchShell(), "Search",
                            "An error occured while searching in the context of " + beehiveElement.getIdentifyingName(),
                            new BeehiveCoreException(beehiveElement, "Search problem", e).getStatus());
                    }
                }
                
            }
            finally
            {
                // Runs even when the selection held no element or the search failed.
                BeehiveOperationManager.getInstance().setRunnableContext(null);
            }
        }
        else
        {
            ErrorDialog.openError(BeehivePlugin.getActiveWorkbenchShell(), "Search",
                "Could not activate the search result view.",
                new BeehiveCoreException("Unable to open search result view.").getStatus());

        }
    }

    /**
     * Create a search view operation for this search action.
     * @param searchResultView View where results will be displayed.
     * @param beehiveElement Element in which context initial search will be searched for
     * @param localContext additional context cartridges
     * @return search view operation
     */
    protected abstract SearchViewOperation createSearchViewOperation(ISearchResultView searchResultView,
            BeehiveElement beehiveElement, BeehiveElementSearchContext localContext);

}
