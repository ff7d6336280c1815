package com.dralelor.studio.view;

import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;

import org.eclipse.jface.viewers.IContentProvider;

/**
 * The View part representing the list of templates.
 */
public class TemplateView extends BaseElementView implements IHelpAssigned {
    public static final String TEMPLATE_VIEW_ID = "com.dralelor.studio.ui.views.templateView";
    public static final String HELP_ID = "com.dralelor.studio.core.templateView";

    public TemplateView() {
        super();
    }

    /**
     * @return a label provider that provides the labels for templates in a table.
     */
    protected BeehiveTableLabelProvider createLabelProvider() {
        // 20 is the default image size given to the label provider.
        return new TemplateTableLabelProvider(20);
    }

    /**
     * @return a content provider that will provide content for the table used by this view.
     */
    protected IContentProvider createContentProvider() {
        // The provider reads this view's search context and describable class on every getElements
        // call.
        return new TemplateContentProvider(this);
    }

    /**
     * @return the class of the beehive elements that this view displays.
     */
    protected Class getDescribableClass() {
        // The content provider keeps only elements whose class is exactly this one.
        return CartridgeTemplate.class;
    }

    /**
     * @return a string starting the title of the view.
     */
    protected String getBaseTitle() {
        return "Templates";
    }

    public String getHelpID() {
        return HELP_ID;
    }

    protected String getViewID() {
        return TEMPLATE_VIEW_ID;
    }
}
