package com.dralelor.studio.core.staticfile;

import com.dralelor.studio.core.common.BeehiveLocaleDependendFolder;

/**
 * Static files folder below a Cartridge
 * 
 */
public class CartridgeStaticFileFolder extends BeehiveLocaleDependendFolder
{

}
