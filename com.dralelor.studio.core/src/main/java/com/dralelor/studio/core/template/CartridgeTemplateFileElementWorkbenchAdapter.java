package com.dralelor.studio.core.template;

import com.dralelor.studio.core.common.BeehiveLocaleDependendFileElementWorkbenchAdapter;

/**
 * Adapts a {@link CartridgeTemplateFileElement} to the Eclipse interface
 * for model elements.
 * 
 */
public class CartridgeTemplateFileElementWorkbenchAdapter extends BeehiveLocaleDependendFileElementWorkbenchAdapter
{

}
