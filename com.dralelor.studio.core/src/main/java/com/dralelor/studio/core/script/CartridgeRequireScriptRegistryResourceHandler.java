package com.dralelor.studio.core.script;

/**
 * Resource handler for Require Script hierarchy to manage bi-directional synchronization between the model and the file system
 * resources.
 *
 * @see CartridgeRequireScriptResourceHandler
 */

public class CartridgeRequireScriptRegistryResourceHandler extends CartridgeRequireScriptFolderResourceHandler {}
