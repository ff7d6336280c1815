/*
 * Looks up a pipelet by cartridge name and pipelet name through one lazily created shared
 * instance. findCartridgePipelet goes from the cartridge manager to that cartridge's pipelet
 * registry and then to the named pipelet. It returns null as soon as any step finds nothing.
 * findDPipelet builds on that lookup and unwraps the found pipelet to its DPipelet, so both
 * methods give null for an unknown cartridge or pipelet name.
 */
package com.dralelor.studio.util;

import com.dralelor.beehive.core.pipeline.persist.IPipeletResolver;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;

/**
 * Pipelet lookupis a utility class used to resolve any pipelet and its metadata
 */
public class PipeletLookupUtils implements IPipeletResolver {

    private static PipeletLookupUtils singleton;

    public static PipeletLookupUtils getInstance()
    {
    	// intentional double null check
        if (singleton == null)
        {
            synchronized (PipeletLookupUtils.class)
            {
                // Checked again under the lock so that a thread that waited for the lock does not
                // build a second instance after another thread has already assigned one.
                if (singleton == null)
                {
                    singleton = new PipeletLookupUtils();
                }
            }
        }

        return singleton;
    }
    
    /**
     * @param cartridgeName
     * @param pipeletName
     * @return
     */
    public CartridgePipelet findCartridgePipelet(String cartridgeName, String pipeletName)
    {
        com.dralelor.studio.cartridge.Cartridge cartridge = CartridgeManager.getInstance().getCartridge(cartridgeName);
        if (cartridge == null)
        {
            return null;
        }
        
        // A cartridge that has no pipelet registry is treated the same as a missing pipelet.
        CartridgePipeletRegistry cartridgePipeletRegistry = CartridgePipeletRegistry.getCartridgePipeletRegistry(cartridge);
        if (cartridgePipeletRegistry == null)
        {
            return null;
        }

        CartridgePipelet cartridgePipelet = cartridgePipeletRegistry.getPipelet(pipeletName);
        if (cartridgePipelet != null)
        {
            return cartridgePipelet;
        }

        return null;
    }
    
    /**
     * @param cartridgeName
     * @param pipeletName
     * @return
     */
    public DPipelet findDPipelet(String cartridgeName, String pipeletName)
    {
        // Reuses the three-step lookup, so a null here covers an unknown cartridge, a missing
        // registry or an unknown pipelet name.
        CartridgePipelet cartridgePipelet = this.findCartridgePipelet(cartridgeName, pipeletName);
        if (cartridgePipelet == null)
        {
            return null;
        }

        return cartridgePipelet.getDPipelet();
    }

}
