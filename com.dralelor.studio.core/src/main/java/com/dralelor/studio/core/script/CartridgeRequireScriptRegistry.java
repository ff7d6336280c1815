package com.dralelor.studio.core.script;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.NoBeehiveProjectException;

import org.eclipse.core.runtime.CoreException;

/**
 * Implements registry to identify the application scripts from within a Cartridge.
 *
 */
public class CartridgeRequireScriptRegistry extends CartridgeRequireScriptFolder {

    /** Beehive model extension ID. */
    private static final String EXTENSION_ID = "RequireScriptRegistry"; //$NON-NLS-1$

    /**
     * The check runs only when Java assertions are enabled. Otherwise any parent is accepted.
     */
    @Override
    public void setParent(BeehiveElement parent) {
        // Parent of RequireScriptRegistry must be a Cartridge
        assert (parent instanceof Cartridge) : "Parent of CartridgeRequireScriptRegistry must be of type Cartridge!"; //$NON-NLS-1$
        super.setParent(parent);
    }

    public Class<CartridgeRequireScriptFolder> getCartridgeRequireScriptFolderClass() {
        return CartridgeRequireScriptFolder.class;
    }

    public Class<DWRequireScript> getCartridgeRequireScriptFileClass() {
            return DWRequireScript.class;
    }

    /**
     * Returns the Require Script Registry of a BeehiveElement.  By definition, this is the top-level
     * folder of the RequireScript hierarchy.
     *
     * @param  element  The BeehiveElement to interrogate for its associated RequireScriptRegistry
     * @return          The RequireScriptRegistry object representing the top-level folder
     */
    public static CartridgeRequireScriptRegistry getCartridgeRequireScriptRegistry(BeehiveElement element) {

        // Returns null for a null element or one without a cartridge. Otherwise returns the
        // cartridge's extension element stored under EXTENSION_ID.
        if (element == null) {
            return null;
        }

        Cartridge cartridge = element.getCartridge();

        if (cartridge != null) {
            return (CartridgeRequireScriptRegistry) cartridge.
                   getExtensionElement(EXTENSION_ID);
        }
        return null;
    }

    /**
     * Returns the DWRequire script object represented by a logical path within
     * a folder, or null if no such item exists.
     *
     * @param path      The logical path of the file in a request.
     * @return dwScript A DWRequire script object matching the argument.
     */
    public DWRequireScript getScriptByPath(String path) {

        if (path != null) {
            // Only one leading slash is stripped.
            if (path.startsWith("/")) {
                path = path.substring(1);
            }

            CartridgeRequireScriptFolder current = this;

            // Each leading segment is resolved as a folder. For "a/b/x.js" the walk goes through
            // folders a and b, then looks up script x.js. A missing folder, or a trailing slash,
            // yields null.
            while (current != null && path.indexOf("/") >= 0) {

                int offset = path.indexOf("/");
                String pathItem = path.substring(0, offset);
                path = path.substring(offset + 1);
                current = current.getScriptFolderByName(pathItem);
            }

            if (current != null && path.length() > 0) {
                return current.getScriptByName(path);
            }
        }

        return null;
    }

     public CartridgeRequireScriptFolder getScriptFolderByPath(String path) {
        if (path == null || path.isEmpty()) {
            return this;
        }

        CartridgeRequireScriptFolder result = null;
        // Split drops trailing empty strings, so "a/b/" resolves like "a/b". An input made only of
        // slashes gives zero segments.
        String[] segments = path.split("/");

        if (segments.length == 0) {
            //The path consists only of separators.
            result = getScriptFolderByName(path);
        } else {
            result = this;

            for (String s : segments) {
                // Find each segment of the path in the folder list
                if (result != null) {
                    // Once a segment is not found, the result stays null.
                    result = result.getScriptFolderByName(s);
                }
            }
        }

        return result;
    }

    /**
     * Creates and returns a working-copy (unsaved) DWRequireScript object.
     *
     * @return dwScript The new DWRequireScript object.
     * @throws CoreException
     */
    public DWRequireScript createScript() throws CoreException {
        if (this.hasBeehiveProject()) {
            // The working copy has an empty name and is not saved. Without a Beehive project,
            // NoBeehiveProjectException is thrown instead.
            return (DWRequireScript) createWorkingCopyChild(DWRequireScript.class, "");
        }
        throw new NoBeehiveProjectException(this);
    }

}
