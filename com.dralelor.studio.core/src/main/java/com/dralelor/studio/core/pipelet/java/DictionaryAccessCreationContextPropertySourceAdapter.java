/*
 * Edits the details of one DictionaryAccessCreationContext in a property sheet. Which rows appear
 * depends on doNotCreate and on the property's type flags. Reads map null names to an empty
 * string, while writes trim text and store blank input as null. Both use the id constants declared
 * below, and every write is also passed on to the inherited handler.
 */
package com.dralelor.studio.core.pipelet.java;

import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.CheckBoxPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

public class DictionaryAccessCreationContextPropertySourceAdapter extends AbstractPropertySourceAdapter
{
    /**
     * Row ids. The row list, getPropertyValue and doSetPropertyValue all rely on these same
     * strings.
     */
    public static final String PROP_ID_ACCESS_CONSTANT = "accessConstant";

    public static final String PROP_ID_LOCAL_VAR = "localVar";

    public static final String PROP_ID_FIELD_NAME = "fieldName";

    public static final String PROP_ID_CREATE_COMMENT = "createComment";

    public DictionaryAccessCreationContextPropertySourceAdapter(DictionaryAccessCreationContext context)
    {
        super(context);
    }

    /**
     * The negation of doNotCreate, so true means access code will be generated.
     */
    @Override
    public Object getEditableValue()
    {
        // create dictionary access statement
        return new Boolean(!getContext().doNotCreate());
    }

    /**
     * Builds a fresh list on each call. With generation off it is empty. Otherwise it always has
     * the comment row; the constant row and a name row are added only under the flag checks below.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected List getPropertyDescriptorList()
    {

        List id_properties = new ArrayList();

        if (!getContext().doNotCreate)
        {
            id_properties.add(new CheckBoxPropertyDescriptor(PROP_ID_CREATE_COMMENT, "Create Comments", "Java Generation",
                    null, null, false));
            // Only CONFIG properties get the field-name row and only DICTIONARY-and-IN properties
            // get the local-variable row. A property with both CONFIG and IN still shows the field
            // row, because the CONFIG branch is checked first.
            if (getPipeletProperty().hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_CONFIG | CartridgePipeletProperty.FLAG_TYPE_DICTIONARY))
            {

                id_properties.add(new BeehivePropertyDescriptor(PROP_ID_ACCESS_CONSTANT, "Access Constant Field",
                        "Java Generation", null, null, false));

                if (getPipeletProperty().hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_CONFIG))
                {
                    id_properties.add(new BeehivePropertyDescriptor(PROP_ID_FIELD_NAME, "Field Name", "Java Generation", null,
                            null, false));

                }
                else if (getPipeletProperty().hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY)
                        && getPipeletProperty().hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_IN))
                {
                    id_properties.add(new BeehivePropertyDescriptor(PROP_ID_LOCAL_VAR, "Local Variable Name", "Java Generation",
                            null, null, false));
                }

            }
        }
        return id_properties;
    }

    /**
     * Blank or whitespace-only names are stored as null. The create-comment value must be a
     * Boolean, or the cast fails.
     */
    @Override
    protected void doSetPropertyValue(Object id, Object value) throws Exception
    {
        if (PROP_ID_ACCESS_CONSTANT.equals(id))
        {
            getContext().setToCreateConstantField(treadEmptyStringAsNull(value));
        }
        else if (PROP_ID_CREATE_COMMENT.equals(id))
        {
            // CREATION_STATUS_NO_COMMENT of creationStatus is set when comments are not wanted, so
            // checking the box clears it. For example, 3 checked gives 2, and 0 unchecked gives 1.
            if (((Boolean) value).booleanValue())
            {
                getContext().setCreationStatus(
                        getContext().getCreationStatus() & ~CartridgePipeletJavaTools.CREATION_STATUS_NO_COMMENT);
            }
            else
            {
                getContext().setCreationStatus(
                        getContext().getCreationStatus() | CartridgePipeletJavaTools.CREATION_STATUS_NO_COMMENT);
            }
        }
        else if (PROP_ID_FIELD_NAME.equals(id))
        {
            getContext().setToCreateFieldName(treadEmptyStringAsNull(value));
        }
        else if (PROP_ID_LOCAL_VAR.equals(id))
        {
            getContext().setLocalVarName(treadEmptyStringAsNull(value));
        }
        // Runs for every id, including those handled above, so the base class also sees each
        // change.
        super.doSetPropertyValue(id, value);
    }

    /**
     * String rows never return null; a missing name shows as an empty string.
     */
    @Override
    public Object getPropertyValue(Object id)
    {
        if (PROP_ID_ACCESS_CONSTANT.equals(id))
        {
            return ensureNonNullString(getContext().getToCreateConstantField());
        }
        else if (PROP_ID_CREATE_COMMENT.equals(id))
        {
            // Checked exactly when the no-comment bit is clear. A fresh context has status 0, so
            // its comments box starts checked.
            return new Boolean((getContext().getCreationStatus() & CartridgePipeletJavaTools.CREATION_STATUS_NO_COMMENT) == 0);
        }
        else if (PROP_ID_FIELD_NAME.equals(id))
        {
            return ensureNonNullString(getContext().getToCreateFieldName());
        }
        else if (PROP_ID_LOCAL_VAR.equals(id))
        {
            return ensureNonNullString(getContext().getLocalVarName());
        }
        return super.getPropertyValue(id);
    }

    /**
     * Turns null into "" so editors always get a string.
     */
    protected String ensureNonNullString(String string)
    {
        return (string != null ? string : "");
    }

    /**
     * Stores null for both null input and text that is empty after trim. For example, "  x "
     * becomes "x" and "   " becomes null.
     */
    protected String treadEmptyStringAsNull(Object value)
    {
        String string = null;
        if (value != null)
        {
            string = value.toString().trim();
            if (string.length() == 0)
            {
                string = null;
            }
        }
        return string;
    }

    /**
     * The input passed to the constructor, cast back to the context type.
     */
    protected DictionaryAccessCreationContext getContext()
    {
        return (DictionaryAccessCreationContext) getInput();
    }

    protected CartridgePipeletProperty getPipeletProperty()
    {

        return getContext().getPipeletProperty();
    }
}
