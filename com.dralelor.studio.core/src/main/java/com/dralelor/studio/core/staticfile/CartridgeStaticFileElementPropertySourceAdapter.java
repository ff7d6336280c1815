/*
 * Exposes a static file element's properties through the locale-dependent file property source
 * base class, adding no behaviour beyond passing the element on.
 */
package com.dralelor.studio.core.staticfile;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFileElementPropertySourceAdapter;

/**
 * Property source adapter for static files
 * 
 */
public class CartridgeStaticFileElementPropertySourceAdapter extends BeehiveLocaleDependendFileElementPropertySourceAdapter
{
  public CartridgeStaticFileElementPropertySourceAdapter(BeehiveElement element)
  {
    super(element);
  }
}
