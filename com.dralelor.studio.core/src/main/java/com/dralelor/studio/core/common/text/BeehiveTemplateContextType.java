package com.dralelor.studio.core.common.text;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

/**
 * Base of the Studio's template context types: registers the global variables (cursor, date,
 * time, year, user, dollar) that every generation template may use. Subclasses add their own
 * resolvers.
 */
public class BeehiveTemplateContextType extends TemplateContextType
{
    public BeehiveTemplateContextType(String id, String name)
    {
        super(id, name);

        addResolver(new GlobalTemplateVariables.Cursor());
        addResolver(new GlobalTemplateVariables.Dollar());
        addResolver(new GlobalTemplateVariables.Date());
        addResolver(new GlobalTemplateVariables.Year());
        addResolver(new GlobalTemplateVariables.Time());
        addResolver(new GlobalTemplateVariables.User());
    }
}
