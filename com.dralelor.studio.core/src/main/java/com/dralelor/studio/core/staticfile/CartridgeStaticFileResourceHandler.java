package com.dralelor.studio.core.staticfile;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry;
import com.dralelor.studio.core.common.BeehiveLocaleDependendElementResourceHandler;

import org.eclipse.core.resources.IProject;

/**
 * Listens on the Beehive resource actions for static files
 * and handles them using the Beehive APIs.
 * 
 * 
 */
public class CartridgeStaticFileResourceHandler extends BeehiveLocaleDependendElementResourceHandler
{
  protected BeehiveLocaleDependendElementRegistry getRegistry(IProject project_p)
  {
    // Yields null when the project has no cartridge or the cartridge has no static file registry,
    // because the lookup accepts null.
    Cartridge cartridge = CartridgeManager.getInstance().getCartridge(project_p);
    return CartridgeStaticFileRegistry.getCartridgeStaticFileRegistry(cartridge);
  }
}
