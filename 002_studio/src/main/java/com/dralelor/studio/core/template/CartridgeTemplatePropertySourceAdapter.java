package com.dralelor.studio.core.template;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehivePropertySourceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Property source adapter for templates: the properties of the template's resource.
 * 
 */
public class CartridgeTemplatePropertySourceAdapter extends BeehivePropertySourceAdapter
{
  public CartridgeTemplatePropertySourceAdapter(BeehiveElement element)
  {
    super(element);
  }

  /**
   * @see BeehivePropertySourceAdapter#getPropertyDescriptorList()
   */
  protected List getPropertyDescriptorList()
  {
    List result = new ArrayList();
    this.fillPropertyDescriptorsForResource(result);
    return result;
  }
}
