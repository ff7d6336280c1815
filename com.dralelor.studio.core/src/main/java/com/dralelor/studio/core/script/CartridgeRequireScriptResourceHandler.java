package com.dralelor.studio.core.script;

/**
 * Resource handler for Require Scripts to manage bi-directional synchronization between the model and the file system
 * resources.
 *
 * @see CartridgeRequireScriptRegistryResourceHandler
 */

public class CartridgeRequireScriptResourceHandler extends CartridgeRequireScriptElementResourceHandler {}
