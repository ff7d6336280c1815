package com.dralelor.studio.view;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
import com.dralelor.studio.ui.viewsupport.BeehiveTableContentProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Content provider for template views such as {@link TemplateView}.
 */
public class TemplateContentProvider extends BeehiveTableContentProvider implements
        IBeehiveElementChangeListener {

    private BaseElementView view;
    /**
     * Registries this provider listens on. It is emptied at the start of every getElements call
     * and on dispose, so a refresh does not leave old registrations behind.
     */
    private List registeredAt;
    /**
     * True while getElements runs, so elementChange ignores events fired during retrieval.
     */
    boolean isRetrieving;

    /**
     * Construct a new instance with an BaseElementView.
     * 
     */
    public TemplateContentProvider(BaseElementView view) {
        super();
        registeredAt = new ArrayList();
        isRetrieving = false;
        this.view = view;
    }

    /**
     * The input element is ignored; the rows come from the view's search context. Listeners from
     * the previous call are removed before new ones are added.
     */
    public Object[] getElements(Object inputElement) {
        isRetrieving = true;
        try {
            unregisterElementChangeListeners();
            List templates = new ArrayList();
            BeehiveElementSearchContext searchContext = view.getSearchContext();
            // With no search context the result is empty and no registry is listened on.
            if (searchContext != null) {
                BeehiveElement[] targets = searchContext.getContextElements();
                for (int i = 0; i < targets.length; i++) {
                    // A cartridge that another thread is loading has its registries once that load is done.
                    targets[i].ensureLoadedChildren();
                    CartridgeTemplateRegistry registry = CartridgeTemplateRegistry
                            .getCartridgeTemplateRegistry(targets[i]);
                    if (registry != null) {
                        registeredAt.add(registry);
                        registry.addElementChangeListener(this);
                        BeehiveElement[] registeredTemplates = registry
                                .getAllLocaleDependendElements();
                        for (int k = 0; k < registeredTemplates.length; k++) {
                            // This is an exact class match, so subclasses of the view's
                            // describable class are left out.
                            if (registeredTemplates[k].getClass() == view.getDescribableClass()) {
                                templates.add(registeredTemplates[k]);
                            }
                        }
                    }
                }
            }
            return templates.toArray();
        } finally {
            // This reset is in finally so an exception during retrieval does not leave change
            // events suppressed.
            isRetrieving = false;
        }
    }

    /**
     * Handle a change to an element in Beehive, unless the elements are being retrieved.
     */
    public void elementChange(IBeehiveElementChangeEvent event) {
        if (!isRetrieving)
            super.elementChanged(event);
    }

    /**
     * Process a change to an element in Beehive.
     * 
     * @param event
     * @param changeSummary
     */
    protected void processElementChange(IBeehiveElementChangeEvent event,
            TableElementUpdate changeSummary) {
        // Template child events of interest are recorded by type: ADD as an addition, DELETE as a
        // removal, anything else as an update. Events on other elements (folders) are processed the
        // same way, so templates at any depth are collected.
        Iterator e = event.getChildrenEvents().iterator();
        while (e.hasNext()) {
            IBeehiveElementChangeEvent childEvent = (IBeehiveElementChangeEvent) e.next();
            if (!(childEvent.getBeehiveElement() instanceof CartridgeTemplate)) {
                processElementChange(childEvent, changeSummary);
                addAddedContainerRows(childEvent, changeSummary);
            } else if (childEvent.hasType(getInterestedInEventMask())) {
                if (childEvent.hasType(IBeehiveElementChangeEvent.ADD))
                    changeSummary.addAddition(childEvent.getBeehiveElement());
                else if (childEvent.hasType(IBeehiveElementChangeEvent.DELETE))
                    changeSummary.addRemoval(childEvent.getBeehiveElement());
                else
                    changeSummary.addUpdates(childEvent.getBeehiveElement());
            }
        }
    }

    public BaseElementView getView() {
        return this.view;
    }

    /**
     * Removes this listener from the registries it was registered at.
     */
    protected void unregisterElementChangeListeners() {
        // Removing through the iterator empties registeredAt as each listener is detached.
        for (Iterator e = registeredAt.iterator(); e.hasNext();) {
            ((BeehiveElement) e.next()).removeElementChangeListener(this);
            e.remove();
        }
    }

    /**
     * Dispose method to remove associated resources.
     */
    public void dispose() {
        // Detach from the registries before the superclass disposes.
        unregisterElementChangeListeners();
        super.dispose();
    }
}
