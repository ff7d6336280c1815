/*
 * Require-script element that is deleted through the shared element manager and reports its path
 * relative to the project. Its registry is found by asking the parent: either the parent is the
 * registry, or it is a folder that delegates upward.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;

public class DWRequireScript extends BeehiveElement {

    public boolean delete() {
        return BeehiveElementManager.getInstance().deleteBeehiveElementResourcesAndSelf( this );
    }

    public String getRelativePath() {
        return getResource().getProjectRelativePath().toString();
    }

    public CartridgeRequireScriptRegistry getCartridgeRequireScriptRegistry() {
        if ( getParent() instanceof CartridgeRequireScriptRegistry ) {
            return (CartridgeRequireScriptRegistry) getParent();
        }
        return ( (CartridgeRequireScriptFolder) getParent() ).getCartridgeRequireScriptRegistry();
    }
}
