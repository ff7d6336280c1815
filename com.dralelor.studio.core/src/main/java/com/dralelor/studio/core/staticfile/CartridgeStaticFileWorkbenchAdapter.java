package com.dralelor.studio.core.staticfile;

import com.dralelor.studio.core.common.BeehiveLocaleDependendFileWorkbenchAdapter;

/**
 * Adapts a {@link CartridgeStaticFile} to the Eclipse interface
 * for model elements.
 * 
 * 
 */
public class CartridgeStaticFileWorkbenchAdapter extends BeehiveLocaleDependendFileWorkbenchAdapter
{

}
