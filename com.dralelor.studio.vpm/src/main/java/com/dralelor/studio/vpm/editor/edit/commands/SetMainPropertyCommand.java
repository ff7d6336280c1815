/*
 * Sets the main property of any element that DirectEditHelper can turn into an
 * IPropertySourceExtension, and puts the previous value back on undo. The property source is
 * looked up again on each call. Execute and undo do nothing when no property source is found.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.IPropertySourceExtension;
import com.dralelor.studio.vpm.editor.edit.directedit.DirectEditHelper;

public class SetMainPropertyCommand extends PipelineEditorCommand
{

    private Object newValue;
    private Object oldValue;
    private Object element;

    public SetMainPropertyCommand(Object element, Object value)
    {
        super("Edit " + AdapterTool.getLabel(element));
        this.newValue = value;
        this.element = element;
    }

    @Override
    protected void doExecute() throws BeehiveCoreException
    {
        IPropertySourceExtension propertySource = DirectEditHelper.getPropertySourceExtension(element);
        if (propertySource != null)
        {
            // Captured only on the first execute, so redo keeps the value from before the first
            // edit. A null original value is simply read again.
            if (oldValue == null)
            {
                oldValue = propertySource.getMainPropertyValue();
            }
            propertySource.setMainProperty(newValue);
        }
    }

    @Override
    protected void doUndo() throws BeehiveCoreException
    {
        IPropertySourceExtension propertySource = DirectEditHelper.getPropertySourceExtension(element);
        if (propertySource != null)
        {
            propertySource.setMainProperty(oldValue);
        }
    }

    @Override
    public boolean canExecute()
    {
        // Disabled when the element is null or has no property source, which is the same lookup
        // doExecute relies on.
        if (super.canExecute() && element != null && DirectEditHelper.getPropertySourceExtension(element) != null)
        {
            return true;
        }
        return false;
    }
}
