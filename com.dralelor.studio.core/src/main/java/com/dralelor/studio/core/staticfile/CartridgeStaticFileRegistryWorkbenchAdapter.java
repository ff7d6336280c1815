package com.dralelor.studio.core.staticfile;

import com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistryWorkbenchAdapter;

/**
 * Adapts a {@link CartridgeStaticFileRegistry} to the Eclipse interface
 * for model elements.
 * 
 */
public class CartridgeStaticFileRegistryWorkbenchAdapter extends BeehiveLocaleDependendElementRegistryWorkbenchAdapter
{
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.model.WorkbenchAdapter#getLabel(java.lang.Object)
   */
  public String getLabel(Object object_p)
  {
    // Gives the same fixed label for every registry, whatever object is passed in.
    return "Static Files";
  }
}
