package com.dralelor.studio.core.script;

/**
 * Uses the inherited path mapping and delta handling unchanged.
 */
public class CartridgeScriptRegistryResourceHandler extends CartridgeScriptFolderResourceHandler
{
	// all interesting handling is inherited from the script folder resource handler
}
