/*
 * Declares the template context type with id pipelet for pipelet templates, passing id and display
 * name to the Beehive base class.
 */
package com.dralelor.studio.core.pipelet.java;

import com.dralelor.studio.core.common.text.BeehiveTemplateContextType;

public class PipeletTemplateContextType extends BeehiveTemplateContextType {

	public static final String CONTEXT_TYPE_ID = "pipelet"; //$NON-NLS-1$

	public PipeletTemplateContextType() {
		super(CONTEXT_TYPE_ID, "Pipelet");
	}
}
