/*
 * Declares the template context type with id "controller" and label "New Controllers". Its
 * templates can use a controller_name variable.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.text.BeehiveTemplateContextType;
import com.dralelor.studio.core.common.text.BeehiveTemplateVariableResolver;

public class ControllerContextType extends BeehiveTemplateContextType {

    public static final String CONTEXT_TYPE_ID = "controller";

    public static final String CONTEXT_TEMPLATE_ID = "com.dralelor.studio.controller.new";

    public static final String CONTROLLER_NAME_ARG = "controller_name";

    public ControllerContextType() {
        super(CONTEXT_TYPE_ID, "New Controllers");

        // Registers the controller_name variable with its description, so templates of this
        // context type can refer to it by that name.
        addResolver(new BeehiveTemplateVariableResolver(CONTROLLER_NAME_ARG, "The name of the controller."));
    }

}
