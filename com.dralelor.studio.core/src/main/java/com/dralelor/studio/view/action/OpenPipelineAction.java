/*
 * Lets the user pick a pipeline from the project's cartridges and passes it to the base action to
 * open. getElementToOpen searches the project cartridges context for CartridgePipeline elements
 * and lists the matches in a browse dialog. It returns the first chosen item, or null when the
 * dialog cannot be built or is not closed with OK.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.view.dialog.PipelineBrowseDialog;

import java.util.Set;

import org.eclipse.jface.window.Window;

/**
 * 
 * Action for opening project pipelines.
 *
 */
public class OpenPipelineAction extends OpenBeehiveProjectElementAction
{
    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.OpenBeehiveProjectElementAction#getElementToOpen()
     */
    protected BeehiveElement getElementToOpen()
    {
        BeehiveElementSearchCriteria searchCriteria = BeehiveElementSearchEngine.createSearchCriteria();
        searchCriteria.setConsiderContextAsParent(false);
        searchCriteria.setSearchedForClass(CartridgePipeline.class);

        Set foundItems = BeehiveElementSearchEngine.getInstance().search(
            BeehiveElementSearchEngine.createProjectCartridgesSearchContext(), searchCriteria);

        PipelineBrowseDialog browseDialog;
        // A failure while building the dialog is logged and turns into null, so nothing is opened
        // and no exception reaches the caller.
        try
        {
            browseDialog = new PipelineBrowseDialog(getWindow().getShell(), foundItems);
        }
        catch (Exception e)
        {
            BeehivePlugin.log(e);
            return null;
        }

        if (browseDialog.open() == Window.OK)
        {
            // Only the first selected result is used. The cast relies on the search having been
            // limited to CartridgePipeline.
            return (CartridgePipeline) browseDialog.getFirstResult();
        }
        else
        {
            return null;
        }
    }

}
