/*
 * Lets the user pick a template from the project's cartridges to open. getElementToOpen walks each
 * element of the project cartridges search context and asks its CartridgeTemplateRegistry for all
 * locale-dependent elements, keeping only the CartridgeTemplate instances. It then lists them in a
 * browse dialog and returns the first chosen template, or null on cancel or when the dialog cannot
 * be set up.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
import com.dralelor.studio.view.dialog.TemplateBrowseDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;

/**
 * 
 * Action for opening project templates.
 *
 */
public class OpenTemplateAction extends OpenBeehiveProjectElementAction
{
    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.action.OpenBeehiveProjectElementAction#getElementToOpen()
     */
    protected BeehiveElement getElementToOpen()
    {
        BeehiveElement[] contextElements = BeehiveElementSearchEngine.createProjectCartridgesSearchContext()
            .getContextElements();
        List allProjectTemplates = new ArrayList();

        for (int i = 0; i < contextElements.length; i++)
        {
            CartridgeTemplateRegistry templateRegistry = CartridgeTemplateRegistry
                .getCartridgeTemplateRegistry(contextElements[i]);
            // Context elements that have no template registry are skipped.
            if (templateRegistry != null)
            {
                BeehiveElement[] allLocaleDependendElements = templateRegistry.getAllLocaleDependendElements();
                for (int k = 0; k < allLocaleDependendElements.length; k++)
                {
                    // A registry can return other kinds of locale-dependent elements, so only
                    // templates are collected.
                    if (allLocaleDependendElements[k] instanceof CartridgeTemplate)
                    {
                        allProjectTemplates.add(allLocaleDependendElements[k]);
                    }
                }
            }
        }

        TemplateBrowseDialog browseDialog;
        try
        {
            browseDialog = new TemplateBrowseDialog(getWindow().getShell());
            // The collected list is not deduplicated here; duplicate entries are suppressed by the
            // dialog setting.
            browseDialog.setAllowDuplicates(false);
            browseDialog.setElements(allProjectTemplates.toArray());
        }
        catch (Exception e)
        {
            BeehivePlugin.log(e);
            return null;
        }

        if (browseDialog.open() == Window.OK)
        {
            return (CartridgeTemplate) browseDialog.getFirstResult();
        }
        else
        {
            return null;
        }

    }

}
