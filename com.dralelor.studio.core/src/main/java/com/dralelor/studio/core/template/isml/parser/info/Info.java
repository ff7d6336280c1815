package com.dralelor.studio.core.template.isml.parser.info;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Base of the ISML catalogue entries (tags, attributes, functions, operators ...). The id is the
 * token kind that starts the construct in the parser, the status a bit set of the subclasses'
 * STATUS_ flags.
 */
public class Info extends PlatformObject
{
    int id;
    int status;
    public String name;
    String description;

    public Info(int id, int status, String name, String description)
    {
        this.id = id;
        this.status = status;
        this.name = name;
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * The token kind (see ISML2ASTConstants) the construct starts with, 0 for none.
     */
    public int getStartTokenID()
    {
        return id;
    }

    public boolean hasStatus(int flag)
    {
        return (status & flag) != 0;
    }

    public Object getAdapter(Class adapter)
    {
        if (adapter == IWorkbenchAdapter.class)
        {
            return InfoWorkbenchAdapter.INFO_WA;
        }
        return super.getAdapter(adapter);
    }

    public String toString()
    {
        return name;
    }
}
