/*
 * Hosts, inside a table or tree cell, the cell editor that the row element's own property
 * descriptor creates. Each setValue disposes any earlier delegate and finds the single selected
 * row's element. It adapts that element to a property source and picks the descriptor for the
 * property, or the main descriptor when the property is null. The editor that descriptor creates
 * is placed in a fill-layout container. The delegate's apply, cancel and value-change events are
 * forwarded through one shared listener, and deactivate or dispose tear the delegate down.
 */
package com.dralelor.studio.ui.celleditor;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.IPropertySourceExtension;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Cell editor for a table or tree whose editing is done by the cell editor that the property
 * descriptor of the selected row element creates. A null property stands for the element's main
 * property.
 */
public class DelegateToPropertySourceCellEditor extends CellEditor
{
	private final String property;
	private Composite container;
	private CellEditor delegate;

	/**
	 * Added in doSetValue and removed in disposeDelegate, so a disposed delegate no longer fires
	 * this editor's events.
	 */
	private final ICellEditorListener delegateListener = new ICellEditorListener() {
		public void applyEditorValue()
		{
			fireApplyEditorValue();
		}

		public void cancelEditor()
		{
			fireCancelEditor();
		}

		public void editorValueChanged(boolean oldValidState, boolean newValidState)
		{
			valueChanged(oldValidState, newValidState);
		}
	};

	public DelegateToPropertySourceCellEditor(String property, Composite parent)
	{
		super(parent);
		this.property = property;
	}

	@Override
	protected Control createControl(Composite parent)
	{
		// This container is the control the viewer positions; through the FillLayout the
		// delegate's control fills it and is swapped on each setValue.
		container = new Composite(parent, getStyle());
		container.setLayout(new FillLayout());
		return container;
	}

	@Override
	protected Object doGetValue()
	{
		return delegate != null ? delegate.getValue() : null;
	}

	@Override
	protected void doSetFocus()
	{
		if (delegate != null)
			delegate.setFocus();
	}

	/**
	 * Creates the delegate editor for the selected row element, shows its control (a cell editor
	 * creates its control hidden), then hands it the value.
	 */
	@Override
	protected void doSetValue(Object value)
	{
		// Dropping the old delegate first keeps the editor of a previous row from lingering beside
		// the new one in the container.
		disposeDelegate();
		IPropertyDescriptor descriptor = getPropertyDescriptor(getSelectedElement());
		if (descriptor != null)
			delegate = descriptor.createPropertyEditor(container);
		if (delegate != null)
		{
			delegate.addListener(delegateListener);
			delegate.getControl().setVisible(true);
			delegate.setValue(value);
			container.layout(true);
		}
	}

	@Override
	public void activate()
	{
		super.activate();
		// The delegate is activated only if setValue has already built one.
		if (delegate != null)
			delegate.activate();
	}

	@Override
	public void deactivate()
	{
		// Each deactivation drops the delegate, so the next edit builds one for whatever row is
		// selected then.
		disposeDelegate();
		super.deactivate();
	}

	@Override
	public void dispose()
	{
		disposeDelegate();
		super.dispose();
	}

	private void disposeDelegate()
	{
		if (delegate != null)
		{
			delegate.removeListener(delegateListener);
			delegate.dispose();
			delegate = null;
		}
	}

	private Object getSelectedElement()
	{
		// Any parent other than a Table or Tree, or a selection of zero or several items, gives
		// null and so no delegate.
		Composite parent = container.getParent();
		Item[] selection = null;
		if (parent instanceof Table)
			selection = ((Table)parent).getSelection();
		else if (parent instanceof Tree)
			selection = ((Tree)parent).getSelection();
		return selection != null && selection.length == 1 ? selection[0].getData() : null;
	}

	private IPropertyDescriptor getPropertyDescriptor(Object element)
	{
		IPropertySource propertySource = element != null ? AdapterTool.getPropertySourceAdapter(element) : null;
		if (propertySource == null)
			return null;
		if (property == null)
		{
			if (propertySource instanceof IPropertySourceExtension)
				return ((IPropertySourceExtension)propertySource).getMainPropertySourceDescriptor();
			return null;
		}
		IPropertyDescriptor[] descriptors = propertySource.getPropertyDescriptors();
		for (int i = 0; i < descriptors.length; i++)
		{
			// Ids are compared with equals against the String property, so a descriptor whose id
			// is not an equal String never matches.
			if (property.equals(descriptors[i].getId()))
				return descriptors[i];
		}
		return null;
	}
}
