/*
 * Script element in a cartridge's script tree. Deletion goes through the shared element manager.
 * Two paths are offered: one built from enclosing folder names relative to the script registry,
 * and one relative to the project taken from the resource. Its registry is found through the
 * parent chain.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;

public class DWScript extends BeehiveElement {

    @Override
    public boolean delete() {
        return BeehiveElementManager.getInstance().deleteBeehiveElementResourcesAndSelf( this );
    }

    public String getRelativePath() {
        StringBuilder path = new StringBuilder( "" );

        // Prepends each enclosing folder name until the registry is reached, so b.ds in folder
        // util inside folder lib yields "lib/util/b.ds". Every ancestor up to the registry is cast
        // to CartridgeScriptFolder.
        CartridgeScriptFolder parent = (CartridgeScriptFolder) getParent();
        while ( !( parent instanceof CartridgeScriptRegistry ) ) {
            path.insert( 0, parent.getIdentifyingName() + "/" );
            parent = (CartridgeScriptFolder) parent.getParent();
        }

        path.append( getIdentifyingName() );

        return path.toString();
    }

    public String getRelativePathFromCartridge() {
        return getResource().getProjectRelativePath().toString();
    }

    public CartridgeScriptRegistry getCartridgeScriptRegistry() {
        if ( getParent() instanceof CartridgeScriptRegistry ) {
            return (CartridgeScriptRegistry) getParent();
        }
        return ( (CartridgeScriptFolder) getParent() ).getCartridgeScriptRegistry();
    }

}
