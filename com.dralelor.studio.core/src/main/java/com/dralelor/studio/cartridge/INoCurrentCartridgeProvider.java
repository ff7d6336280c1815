package com.dralelor.studio.cartridge;

/**
 *  This interface marks views/editors which should always be independent from 
 *  the current cartridge selection and should always be displayed as if it was
 *  the current cartridge.
 *
 */
public interface INoCurrentCartridgeProvider
{



}
