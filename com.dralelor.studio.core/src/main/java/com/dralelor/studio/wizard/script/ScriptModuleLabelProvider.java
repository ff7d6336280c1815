/*
 * Labels elements with BeehiveLabelProvider's text, except that a CartridgeRequireScriptRegistry
 * is shown as its cartridge's identifying name. Both constructors only forward to the superclass.
 */
package com.dralelor.studio.wizard.script;

import com.dralelor.studio.core.script.CartridgeRequireScriptRegistry;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

public class ScriptModuleLabelProvider extends BeehiveLabelProvider
{
    public ScriptModuleLabelProvider()
    {
        super();
    }

    public ScriptModuleLabelProvider(int flags)
    {
        super(flags);
    }

    @Override
    protected String decorateText(String result, Object element)
    {
        if (element instanceof CartridgeRequireScriptRegistry)
        {
            return ((CartridgeRequireScriptRegistry) element).getCartridge().getIdentifyingName();
        }

        return super.decorateText(result,element);
    }
}
