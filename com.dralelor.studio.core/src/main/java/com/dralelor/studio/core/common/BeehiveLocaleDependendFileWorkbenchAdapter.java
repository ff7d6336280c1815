/*
 * Supplies workbench display data for locale-dependent files: elements are not sorted by label,
 * and the icon is the editor registry's image for the element's identifying name.
 */
package com.dralelor.studio.core.common;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class BeehiveLocaleDependendFileWorkbenchAdapter
    extends BeehiveWorkbenchAdapter
{
    public boolean isSortableOnLabel(Object element)
    {
        return false;
    }

    public ImageDescriptor getBaseImageDescriptor(BeehiveElement element)
    {
        return WorkbenchPlugin.getDefault().getEditorRegistry()
            .getImageDescriptor(element.getIdentifyingName());
    }
}
