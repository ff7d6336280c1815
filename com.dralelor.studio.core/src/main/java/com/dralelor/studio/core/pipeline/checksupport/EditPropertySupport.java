package com.dralelor.studio.core.pipeline.checksupport;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Static helper that opens the workbench property sheet and feeds it a view of the adaptable in
 * which only the requested properties are listed.
 */
public class EditPropertySupport
{
    
    /**
     * Opens the property view and shows only those properties of the given adaptable whose ids are in the given list.
     * Apart from opening the view, nothing happens if the given adaptable has no property source.
     * @param pipeline
     *            the pipeline
     * @param adaptable
     *            the adaptable which should be edited in the property view
     * @param propertyIds
     *            the ids of the properties to show
     * @throws CoreException
     */
    public static void showFilteredProperties(final CartridgePipeline pipeline,final IAdaptable adaptable, final String[] propertyIds) throws CoreException
    {
        //open property view
        IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_PROP_SHEET);
        
        // the property view receives the selection directly as a selection listener
        if (view instanceof ISelectionListener)
        {
            // try to retrieve the property descriptors of the adaptable
            final IPropertySource propertySource = AdapterTool.getPropertySourceAdapter(adaptable);
            if (propertySource != null)
            {
                IPropertyDescriptor[] propertyDescriptors = propertySource.getPropertyDescriptors();
                final List filteredDescriptors = new ArrayList();
                // The outer loop runs over the source's descriptors, so the shown order follows
                // the property source and not propertyIds. An id listed twice in propertyIds adds
                // its descriptor twice. Ids with no matching descriptor are ignored.
                for (int i = 0; i < propertyDescriptors.length; i++)
                {
                    for (int j = 0; j < propertyIds.length; ++j)
                    {
                        if (propertyDescriptors[i].getId().equals(propertyIds[j])) {
                            //found descriptor matching one of the filter ids - add it to the responsible list
                            filteredDescriptors.add(propertyDescriptors[i]);
                        }
                    }
                }
                //prepare a fake property source to make the property view believe that this is the property descriptor of the selected object
                IPropertySource fakeProps = new IPropertySource()
                {

                    // Only the descriptor list is narrowed. Values, set-state, resets and writes
                    // all go to the real source, so edits made in the view change the adaptable
                    // itself.
                    public Object getEditableValue()
                    {
                        return propertySource.getEditableValue();
                    }

                    public IPropertyDescriptor[] getPropertyDescriptors()
                    {
                        // The list is complete before the view ever queries it and is not changed
                        // afterwards, so every call returns the same descriptors in a new array.
                        return (IPropertyDescriptor[]) filteredDescriptors.toArray(new IPropertyDescriptor[0]);
                    }

                    public Object getPropertyValue(Object id)
                    {
                        return propertySource.getPropertyValue(id);
                    }

                    public boolean isPropertySet(Object id)
                    {
                        return propertySource.isPropertySet(id);
                    }

                    public void resetPropertyValue(Object id)
                    {
                        propertySource.resetPropertyValue(id);
                    }

                    public void setPropertyValue(Object id, Object value)
                    {
                        propertySource.setPropertyValue(id, value);
                        
                    }};
                
                IEditorReference[] editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
                IWorkbenchPart editor = null;
                
                // If several open editors adapt to this pipeline, the last one in reference order
                // wins.
                for (int i = 0; i < editors.length; i++) 
                {
                    // With false, editors that are not yet instantiated are not restored and are
                    // skipped.
                    IWorkbenchPart part = editors[i].getPart(false);
                    // This is an identity comparison, so only an editor adapting to this exact
                    // pipeline instance matches.
                    if (part != null && pipeline == part.getAdapter(BeehiveElement.class)) 
                    {
                        editor = part;
                    }
                }
                
                // This activation happens before the selection is handed over. When no editor
                // matches, the selection is still passed, with null as the part.
                if (editor != null) {
                    // register the open editor of this pipeline as active part for the properties view
                    if (view instanceof IPartListener) {
                        ((IPartListener)view).partActivated(editor);
                    }
                }
                
                // hand the filtered property source to the property view
                ((ISelectionListener)view).selectionChanged(editor, new StructuredSelection(fakeProps));
                
            }
        }
        
    }
}
