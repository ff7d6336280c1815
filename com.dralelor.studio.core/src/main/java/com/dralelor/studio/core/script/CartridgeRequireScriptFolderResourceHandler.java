package com.dralelor.studio.core.script;

/**
 * Resource handler for Require Script folders to manage bi-directional synchronization between the model and the file system
 * resources.
 *
 */

public class CartridgeRequireScriptFolderResourceHandler extends CartridgeRequireScriptElementResourceHandler {}
