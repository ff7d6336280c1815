package com.dralelor.studio.core.template;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFileWorkbenchAdapter;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Adapts a {@link CartridgeTemplate} to the Eclipse interface
 * for model elements.
 * 
 */
public class CartridgeTemplateWorkbenchAdapter extends BeehiveLocaleDependendFileWorkbenchAdapter
{

  /*
   * Uses the template icon for all templates.
   */
  public ImageDescriptor getBaseImageDescriptor(BeehiveElement model_p)
  {
    // Every template gets the same icon, regardless of the model element.
    return BeehivePlugin.getImageDescriptor("template.gif");
  }

/*
 * Shows the template name without the .isml suffix.
 */
 public String getLabel(Object o)
 {
     String label = super.getLabel(o);
     
     if (label.endsWith(".isml"))
     {
         // Only the trailing suffix is cut, so "home.isml" shows as "home". Other names are shown
         // unchanged.
         label = label.substring(0, label.lastIndexOf(".isml"));
     }

     return label;
 }  
}
