/*
 * Static helpers that turn script references into workspace folders, files and registry elements.
 * A reference is either "cartridge:path" or a bare path meaning the caller's cartridge.
 * getScriptFile reads a pipelet node's ScriptFile property, finds that cartridge's scripts folder
 * (creating it if absent) and returns the file only if it exists. getScript runs a reference
 * through normalizeScriptPath and resolveRelativePath, then asks the script, controller and
 * require-script registries in that order.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.controller.CartridgeControllerRegistry;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeConfigProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;

import java.util.Stack;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class ScriptUtil {

    /**
     * Separates the cartridge name from the path in script references; each method here splits on
     * the first colon only.
     */
    private static final String COLON_DELIM = ":";

    // Folder name relative paths
    private static final String scriptsPath = "cartridge/scripts/";
    /**
     * Both prefixes end in "/", so cutting by their length leaves a folder-relative path:
     * "cartridge/controllers/f.js" becomes "f.js".
     */
    private static final String controllersPath = "cartridge/controllers/";

    /**
     * True only when the trimmed name equals "ScriptFile", so " ScriptFile " also matches; null
     * gives false.
     */
    public static boolean isScriptSourceProperty( String identifyingName ) {
        if ( identifyingName != null ) {
            String trimmed = identifyingName.trim();

            if ( trimmed.equals( IScriptConstants.PROP_SCRIPT_SOURCE ) ) {
                return true;
            }
        }

        return false;
    }


    /**
     * Null for a null or non-pipelet node; otherwise whatever the node holds under the ScriptFile
     * key.
     */
    public static CartridgePipelineNodeConfigProperty getScriptSourceProperty( CartridgePipelineNode node ) {
        CartridgePipelineNodeConfigProperty scriptSource = null;

        if ( node != null && node instanceof CartridgePipelinePipeletNode ) {
            scriptSource = ( (CartridgePipelinePipeletNode) node ).getConfigProperty( IScriptConstants.PROP_SCRIPT_SOURCE );
        }

        return scriptSource;
    }


    public static boolean isScriptNode( CartridgePipelineNode node ) {
        boolean isScript = false;

        if ( node != null && node instanceof CartridgePipelinePipeletNode ) {

            CartridgePipelinePipeletNode pipeletNode = (CartridgePipelinePipeletNode) node;
            CartridgePipelet pipelet = pipeletNode.getPipelet();
            isScript = isScriptPipelet( pipelet );
        }

        return isScript;
    }

    /**
     * Compares the trimmed name exactly, case included, against the three script pipelet names. A
     * null pipelet or null name gives false.
     */
    public static boolean isScriptPipelet( CartridgePipelet pipelet ) {
        boolean isScriptPipelet = false;

        if ( pipelet != null && pipelet.getIdentifyingName() != null ) {
            isScriptPipelet = pipelet.getIdentifyingName().trim().equals( IScriptConstants.SCRIPT_PIPELET_NAME )
                || pipelet.getIdentifyingName().trim().equals( IScriptConstants.SCRIPT_PIPELET_NAME_2 )
                || pipelet.getIdentifyingName().trim().equals( IScriptConstants.SCRIPT_TRANSACTION_PIPELET_NAME );
        }

        return isScriptPipelet;
    }




    /**
     * Returns the untrimmed ScriptFile value, which may still carry a "cartridge:" prefix.
     */
    public static String getScriptFileName( CartridgePipelineNode node ) {
        String fileName = null;

        if ( node != null && node instanceof CartridgePipelinePipeletNode ) {
            CartridgePipelineNodeConfigProperty property = ( (CartridgePipelinePipeletNode) node ).getConfigProperty( IScriptConstants.PROP_SCRIPT_SOURCE );

            if ( property != null ) {
                fileName = property.getValue();
            }
        }

        return fileName;
    }


    /**
     * Without a colon, the path is looked up in the node's own cartridge. "app_core:util/a.ds"
     * instead looks up cartridge app_core and the file util/a.ds in its scripts folder. The result
     * is null when the property, cartridge or folder is missing or the file does not exist.
     * Resolving the folder may create it.
     */
    public static IFile getScriptFile( CartridgePipelineNode node ) throws CoreException {
        String path = getScriptFileName( node );
        IFile scriptFile = null;

        if ( path != null ) {
            IFolder scriptsFolder = null;

            String cartridgeName = null;
            int cIndx = path.indexOf( COLON_DELIM );
            if ( cIndx < 0 ) {
                // try the current cartridge
                scriptsFolder = getScriptsFolder( node.getCartridge() );
                if ( scriptsFolder != null ) {
                    scriptFile = scriptsFolder.getFile( path );
                }
            }
            else {

                // get the folder for the cartridge
                scriptsFolder = getScriptsFolder( path );
                if ( scriptsFolder == null ) {
                    return null;
                }

                // pull the path and find the file in the scripts folder
                String scriptFilePath = path.substring( cIndx + 1 );
                scriptFile = scriptsFolder.getFile( scriptFilePath );
            }
        }

        // check the script file exists or null it out
        if ( scriptFile == null || !scriptFile.exists() ) {
            scriptFile = null;
        }

        return scriptFile;
    }


    public static IFolder getCartridgeFolder( CartridgePipelineNode node ) {
        return getCartridgeFolder( node.getCartridge() );
    }

    public static IFolder getCartridgeFolder( Cartridge cartridge ) {
        IProject cartridgeProject = cartridge.getProject();

        return cartridgeProject.getFolder( IScriptConstants.CARTRIDGE );
    }
    public static IFolder getScriptsFolder( CartridgePipelineNode node ) throws CoreException {
        return getScriptsFolder( node.getCartridge() );
    }

    /**
     * Drops the first segment of the descriptor's directory and resolves the rest inside the
     * project, so "p/cartridge/scripts" becomes the project folder cartridge/scripts. A missing
     * folder is created, so this call can change the workspace. Null means the descriptor names no
     * directory.
     */
    public static IFolder getScriptsFolder( Cartridge cartridge ) throws CoreException {

        IPath scriptsDirectoryPath = cartridge.getDescriptor().getScriptFilesDirectory();

        if ( scriptsDirectoryPath == null ) {
            return null;
        }

        scriptsDirectoryPath = scriptsDirectoryPath.removeFirstSegments( 1 );

        IFolder scriptsFolder = cartridge.getProject().getFolder( scriptsDirectoryPath );

        if ( !scriptsFolder.exists() ) {
            scriptsFolder.create( true, true, null );
        }

        return scriptsFolder;
    }

    /**
     * Null when the path has no colon or no cartridge is found for the name before it.
     */
    public static IFolder getScriptsFolder( String path ) throws CoreException {
        Cartridge cartridge = getCartridge( path );
        if ( cartridge == null ) {
            return null;
        }

        return getScriptsFolder( cartridge );
    }

    /**
     * Without a colon, no lookup happens and null is returned. Otherwise the text before the first
     * colon is looked up by name.
     */
    public static Cartridge getCartridge( String path ) throws CoreException {
        CartridgeManager cartridgeManager = CartridgeManager.getInstance();
        Cartridge cartridge = null;

        int cIndex = path.indexOf( COLON_DELIM );
        if ( cIndex > -1 ) {
            String cartridgeName = path.substring( 0, cIndex );
            cartridge = cartridgeManager.getCartridge( cartridgeName );
        }

        return cartridge;
    }

    /**
     * "app_core:util/a.ds" gives "util/a.ds"; a path without a colon comes back unchanged.
     */
    public static String getScriptPath( String path ) {
        String scriptName = path;
        int cIndx = path.indexOf( COLON_DELIM );
        if ( cIndx > -1 ) {
            scriptName = path.substring( cIndx + 1 );
        }
        return scriptName;
    }

    /**
     * Returns the segments after the first "scripts" segment: for proj/cartridge/scripts/util/a.ds
     * the match is at index 2, giving "util/a.ds". If no segment is "scripts", indx stays 0 and
     * only the first segment is dropped. Null and single-segment paths give null.
     */
    public static String getRelativeScriptPath( IPath path ) {
        String relativePath = null;

        if ( path != null ) {
            int nSegments = path.segmentCount();

            if ( nSegments > 1 ) {
                int indx = 0;
                // search for the 'scripts' segment
                for ( int i = 0; i < nSegments; i++ ) {
                    String current = path.segment( i );
                    if ( current.equals( IScriptConstants.SCRIPTS ) ) {
                        indx = i;
                        break;
                    }
                }

                // from the index for the scripts segment, remove the cartridge info
                relativePath = path.removeFirstSegments( indx + 1 ).toString();
            }
        }

        return relativePath;
    }

    /**
     * Builds the form that getCartridge and getScriptPath split apart again.
     */
    public static String getEncodedName( String cartridgeName, String scriptPath ) {
        return cartridgeName + COLON_DELIM + scriptPath;
    }


    /**
     * Resolves a reference made from the given source cartridge to a script, controller or
     * require-script element, or null. The source cartridge matters only during normalization.
     */
    public static BeehiveElement getScript( String cartridgeName, String scriptPath ) {
        BeehiveElement script = null;

        // Some scripts are specified available in the ScriptFile property that aren't
        // picked up by the script registry. Need to resolve the path using the pattern
        // "module/cartridge/scripts/xxx" or "cartridge/scripts/xxx"
        scriptPath = normalizeScriptPath(cartridgeName, scriptPath);

        // Obtain the cartridge name.
        cartridgeName = null;
        String relativePath = null;
        int indexOfColon = scriptPath.indexOf(":");

        // The cartridge name here comes only from the normalized prefix. The argument was already
        // folded into scriptPath by normalization.
        if (indexOfColon >= 0) {
            cartridgeName = scriptPath.substring(0, indexOfColon);
            relativePath = scriptPath.substring(indexOfColon + 1);
        }

        if (cartridgeName != null) {
            Cartridge cartridge = CartridgeManager.getInstance().getCartridge(cartridgeName);

            CartridgeScriptRegistry registry = CartridgeScriptRegistry.getCartridgeScriptRegistry(cartridge);

            // Example: "app_core:util/a.ds" stays as is after normalizing. If
            // cartridge/scripts/util/a.ds exists, the resolved path keeps that prefix and the
            // script registry is asked for "util/a.ds". Otherwise "util/a.ds" matches neither
            // prefix and goes to the require registry.
            relativePath = resolveRelativePath( cartridge, relativePath );

            if (relativePath != null && relativePath.startsWith( scriptsPath )) {
                script = registry.getScriptByPath(relativePath.substring(scriptsPath.length()));

            }
            else if (relativePath != null && relativePath.startsWith( controllersPath )) {
                CartridgeControllerRegistry controllerRegistry = CartridgeControllerRegistry.getCartridgeControllerRegistry( cartridge );
                script = controllerRegistry.getControllerByPath( relativePath.substring( controllersPath.length()) );

            }

            // Any path not found by the prefix-based registries falls back to the require-script
            // registry, which receives the whole relative path.
            if (script == null) {
                CartridgeRequireScriptRegistry requireRegistry = CartridgeRequireScriptRegistry.getCartridgeRequireScriptRegistry( cartridge );

                script = requireRegistry.getScriptByPath(relativePath);

            }

        }

        return script;
    }

    /**
     * Quotes are removed first. A colon after position 0 replaces the source cartridge. A path
     * containing a slash is resolved against an implied cartridge/scripts base, where "." is
     * ignored and ".." pops one level. A bare name simply gets the cartridge prefix.
     */
    public static String normalizeScriptPath( String sourceCartrigeName, String scriptPath) {

        // take care of quotes
        scriptPath = scriptPath.replaceAll( "'","" ).replaceAll( "\"", "" );

        // if no cartridge is specified, figure it out
        String cartridgeName = sourceCartrigeName;
        if (scriptPath.indexOf(":") > 0) {
            cartridgeName = scriptPath.substring(0, scriptPath.indexOf(":"));
            scriptPath = scriptPath.substring( scriptPath.indexOf( ":") + 1 );
        }

        String fullPath = null;
        if (scriptPath.lastIndexOf("/") >= 0) {
            // Starts at -1 and counts ".." steps taken once the stack is empty. At 0 or more, that
            // many leading entries are skipped and the next one is taken as the cartridge name.
            int nBackCount = -1;
            Stack<String> dirs = new Stack<String>();

            dirs.push( "cartridge" );
            dirs.push( "scripts" );

            for (StringTokenizer st = new StringTokenizer(scriptPath,"/"); st.hasMoreTokens();) {
                String token = st.nextToken();

                if (token.equals( "." )) {
                    continue;
                }
                else if (token.equals( ".." )) {
                    if (dirs.isEmpty()) {
                        nBackCount++;
                    }
                    else {
                        dirs.pop();
                    }
                }
                else {
                    dirs.push(token);
                }

            }

            // Example from cartridge a: "../../../other/cartridge/scripts/x.ds" pops scripts, then
            // cartridge, and the third ".." sets the count to 0. After pushing other, cartridge,
            // scripts and x.ds, other becomes the cartridge and the result is "other:x.ds". By
            // contrast, "../controllers/f.js" yields "a:cartridge/controllers/f.js".
            if ( nBackCount >= 0 ) {

                while( nBackCount > 0 && !dirs.isEmpty() ) {
                    dirs.remove( 0 );
                    nBackCount--;
                }

                cartridgeName = dirs.get( 0 );
                dirs.remove( 0 );
            }

            fullPath = "";
            int nDirParts = dirs.size();
            for (int i = 0; i < nDirParts; i++) {
                String directory = dirs.get(i);
                fullPath += directory;
                if (i != (nDirParts - 1)) {
                    fullPath += "/";
                }
            }

            // Remove _cartridge/scripts_ references from the path.
            if (fullPath.startsWith( scriptsPath ))
                fullPath = fullPath.substring(scriptsPath.length());

            fullPath = cartridgeName + ":" + fullPath;
        }
        else if (scriptPath.indexOf(":") < 0) {
            fullPath = cartridgeName + ":" + scriptPath;
        }
        else {
            // Reached only when there is no slash and a colon is still present after prefix
            // handling, such as a colon at position 0.
            fullPath = scriptPath;
        }

        return fullPath;
    }

    /**
     * Tries the path relative to cartridge/scripts first. If a member exists there, its
     * project-relative path, prefix included, is returned so that getScript sends it to the script
     * registry. Otherwise, or on any Throwable such as a null cartridge, the input is returned
     * unchanged.
     */
    public static String resolveRelativePath( Cartridge cartridge, String relativePath ) {

        // scripts can be referenced relative to controllers. try to resolve it first
        String resolvedPath = relativePath;
        try {
            IResource resource = cartridge.getProject().findMember( scriptsPath + relativePath );
            if (resource != null) {
                resolvedPath = resource.getProjectRelativePath().toString();
            }
        }
        catch (Throwable t) {
            // nothing
        }

        return resolvedPath;
    }




}
