/*
 * Two-pane selector for templates: the upper list shows each match with a decorated label, and the
 * lower list shows the element each template sits under, with the cartridge as a postfix.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.TwoPaneElementSelector;

/**
 * A dialog for selecting {@link CartridgeTemplate}s.
 * 
 */
public class TemplateBrowseDialog extends TwoPaneElementSelector
{

    public TemplateBrowseDialog(Shell parent)
    {
        super(parent, 
                new BeehiveLabelProvider(BeehiveLabelProvider.PLATFORM_DECORATIONS | BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY), 
                new BeehiveLabelProvider(BeehiveLabelProvider.PLATFORM_DECORATIONS | BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY | BeehiveLabelProvider.CARTRIDGE_AS_POSTFIX){
                    protected Object getShownElement(Object element)
                    {
                        // Every lower-list element is cast to BeehiveElement, and its parent is
                        // what the lower pane displays.
                        BeehiveElement elem = ( (BeehiveElement) element).getParent();
                        if (elem instanceof CartridgeTemplateRegistry)
                        {
                            // For templates directly in the registry show the cartridge.
                            return elem.getCartridge();
                        }

                        return elem;
                    }
                }
        );

        this.setTitle("Templates");
        // The ? and * in the prompt are the selector's filter wildcards.
        this.setMessage("Select a template (? = any character, * any String):");
        this.setUpperListLabel("Matching templates:");
        // The lower pane lists the containers of the matching templates.
        this.setLowerListLabel("Folder:");
        
        // don't return empty String as default result
        this.setMatchEmptyString(false);
    }

}
