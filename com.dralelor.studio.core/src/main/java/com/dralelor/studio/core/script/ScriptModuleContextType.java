/*
 * Template context type "dwscriptmodule", labelled "New Script Modules", whose templates can refer
 * to a module_name variable. A template id constant is exposed alongside it.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.text.BeehiveTemplateContextType;
import com.dralelor.studio.core.common.text.BeehiveTemplateVariableResolver;

public class ScriptModuleContextType extends BeehiveTemplateContextType {

    public static final String CONTEXT_TYPE_ID = "dwscriptmodule";

    public static final String CONTEXT_TEMPLATE_ID = "com.dralelor.studio.dwscriptmodule.new";

    public static final String MODULE_NAME_ARG = "module_name";

    public ScriptModuleContextType() {
        super(CONTEXT_TYPE_ID, "New Script Modules");

        addResolver(new BeehiveTemplateVariableResolver(MODULE_NAME_ARG, "The name of the script module."));
    }


}
