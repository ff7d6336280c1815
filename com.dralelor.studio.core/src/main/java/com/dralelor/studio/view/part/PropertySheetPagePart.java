/*
 * Shows the properties of one adaptable element in an embedded Eclipse property sheet page by
 * feeding it selections. createControl creates the page, and both setElement and
 * synchronizeProperties use it, so createControl must have run first. The constructor's call to
 * setElement depends on this.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.BeehiveViewPart;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * A page part which uses just a PropertySheetPage to display properties.
 */
public class PropertySheetPagePart extends BeehiveViewPart
{

    private IAdaptable element;
    private PropertySheetPage pSheet;


    public PropertySheetPagePart(Composite parent, IAdaptable element, IRunnableContext context)
    {
        super(parent, context);
        setElement(element);
    }


    public void setElement(IAdaptable element)
    {
        this.element = element;
        if (this.element != null)
        {
            pSheet.selectionChanged(null, new StructuredSelection(element));
        }
        else
        {
            // A null element clears the sheet with an empty selection.
            pSheet.selectionChanged(null, new StructuredSelection());
        }
    }


    public void createControl(Composite parent)
    {
        pSheet = new PropertySheetPage();

        parent.setLayout(new GridLayout());

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 400;
        gd.heightHint = 300;

        pSheet.createControl(parent);
        pSheet.getControl().setLayoutData(gd);

    }


    public void dispose()
    {
        pSheet.dispose();
    }


    @Override
    public void synchronizeProperties()
    {
        // Selecting the workspace root and then the element again makes the sheet rebuild its
        // entries, so it shows the element's current property values.
        pSheet.selectionChanged(null, new StructuredSelection(BeehivePlugin.getWorkspace().getRoot()));
        pSheet.selectionChanged(null, new StructuredSelection(this.element));
    }

}
