/*
 * Shows an array of objects as a property sheet list, with one row per element. The row's id and
 * value are both the element itself. The inner classes read the outer array and the optional label
 * provider. Elements that are BeehiveElements and not read-only get a Delete button, which asks
 * for confirmation and then deletes the element.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.common.ui.utils.ExceptionHandler;
import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.ui.celleditor.TextDialogCellEditor;
import com.dralelor.studio.view.action.DeleteAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

public class PropertySourceAdaptableCollection implements IAdaptable
{
    /**
     * The array may be null, giving no rows; the adapter is an optional label provider shared by
     * all rows.
     */
    Object[]            array;
    IWorkbenchAdapter   adapter;

    class CollectionPropertySourceAdapter extends AbstractPropertySourceAdapter
    {
        @Override
        protected List getPropertyDescriptorList()
        {
            List list = new ArrayList();
            if (array != null)
            {
                for (int i = 0; i < array.length; i++)
                {
                    // Elements without a workbench adapter get no row.
                    IWorkbenchAdapter adapter = AdapterTool.getWorkbenchAdapter(array[i]);
                    if (adapter != null)
                    {
                        list.add(new CollectionEntryPropertyDescriptor(array[i], adapter.getLabel(array[i])));
                    }
                }
                return list;
            }
            return list;
        }

        @Override
        public Object getPropertyValue(Object id)
        {
            // The id is the element itself, so each row's value is its element.
            return id;
        }
    }

    class CollectionEntryPropertyDescriptor extends BeehivePropertyDescriptor
    {
        public CollectionEntryPropertyDescriptor(Object id, String displayName)
        {
            // A fixed row: not editable, with no message, tooltip or filter extensions.
            super(id, displayName, null, null, null, false);
        }

        @Override
        protected String getLabelText(Object value)
        {
            // Row text comes only from the shared adapter and is empty without one, even though
            // the display name came from each element's own adapter.
            return adapter != null ? adapter.getLabel(getId()) : "";
        }

        @Override
        protected ImageDescriptor getImageDescriptor()
        {
            // Images fall back to the element's own workbench adapter when no shared adapter was
            // given.
            IWorkbenchAdapter imageAdapter = adapter != null ? adapter : AdapterTool.getWorkbenchAdapter(getId());
            return imageAdapter != null ? imageAdapter.getImageDescriptor(getId()) : null;
        }

        @Override
        protected CellEditor doCreatePropertyEditor(final Composite parent)
        {
            // Non-BeehiveElements and read-only elements get a null editor, so their rows cannot
            // be edited.
            if (getId() instanceof BeehiveElement)
            {
                if (!((BeehiveElement) getId()).isReadOnly())
                {
                    return new TextDialogCellEditor(parent)
                    {
                        @Override
                        protected Object openDialogBox()
                        {
                            List list = new ArrayList();
                            list.add(getId());
                            // Deletion runs only after confirmation, and a CoreException is
                            // reported in an error dialog. The editor returns "" whatever happens.
                            if (DeleteAction.confirmDeleteElements(list, parent.getShell()))
                            {
                                try
                                {
                                    ((BeehiveElement) getId()).delete();
                                }
                                catch (CoreException e)
                                {
                                    ExceptionHandler.handle(e, parent.getShell(), "Error performing Action",
                                            "An error occured deleting the element.", null);
                                }
                            }
                            return "";
                        }

                        @Override
                        protected Button createButton(Composite parent)
                        {
                            // A button labelled "Delete" stands in for the usual browse button.
                            Button result = new Button(parent, SWT.DOWN);
                            result.setText("Delete");
                            return result;
                        }

                        @Override
                        protected String getValueLabel(Object value)
                        {
                            // The text part stays blank, leaving only the button visible.
                            return "";
                        }
                    };
                }
                return null;
            }
            return null;
        }
    }

    public PropertySourceAdaptableCollection(Object[] array)
    {
        this(array, null);
    }

    public PropertySourceAdaptableCollection(Object[] array, IWorkbenchAdapter entizyLabelProvider)
    {
        this.array = array;
        this.adapter = entizyLabelProvider;
    }

    @Override
    public Object getAdapter(Class adapter)
    {
        if (IPropertySource.class == adapter)
        {
            return new CollectionPropertySourceAdapter();
        }
        return null;
    }
}
