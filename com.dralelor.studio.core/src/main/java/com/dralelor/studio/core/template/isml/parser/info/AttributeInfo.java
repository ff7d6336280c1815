/*
 * Describes one attribute of a template element: an id, a status bitmask and a name and
 * description kept by Info, plus optional allowed values and optional alternate attributes. The
 * flag constants are distinct powers of two, so callers combine them with | into one status int,
 * and the getters return the stored arrays as passed in.
 */
package com.dralelor.studio.core.template.isml.parser.info;

public class AttributeInfo extends Info
{

    /**
     * Each flag is its own bit, from 1 up to 0x800, so any set of them fits in one int without
     * collision.
     */
    public static final int STATUS_REQUIRED         = 1;
    public static final int STATUS_MAY_BE_EXPRESSION = 2;
    public static final int STATUS_MAY_BE_VALUE     = 4;
    public static final int STATUS_MAY_BE_OBJECTPATH = 8;
    /**
     * 2 | 4 | 8 = 14, so a status of STATUS_REQUIRED | STATUS_MAY_BE_ALL is 15.
     */
    public static final int STATUS_MAY_BE_ALL       = STATUS_MAY_BE_EXPRESSION
            | STATUS_MAY_BE_VALUE | STATUS_MAY_BE_OBJECTPATH;
    public static final int STATUS_STRING     = 0x10;
    public static final int STATUS_NUMBER     = 0x20;
    public static final int STATUS_DOUBLE     = 0x40;
    public static final int STATUS_BOOLEAN     = 0x80;
    public static final int STATUS_VOID     = 0x100;
    public static final int STATUS_MAIN      = 0x200;
    public static final int STATUS_CUSTOM_VALUE = 0x400;
    public static final int STATUS_COLLECTION = 0x800;

    private AttributeValue valueList[];
    private AttributeInfo alternateAttributes[];

    public AttributeInfo(int id, int status, String name, String description)
    {
        super(id, status, name, description);
    }

    public AttributeInfo(int id, int status, String name, String description, AttributeValue values[])
    {
        this(id, status, name, description, values, null);
    }

    /**
     * A single alternate is wrapped in a one-element array; null leaves the field null, which
     * getAlternateAttributes reports as an empty array.
     */
    public AttributeInfo(int id, int status, String name, String description, AttributeValue values[], AttributeInfo alternateAttribute)
    {
        super(id, status, name, description);
        valueList = values;
        if (alternateAttribute != null)
        {
            setAlternateAttributes(new AttributeInfo[] { alternateAttribute });
        }
    }

    /**
     * Returns null, not an empty array, when the four-argument constructor was used.
     */
    public AttributeValue[] getAttributeValues()
    {
        return valueList;
    }

    private static final AttributeInfo[] NO_ATTRIBUTES = new AttributeInfo[0];
    /**
     * @return the alternateAttributes
     */
    public AttributeInfo[] getAlternateAttributes()
    {
        return alternateAttributes != null ? alternateAttributes : NO_ATTRIBUTES;
    }

    /**
     * @param alternateAttributes the alternateAttributes to set
     */
    public void setAlternateAttributes(AttributeInfo[] alternateAttributes)
    {
        this.alternateAttributes = alternateAttributes;
    }
}
