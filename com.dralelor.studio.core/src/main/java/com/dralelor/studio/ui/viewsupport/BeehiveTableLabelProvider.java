/*
 * Serves table cells from the single-label logic of its superclass: each column's image and text
 * are those of the element that getColumnElement maps the row to, and the column-description and
 * text-caching methods are stubs for subclasses.
 */
package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.view.TableColumnDescription;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class BeehiveTableLabelProvider extends BeehiveLabelProvider implements ITableLabelProvider
{

    public BeehiveTableLabelProvider(int status2)
    {
        super(status2);
    }

    public BeehiveTableLabelProvider()
    {
        super();
    }

    // ############################ Methods #############################

    public Image getColumnImage(Object element, int columnIndex)
    {
        Object columnElement = getColumnElement(element, columnIndex);
        return getImage(columnElement);
    }

    public String getColumnText(Object element, int columnIndex)
    {
        Object columnElement = getColumnElement(element, columnIndex);
        return getText(columnElement);
    }
    
    // ########################## Stub Methods ##########################
    
    protected Object getColumnElement(Object rowElement, int columnIndex)
    {
        // By default every column shows the row itself; subclasses override this to show a
        // different element per column index.
        return rowElement;
    }
    
    public TableColumnDescription[] getColumnDescriptions()
    {
        return null;
    }

    public void setDoCacheTexts(boolean doCacheTexts)
    {
        return;
    }
    

}
