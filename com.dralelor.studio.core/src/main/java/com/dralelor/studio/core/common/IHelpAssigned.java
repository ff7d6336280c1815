package com.dralelor.studio.core.common;

/**
 * BeehiveElements can be assigned to a help page.
 * <p>
 * To be used as context in the workbench online help.
 * <p>
 * <b>Warning:</b> Changing of the help ids in beehive elements may break
 * workbench help contexts if the plugin xml is not updated accordingly. 
 */
public interface IHelpAssigned {
    /** 
     * Returns the help id of the element. 
     * 
     * @return the help id
     */
    String getHelpID();
}
