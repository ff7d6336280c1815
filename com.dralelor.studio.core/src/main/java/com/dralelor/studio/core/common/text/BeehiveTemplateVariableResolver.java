/*
 * Template variable resolver type that passes its variable type and description straight to the
 * JFace TemplateVariableResolver constructor.
 */
package com.dralelor.studio.core.common.text;

import org.eclipse.jface.text.templates.TemplateVariableResolver;

public class BeehiveTemplateVariableResolver extends TemplateVariableResolver
{
    public BeehiveTemplateVariableResolver(String iVariableType, String iDescription)
    {
        super(iVariableType, iDescription);
    }
}
