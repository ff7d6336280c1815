/*
 * Exposes a template file element's properties through the locale-dependent file property source
 * base class; the constructor only hands the element to it.
 */
package com.dralelor.studio.core.template;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFileElementPropertySourceAdapter;

/**
 * Property source adapter for template files
 * 
 */
public class CartridgeTemplateFileElementPropertySourceAdapter extends BeehiveLocaleDependendFileElementPropertySourceAdapter
{
  public CartridgeTemplateFileElementPropertySourceAdapter(BeehiveElement element)
  {
    super(element);
  }
}
