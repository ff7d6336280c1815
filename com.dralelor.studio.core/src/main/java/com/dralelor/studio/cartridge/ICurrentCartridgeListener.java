/*
 * Callback to notify listeners when the current cartridge changes.
 */
package com.dralelor.studio.cartridge;

public interface ICurrentCartridgeListener
{
    public void currentCartridgeChanged(Cartridge oldCartridge, Cartridge newCartridge);
}
