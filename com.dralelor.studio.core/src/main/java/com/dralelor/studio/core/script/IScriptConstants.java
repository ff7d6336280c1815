/*
 * Names shared by script handling: the three pipelet names that ScriptUtil treats as script
 * pipelets, the config property that holds a script reference, script extensions with and without
 * the dot, and the folder names that ScriptUtil resolves paths against.
 */
package com.dralelor.studio.core.script;

public interface IScriptConstants {

    public static final String  SCRIPT_PIPELET_NAME   = "Script";

    public static final String  SCRIPT_PIPELET_NAME_2   = "Script2";

    public static final String  SCRIPT_TRANSACTION_PIPELET_NAME   = "ScriptWithT";

    public static final String  PROP_SCRIPT_SOURCE = "ScriptFile";

    public static final String  SCRIPT_FILE_EXTENSION = ".ds";
    public static final String  SCRIPT_FILE_EXTENSION_SHORT = "ds";

    public static final String  JSCRIPT_FILE_EXTENSION = ".js";
    public static final String  JSCRIPT_FILE_EXTENSION_SHORT = "js";

    public static final String  SCRIPT_FILE_DELIMETER = "_";

    public static final String  CARTRIDGE         = "cartridge";
    public static final String  SCRIPTS           = "scripts";

}
