package com.dralelor.studio.core.template;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendElement;
import com.dralelor.studio.core.common.DelegatingPropertySourceAdapter;

/**
 * Property source adapter for templates: the properties of the template's file for the default
 * locale.
 * 
 */
public class CartridgeTemplatePropertySourceAdapter extends DelegatingPropertySourceAdapter
{
  public CartridgeTemplatePropertySourceAdapter(BeehiveElement element)
  {
    super(AdapterTool.getPropertySourceAdapter(((CartridgeTemplate)element)
        .getLocaleDependFileElement(BeehiveLocaleDependendElement.DEFAULT_LANGUAGE)), element, false);
  }
}
