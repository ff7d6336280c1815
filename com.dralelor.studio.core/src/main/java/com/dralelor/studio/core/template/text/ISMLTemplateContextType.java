package com.dralelor.studio.core.template.text;

import com.dralelor.studio.core.common.text.BeehiveTemplateContextType;
import com.dralelor.studio.core.common.text.BeehiveTemplateVariableResolver;

/**
 * Template context type for ISML templates. Adds various template
 * variables that can be used for insertion.
 */
public class ISMLTemplateContextType extends BeehiveTemplateContextType {

	/** Template context type ID for ISML templates. */
    public static final String CONTEXT_TYPE_ID = "template";

    /**
     * Registers template_name, locale and folder_path as variables that templates of this context
     * type can reference by those names.
     */
    public ISMLTemplateContextType() {
		super(CONTEXT_TYPE_ID, "New ISML Templates");
		
        addResolver(new BeehiveTemplateVariableResolver("template_name", "The name of the template."));

        addResolver(new BeehiveTemplateVariableResolver("locale", "The locale."));
        addResolver(new BeehiveTemplateVariableResolver("folder_path", "The path of the folder."));
	}
}
