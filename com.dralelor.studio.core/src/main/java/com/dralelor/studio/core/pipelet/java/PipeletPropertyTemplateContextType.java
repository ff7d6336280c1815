/*
 * Declares the template context type for pipelet property templates, passing the id
 * pipelet_property and its display name to the Beehive base class.
 */
package com.dralelor.studio.core.pipelet.java;

import com.dralelor.studio.core.common.text.BeehiveTemplateContextType;

public class PipeletPropertyTemplateContextType extends BeehiveTemplateContextType {

	public static final String CONTEXT_TYPE_ID = "pipelet_property"; //$NON-NLS-1$

	public PipeletPropertyTemplateContextType() {
		super(CONTEXT_TYPE_ID, "Pipelet Property");
	}
}
