package com.dralelor.studio.core.script;

/**
 * Uses the inherited path mapping and delta handling unchanged.
 */
public class CartridgeScriptResourceHandler extends CartridgeScriptElementResourceHandler
{
	// all interesting handling is inherited from the script element resource handler
}
