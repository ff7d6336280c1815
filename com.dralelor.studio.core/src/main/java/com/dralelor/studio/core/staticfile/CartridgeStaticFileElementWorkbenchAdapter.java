package com.dralelor.studio.core.staticfile;

import com.dralelor.studio.core.common.BeehiveLocaleDependendFileElementWorkbenchAdapter;

/**
 * Adapts a {@link CartridgeStaticFileElement} to the Eclipse interface
 * for model elements.
 * 
 */
public class CartridgeStaticFileElementWorkbenchAdapter extends BeehiveLocaleDependendFileElementWorkbenchAdapter
{

}
