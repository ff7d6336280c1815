/*
 * Holds a template, or just a template name, as a property value and exposes the name with a
 * leading '/' and a trailing '.isml' removed. Equality, hashing and printing use that trimmed
 * name, so '/a/b.isml' and 'a/b' compare equal. When a template is held, the value adapts to a
 * property source that delegates to the template's own.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.DelegatingPropertySourceAdapter;
import com.dralelor.studio.core.template.CartridgeTemplate;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

@SuppressWarnings("restriction")
public class TemplatePropertyDescriptorValue implements IAdaptable {
	protected CartridgeTemplate template;
	protected String templateName;

	public TemplatePropertyDescriptorValue(CartridgeTemplate template) {
		this.template = template;
		this.templateName = template.getPath();
	}

	/**
	 * No template is kept, so getTemplate returns null and getAdapter returns null for every
	 * class.
	 */
	public TemplatePropertyDescriptorValue(String templateName) {
		this.templateName = templateName;
	}

	public CartridgeTemplate getTemplate() {
		return template;
	}

	public String getTemplateName() {
		String tn = templateName;

		if (tn != null) {
			if (tn.startsWith("/")) {
				tn = tn.substring(1);
			}

			if (tn.endsWith(".isml")) {
				tn = tn.substring(0, tn.length() - 5);
			}
			return tn;

		} else {
			// A null name reads as the empty string.
			return "";
		}

	}

	public Object getAdapter(Class adapterClass) {
		if (template != null && IPropertySource.class == adapterClass) {
			return new DelegatingPropertySourceAdapter(AdapterTool.getPropertySourceAdapter(template), getTemplateName(),
					true);
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (this.getClass() == obj.getClass()) {
			return this.getTemplateName().equals(((TemplatePropertyDescriptorValue) obj).getTemplateName());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return getTemplateName().hashCode();
	}

	@Override
	public String toString() {
		return getTemplateName();
	}

}
