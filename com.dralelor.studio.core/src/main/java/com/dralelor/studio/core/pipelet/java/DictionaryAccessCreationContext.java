/*
 * Keeps, for one pipelet property, the settings used when generating Java access code for it:
 * constant, field and local variable names, a status bit set, and whether to generate at all.
 * getAccessCreationContext is the single way in. It looks up a context stored on the property
 * under a custom key, or builds one with suggested names and generation switched off.
 * getPipeletPropertySourceAdapter wraps the property's property-sheet source so it exposes a
 * "create Java access" entry whose value is this context. getAdapter in turn supplies the nested
 * property source that edits the context's details.
 */
package com.dralelor.studio.core.pipelet.java;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyPropertySourceAdapter;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jdt.core.IField;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.views.properties.IPropertySource;

public class DictionaryAccessCreationContext extends PlatformObject
{

    /**
     * Key under which the context is stored on its CartridgePipeletProperty; dispose clears the
     * same key.
     */
    private static final String PIPELET_PROPERTY_CREATION_CONTEXT_CUSTOM_FIELD = "creationContext";

    private CartridgePipeletProperty pipeletProperty;

    /**
     * True means no access code is generated; getAccessCreationContext sets it to true for each
     * new context.
     */
    boolean doNotCreate;

    /**
     * Bit flags. The nested property source sets or clears
     * CartridgePipeletJavaTools.CREATION_STATUS_NO_COMMENT here when the "Create Comments" box
     * changes.
     */
    int creationStatus = 0;

    /**
     * Cached wrapping source, built lazily on the first getPipeletPropertySourceAdapter call. It
     * lives in the context, so disposing the context discards it too.
     */
    IPropertySource pipeletPropertySource;

    IField createdField;

    String toCreateFieldName;

    IField createdConstantField;

    String toCreateConstantField;

    String insertedText;

    String localVarName;

    String localVarType;

    String parseStringToType;

    ITextSelection suggestedSelection;

    ITextSelection selectedText;

    /**
     * Cache pair for canRecreateStatement; canRecreate is only ever set to true.
     */
    boolean canRecreateChecked;
    boolean canRecreate;

    /**
     * Lazy per-property singleton. pipeletProperty is assigned before applyDefault, because
     * applyDefault reads it to reach the pipelet's Java tools. The context is stored before
     * doNotCreate is set, but later calls get the same object, so the flag still applies.
     */
    public static DictionaryAccessCreationContext getAccessCreationContext(CartridgePipeletProperty pipeletProperty)
    {
        DictionaryAccessCreationContext property = (DictionaryAccessCreationContext) pipeletProperty
                .getProperty(PIPELET_PROPERTY_CREATION_CONTEXT_CUSTOM_FIELD);
        if (property == null)
        {
            property = new DictionaryAccessCreationContext();
            property.pipeletProperty = pipeletProperty;
            property.applyDefault();
            pipeletProperty.setProperty(PIPELET_PROPERTY_CREATION_CONTEXT_CUSTOM_FIELD, property);

            // by default, do not create Dictionary access statement in Java Code
            property.setDoNotCreate(true);

        }
        return property;
    }

    /**
     * A null pipelet does nothing. Each element of getPipeletProperties is cast to
     * CartridgePipeletProperty, so the array must hold only that type.
     */
    public static void dispose(CartridgePipelet bindInstPipelet)
    {
        if (bindInstPipelet != null)
        {
            BeehiveElement[] pipeletProperties = bindInstPipelet.getPipeletProperties();
            for (int i = 0; i < pipeletProperties.length; i++)
            {
                // A property with no context first gets one built and defaulted, which is then
                // removed at once. After this, every property starts fresh on its next lookup.
                getAccessCreationContext((CartridgePipeletProperty) pipeletProperties[i]).dispose();
            }
        }
        else
        {
            return;
        }
    }

    /**
     * Returns the same wrapper on each call until the context is disposed. The wrapper adds one
     * boolean row to the inherited descriptor list and routes reads and writes of its ids to this
     * context.
     */
    public static IPropertySource getPipeletPropertySourceAdapter(CartridgePipeletProperty property)
    {

        DictionaryAccessCreationContext accessCreationContext = getAccessCreationContext(property);

        if (accessCreationContext.pipeletPropertySource == null)
        {
            accessCreationContext.pipeletPropertySource = new CartridgePipeletPropertyPropertySourceAdapter(property)
            {

                // Copies the inherited list before appending, so the list from super is left
                // unchanged.
                @SuppressWarnings("rawtypes")
                @Override
                protected List getPropertyDescriptorList()
                {

                    // Add the "create Java access" property to the list

                    List superList = super.getPropertyDescriptorList();
                    @SuppressWarnings("unchecked")
                    List newList = new ArrayList(superList);

                    BooleanPropertyDescriptor createDAccess = new BooleanPropertyDescriptor(
                            "createJavaAccess",
                            "Create Java Access Statement", "Java Generation",
                            null, null, false);
                    newList.add(createDAccess);

                    return newList;
                }

                @Override
                public Object doGetPropertyValue(Object id) throws CoreException
                {

                    // Returns the context itself rather than a Boolean, so the property sheet can
                    // adapt it through getAdapter to the nested source. That source's editable
                    // value is then the Boolean.
                    if ("createJavaAccess".equals(id))
                    {
                        return getAccessCreationContext(getPipeletProperty());
                    }
                    return super.doGetPropertyValue(id);
                }

                /**
                 * @param id
                 * @param value
                 */
                @Override
                public void doSetPropertyValue(Object id, Object value) throws Exception
                {

                    if ("createJavaAccess".equals(id))
                    {

                        // The checkbox means "create", so its value is negated into doNotCreate.
                        // The element change event lets listeners of the property react.
                        getAccessCreationContext(getPipeletProperty()).setDoNotCreate(!((Boolean) value).booleanValue());
                        getPipeletProperty().fireElementChangeEvent();
                    }
                    else if ("accessConstantName".equals(id))
                    {
                        // "accessConstantName" is accepted on write even though no descriptor here
                        // lists it. Other ids fall through to the inherited handling.
                        getAccessCreationContext(getPipeletProperty()).setToCreateConstantField((String) value);
                    }
                    else
                    {
                        super.doSetPropertyValue(id, value);
                    }
                }
            };
        }

        return accessCreationContext.pipeletPropertySource;
    }

    /**
     * The suggested constant name is always set. A property with FLAG_TYPE_IN gets a local
     * variable name, and one with FLAG_TYPE_CONFIG gets a field name. Both are the same suggested
     * access name, and a property with both flags gets both.
     */
    public void applyDefault()
    {

        CartridgePipeletJavaTools pipeletJavaTools = pipeletProperty.getPipelet().getPipeletRegistry()
                .getPipeletJavaTools();
        setToCreateConstantField(pipeletJavaTools.getSuggestedConstantNameByProperty(pipeletProperty));

        if (pipeletProperty.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_IN))
        {
            setLocalVarName(pipeletJavaTools.getAccessVariableName(pipeletProperty));
        }

        if (pipeletProperty.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_CONFIG))
        {
            setToCreateFieldName(pipeletJavaTools.getAccessVariableName(pipeletProperty));
        }
    }

    /**
     * Only detaches the context from its property. Other holders of this object keep it, but
     * getAccessCreationContext will build a new one.
     */
    public void dispose()
    {
        pipeletProperty.setProperty(PIPELET_PROPERTY_CREATION_CONTEXT_CUSTOM_FIELD, null);
    }

    /**
     * Private, so instances come only from getAccessCreationContext.
     */
    private DictionaryAccessCreationContext()
    {

    }

    public IField getCreatedField()
    {
        return createdField;
    }

    public String getInsertedText()
    {
        return insertedText;
    }

    public void setLocalVarName(String localVarName)
    {
        this.localVarName = localVarName;
    }

    public String getLocalVarName()
    {
        return localVarName;

    }

    public ITextSelection getSuggestedSelection()
    {
        return suggestedSelection;
    }

    public CartridgePipeletProperty getPipeletProperty()
    {
        return pipeletProperty;
    }

    public IField getCreatedConstantField()
    {
        return createdConstantField;
    }

    public void setSelectedText(ITextSelection selectedText)
    {
        this.selectedText = selectedText;
    }

    public void setParseStringToType(String parseStringToType)
    {
        this.parseStringToType = parseStringToType;
    }

    public String getParseStringToType()
    {
        return parseStringToType;

    }

    /**
     * @param doNotCreate
     *            true to not create java code for the dictionary property
     */
    public void setDoNotCreate(boolean doNotCreate)
    {
        this.doNotCreate = doNotCreate;
    }

    /**
     * @return return true to do not create java code for the dictionary property
     */
    public boolean doNotCreate()
    {
        return doNotCreate;
    }

    public void setToCreateConstantField(String toCreateConstantField)
    {
        this.toCreateConstantField = toCreateConstantField;
    }

    public String getToCreateConstantField()
    {
        return toCreateConstantField;
    }

    public String getToCreateFieldName()
    {
        return toCreateFieldName;
    }

    public void setToCreateFieldName(String toCreateFieldName)
    {
        this.toCreateFieldName = toCreateFieldName;
    }

    public void setCreationStatus(int creationStatus)
    {
        this.creationStatus = creationStatus;
    }

    public int getCreationStatus()
    {
        return creationStatus;
    }

    public String getLocalVarType()
    {
        return localVarType;
    }

    public void setLocalVarType(String localVarType)
    {
        this.localVarType = localVarType;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class adapter)
    {
        if (IPropertySource.class == adapter)
        {
            // A new adapter is created on every request and reads this context directly, so no
            // adapter state outlives the call.
            return new DictionaryAccessCreationContextPropertySourceAdapter(this);
        }
        return super.getAdapter(adapter);
    }

    /**
     * Becomes true when the pipelet has a Java element and the property has status
     * FLAG_TYPE_CONFIG or FLAG_TYPE_DICTIONARY | FLAG_TYPE_IN.
     * Nothing here resets it to false, so once true it stays true.
     */
    public boolean canRecreateStatement()
    {
        // The check runs only when the pipelet has a Java element; otherwise the current value of
        // canRecreate is returned unchanged.
        if (!canRecreateChecked && pipeletProperty.getPipelet().getJavaElement() != null)
        {
            if (pipeletProperty.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_CONFIG))
            {
                this.canRecreate = true;
            }
            else if (pipeletProperty.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY | CartridgePipeletProperty.FLAG_TYPE_IN))
            {
                this.canRecreate = true;
            }
        }

        return canRecreate;
    }
}
