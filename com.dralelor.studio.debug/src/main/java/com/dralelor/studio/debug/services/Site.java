/*
 * Wraps one ISite and exposes its name and its cartridges. The cartridges are looked up by name
 * through the CartridgeManager singleton on first request and then cached. Equality and hash code
 * both go to the wrapped site.
 */
package com.dralelor.studio.debug.services;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.serversupport.services.ISite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.PlatformObject;

/**
 * This is a simplified version of a Site that has been extracted from the list of sites reported by the SiteReporter.
 * 
 */
public class Site extends PlatformObject
{
    private ISite    site;
    private Cartridge[] cartridges;

    public Site(ISite site)
    {
        this.site = site;
    }

    public String getSiteName()
    {
        return site.getName();
    }

    public Cartridge[] getCartridges()
    {
        // The array is built once and kept, so later calls return the same array even if the
        // site's list changes.
        if (cartridges == null)
        {
            String[] cartNames = site.getCartridgeList();
            List<Cartridge> temp = new ArrayList<Cartridge>();
            for (int i = 0; i < cartNames.length; i++)
            {
                Cartridge cart = CartridgeManager.getInstance().getCartridge(cartNames[i]);
                // Names the manager cannot resolve are dropped, so three names with one unknown
                // give a two-element array.
                if (cart != null)
                {
                    temp.add(cart);
                }
            }
            cartridges = temp.toArray(new Cartridge[0]);
        }
        return cartridges;
    }

    public boolean equals(Object o)
    {
        if (o == null) return false;
        if (this == o) return true;
        try
        {
            // A non-Site argument makes the cast throw, and that is answered with false.
            return site.equals(((Site)o).site);  
        }
        catch (ClassCastException e)
        {
            return false;
        }
    }

    public int hashCode()
    {
        return site.hashCode();
    }
}
