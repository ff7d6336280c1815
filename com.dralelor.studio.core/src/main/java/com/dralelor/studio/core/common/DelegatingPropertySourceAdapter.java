/*
 * Wraps an optional IPropertySource. Reads always pass through to the delegate, while resets and
 * writes are dropped when readOnly is set. A null delegate makes every method return an empty or
 * null answer.
 */
package com.dralelor.studio.core.common;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Delegates to another property source, ignoring calls that change values when read-only.
 */
public class DelegatingPropertySourceAdapter implements IPropertySource {

	protected IPropertySource delegate;
	protected Object editableValue;
	protected boolean readOnly;

	public DelegatingPropertySourceAdapter(IPropertySource delegate, Object editableValue, boolean readOnly) {
		this.delegate = delegate;
		this.editableValue = editableValue;
		this.readOnly = readOnly;
	}

	/**
	 * An editable value given to the constructor takes precedence over the delegate's.
	 */
	public Object getEditableValue() {
		return (editableValue != null ? editableValue : delegate != null ? delegate.getEditableValue() : null);
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return delegate != null ? delegate.getPropertyDescriptors() : new IPropertyDescriptor[0];
	}

	public Object getPropertyValue(Object id) {
		return delegate != null ? delegate.getPropertyValue(id) : null;
	}

	/**
	 * Reports false while read-only, which matches resetPropertyValue doing nothing in that state.
	 */
	public boolean isPropertySet(Object id) {
		return delegate != null && !readOnly ? delegate.isPropertySet(id) : false;
	}

	public void resetPropertyValue(Object id) {
		if (delegate != null && !readOnly) {
			delegate.resetPropertyValue(id);
		}
	}

	public void setPropertyValue(Object id, Object value) {
		if (delegate != null && !readOnly) {
			delegate.setPropertyValue(id, value);
		}
	}

	public IPropertySource getDelegate() {
		return delegate;
	}
}
