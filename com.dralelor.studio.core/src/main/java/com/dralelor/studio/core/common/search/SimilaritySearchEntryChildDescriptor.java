/*
 * Describes one nested similarity-search entry as a property row, taking its image and label from
 * the workbench adapter of that entry's element; without an adapter, it shows no image and uses
 * the inherited label text.
 */
package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Descriptor for children in {@link SimilaritySearchEntry}.
 * 
 * 
 */
class SimilaritySearchEntryChildDescriptor extends BeehivePropertyDescriptor
{
    /**
     * The nested entry that this row stands for; only its element is used, for the image and label
     * lookups.
     */
    SimilaritySearchEntry child;

    /**
     * Creates a new instance of the descriptor.
     * 
     * @param propertyId
     * @param label
     * @param category
     * @param child
     */
    public SimilaritySearchEntryChildDescriptor(Object propertyId, String label, String category, SimilaritySearchEntry child)
    {
        super(propertyId, label, category, null, null, true);
        this.child = child;
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor#getImageDescriptor()
     */
    protected ImageDescriptor getImageDescriptor()
    {
        // The adapter is looked up on every call, so the image follows the entry's current
        // element.
        IWorkbenchAdapter adapter = AdapterTool.getWorkbenchAdapter(child.getElement());
        return adapter != null ? adapter.getImageDescriptor(child.getElement()) : null;
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor#getLabelText(java.lang.Object)
     */
    protected String getLabelText(Object value)
    {
        IWorkbenchAdapter adapter = AdapterTool.getWorkbenchAdapter(child.getElement());
        // Without an adapter, the label falls back to the base text for the value.
        return adapter != null ? adapter.getLabel(child.getElement()) : super.getLabelText(value);
    }
}
