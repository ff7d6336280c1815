/*
 * One selectable attribute value; id is always 0, and only this package can create one.
 */
package com.dralelor.studio.core.template.isml.parser.info;

public class AttributeValue extends Info
{

    public static final int STATUS_ALL     = 1;
    public static final int STATUS_DEFAULT = 2;
    
    AttributeValue(int status, String name, String description)
    {
        super(0, status, name, description);
    }
}
