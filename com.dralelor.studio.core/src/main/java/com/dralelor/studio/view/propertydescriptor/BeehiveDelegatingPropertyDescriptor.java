/*
 * Wraps another property descriptor so it can be used wherever a BeehivePropertyDescriptor is
 * expected. At construction it copies the wrapped descriptor's id, name, category, help ids,
 * filter flags, description and label provider. When the wrapped descriptor is itself a
 * BeehivePropertyDescriptor, image, label text, editor creation, editor style and disposal are
 * forwarded to it; otherwise this class's own defaults apply. The read-only check, validator and
 * content assist still come from the inherited final createPropertyEditor, which calls the
 * forwarded doCreatePropertyEditor.
 */
package com.dralelor.studio.view.propertydescriptor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Decorator that can be used to delegate to other property descriptors.
 * <p>
 * Beehive specific behaviour (image, label text, editor creation and style) is taken from the
 * delegate only if it is a {@link BeehivePropertyDescriptor}; otherwise the defaults of this class
 * are used.
 */
public class BeehiveDelegatingPropertyDescriptor extends BeehivePropertyDescriptor {

    private IPropertyDescriptor delegate;

    /**
     * notEditable belongs to this wrapper alone; isReadOnly here does not consult the delegate's
     * own read-only state.
     */
    public BeehiveDelegatingPropertyDescriptor(IPropertyDescriptor delegate, boolean notEditable) {
        super(delegate.getId(), delegate.getDisplayName(), delegate.getCategory(), delegate
                .getHelpContextIds() != null ? (String) delegate.getHelpContextIds() : null,
                delegate.getFilterFlags(), notEditable, delegate.getDescription());
        this.delegate = delegate;
        // No label provider or factory is set yet, so nothing is disposed here. If the delegate
        // returns null, getLabelProvider later falls back to a SimpleLabelProvider built on the
        // methods below.
        this.setLabelProvider(delegate.getLabelProvider());
    }

    @Override
    protected ImageDescriptor getImageDescriptor() {
        return delegate instanceof BeehivePropertyDescriptor ? ((BeehivePropertyDescriptor) delegate)
                .getImageDescriptor()
                : null;
    }

    @Override
    protected String getLabelText(Object element) {
        return delegate instanceof BeehivePropertyDescriptor ? ((BeehivePropertyDescriptor) delegate)
                .getLabelText(element)
                : element != null ? element.toString() : ""; //$NON-NLS-1$ 
    }

    @Override
    protected CellEditor doCreatePropertyEditor(Composite composite) {
        if (delegate instanceof BeehivePropertyDescriptor) {
            return ((BeehivePropertyDescriptor) delegate).doCreatePropertyEditor(composite);
        }
        // A plain descriptor may return null here, and createPropertyEditor then yields no editor.
        return delegate.createPropertyEditor(composite);
    }

    @Override
    public void setEditorStyle(int editorStyle) {
        // The style is forwarded because the delegate's doCreatePropertyEditor reads its own
        // style, not this wrapper's.
        if (delegate instanceof BeehivePropertyDescriptor) {
            ((BeehivePropertyDescriptor) delegate).setEditorStyle(editorStyle);
        } else {
            super.setEditorStyle(editorStyle);
        }
    }

    @Override
    public int getEditorStyle() {
        if (delegate instanceof BeehivePropertyDescriptor) {
            return ((BeehivePropertyDescriptor) delegate).getEditorStyle();
        }
        return super.getEditorStyle();
    }

    @Override
    public boolean isCompatibleWith(IPropertyDescriptor descriptor) {
        return delegate.isCompatibleWith(descriptor);
    }

    @Override
    public void dispose() {
        if (delegate instanceof BeehivePropertyDescriptor) {
            ((BeehivePropertyDescriptor) delegate).dispose();
        }
        super.dispose();
    }

}
