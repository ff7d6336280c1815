package com.dralelor.studio.core.template;

import com.dralelor.studio.core.common.BeehiveLocaleDependendFolder;

/**
 * CartridgeTemplateFolder folder below a Cartridge
 * 
 */
public class CartridgeTemplateFolder extends BeehiveLocaleDependendFolder
{

}
