package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.text.BeehiveTemplateContextType;

/**
 * Template context type "dwscript", labelled "New Digital Scripts", with no variable resolvers of
 * its own; CreateScriptFileRunnable looks it up by this id.
 */
public class DWScriptContextType extends BeehiveTemplateContextType {

    public static final String CONTEXT_TYPE_ID = "dwscript";


    public DWScriptContextType() {
        super(CONTEXT_TYPE_ID, "New Digital Scripts");

    }
}
