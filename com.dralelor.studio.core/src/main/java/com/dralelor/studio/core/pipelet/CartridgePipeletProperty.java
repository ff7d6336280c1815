package com.dralelor.studio.core.pipelet;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletPropertyDesc;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveParentResource;
import com.dralelor.studio.core.common.ICategorizable;
import com.dralelor.studio.core.common.IMarkerResource;
import com.dralelor.studio.core.common.IReferencesJavaElement;
import com.dralelor.studio.core.common.search.ISearchName;
import com.dralelor.studio.core.pipeline.node.IObjectPath;
import com.dralelor.studio.util.JavaTools;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;

public class CartridgePipeletProperty extends BeehiveDescribableElement implements IBeehiveParentResource, IMarkerResource, ISearchName,
                                                                          IObjectPath, ICategorizable, IReferencesJavaElement {
    // well-known group names taken from pipelet API
    public static final String PROPERTY_GROUP_SESSION = "session";
    public static final String PROPERTY_GROUP_DICTIONARY = "dictionary";
    public static final String PROPERTY_GROUP_CONFIG = "config";
    public static final String PROPERTY_OUTPUT_GUARANTEED = "guaranteed";
    public static final String PROPERTY_GROUP_OUT = "out";
    public static final String PROPERTY_INPUT_REQUIRED = "required";
    public static final String PROPERTY_GROUP_INOUT = "inout";
    public static final String PROPERTY_GROUP_IN = "in";
    public static final String PROPERTY_CLASS_DEFAULT = "java.lang.Object";
    public static final String PROPERTY_CLASS_DEFAULT_CONFIG = "java.lang.String";

    // flag values for property combinations
    public static final int FLAG_TYPE_CONFIG = 0x01;
    public static final int FLAG_TYPE_DICTIONARY = 0x02;
    public static final int FLAG_TYPE_SESSION = 0x04;
    public static final int FLAG_TYPE_IN = 0x08;
    public static final int FLAG_TYPE_OUT = 0x10;
    public static final int FLAG_REQUIRED = 0x20;
    public static final int FLAG_GUARANTEED = 0x40;
    public static final int FLAG_FORCED = 0x80;

    // custom event ids
    public static final String EVENT_ID_CLASS = "propertyClass";
    public static final String EVENT_ID_GROUP = "propertyGroup";
    public static final String EVENT_ID_INPUT_REQUIRED = "inputRequired";
    public static final String EVENT_ID_OUTPUT_GUARANTEED = "outputGuaranteed";

    public static final String NEW_PROPERTY_KEY_NAME = "[NEW]";


    /* (non-Javadoc)
    * @see com.dralelor.studio.core.common.BeehiveDigitalObjectElement#getDescriptionClass()
    */
    @Override
    protected Class getDescriptionClass() {
        // Descriptions for this element come from the pipelet property description type.
        return DPipeletPropertyDesc.class;
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveElement#setParent(com.dralelor.studio.core.common.BeehiveElement)
     */
    @Override
    public void setParent(BeehiveElement parent) {
        // Parent must be a pipelet; getPipelet and setPropertyKey cast to it.
        assert (parent instanceof CartridgePipelet);

        super.setParent(parent);
    }

    /**
     * get the owning pipelet
     * @return CartridgePipelet
     */
    public CartridgePipelet getPipelet() {
        return (CartridgePipelet) getParent();
    }

    /**
     * get the DPipeletProperty object
     * @return DPipeletProperty
     */
    public DPipeletProperty getDProperty() {
        return (DPipeletProperty) getDescribable();
    }

    public String getKey() {
        // A null key is returned as "" so callers need no null check.
        return getDProperty().getKey() != null ? getDProperty().getKey() : "";
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.ICategorizable#getCategoryName()
     */
    @Override
    public String getCategoryName() {
        int flags = getPropertyStatus();
        // Dictionary comes before config and session. A group carrying both in and out bits
        // reports "dictionary-in".
        if ((flags & FLAG_TYPE_DICTIONARY) != 0) {
            return PROPERTY_GROUP_DICTIONARY + "-"
                   + (((flags & FLAG_TYPE_IN) != 0) ? PROPERTY_GROUP_IN : PROPERTY_GROUP_OUT);
        }
        else if ((flags & FLAG_TYPE_CONFIG) != 0) {
            return PROPERTY_GROUP_CONFIG;
        }
        else if ((flags & FLAG_TYPE_SESSION) != 0) {
            return PROPERTY_GROUP_SESSION;
        }

        // Only reached when the group is null; any other group gets at least the config fallback
        // bit.
        return null;
    }

    /**
     * gets the property class.
     * @return String
     */
    public String getPropertyClass() {
        String propertyClass = getDProperty().getPropertyClass();
        if (propertyClass == null) {
            // default property class
            String group = getDProperty().getGroup();
            // With no stored class, config properties default to String and all others to Object.
            propertyClass = null != group && group.equals(PROPERTY_GROUP_CONFIG) ? PROPERTY_CLASS_DEFAULT_CONFIG
                                                                                : PROPERTY_CLASS_DEFAULT;
        }
        return propertyClass;
    }
    
    /**
     * set the propertyClass to a new value (i.e. fully qualified class name)
     * also fires a property change event if the propertyClass was modified.
     * @param className
     * @return true when the class was changed to a different value
     */
    public boolean setPropertyClass(String className) {
        // Compares the stored value, not the defaulted one, so setting the default on a null class
        // still counts as a change.
        if (getDProperty().getPropertyClass() != null && getDProperty().getPropertyClass().equals(className)) {
            return false;
        }

        // Read before the write so the event carries the previous, defaulted class.
        String oldClass = getPropertyClass();
        getDProperty().setPropertyClass(className);
        fireElementChangeEvent(EVENT_ID_CLASS, oldClass);
        return true;
    }


    /**
     * checks if value for this property can be used or not
     * @param value
     * @return boolean
     */
    public boolean isValidPropertyValue(String value) {
        // only valid for config (i.e. standard inputs)
        int status = getPropertyStatus();
        // Only config properties take literal values; null is never valid.
        if (value == null || (status & FLAG_TYPE_CONFIG) == 0) {
            return false;
        }

        String propType = getPropertyClass();
        // Unqualified names are qualified. When the wrapper lookup gives null, the name is taken
        // as a java.lang class, e.g. "String" becomes "java.lang.String".
        if (-1 == propType.indexOf(".")) { // not fully qualified yet?
            String toQualify = JavaTools.getWrapperTypeName(propType);
            propType = (toQualify != null ? toQualify : "java.lang." + propType);
        }

        if (propType.equals("java.lang.String")) {
            // you are always allowed to add an empty value to string buffer if input isn't required
            if ((status & FLAG_REQUIRED) != 0) {
                // this is required input
                return (value.length() > 0);
            }
            else {
                return true;
            }
        }
        else if (propType.equals("java.lang.Boolean")) {
            // Boolean is checked before the empty-value rule, so "" is never valid for Boolean,
            // even for optional input.
            return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
        }

        // From here on, an optional property accepts "" for every remaining type.
        if (value.length() == 0 && (status & FLAG_REQUIRED) == 0) {
            // empty value is fine when input isn't required
            return true;
        }

        if (propType.equals("java.lang.Character")) {
            // only 1 letter is valid
            return (1 == value.length());
        }

        try {
            // Validation uses the standard parsers. Double and Float therefore also accept forms
            // such as "NaN" and "Infinity".
            if (propType.equals("java.lang.Integer")) {
                Integer.parseInt(value);
            }
            else if (propType.equals("java.lang.Long")) {
                Long.parseLong(value);
            }
            else if (propType.equals("java.lang.Double")) {
                Double.parseDouble(value);
            }
            else if (propType.equals("java.lang.Float")) {
                Float.parseFloat(value);
            }
            else if (propType.equals("java.math.BigDecimal")) {
                new BigDecimal(value);
            }
            else if (propType.equals("java.math.BigInteger")) {
                new BigInteger(value);
            }
            else {
                // fallback to short as numeric classes are already complete
                Short.parseShort(value);
            }
            return true;
        }
        catch (NumberFormatException e) {
            // ignore since its no number using the parser is the easiest way to validate
        }
        return false;
    }

    /**
     * @param flag
     * @return boolean
     */
    public boolean setInputRequired(boolean flag) {
        // Compares against the computed flag, not the raw input value. The event carries no old
        // value.
        if (flag != hasPropertyStatus(FLAG_REQUIRED)) {
            // only valid for input required
            getDProperty().setInput(flag ? PROPERTY_INPUT_REQUIRED : null);
            fireElementChangeEvent(EVENT_ID_INPUT_REQUIRED);

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @param flag
     * @return boolean
     */
    public boolean setOutputGuaranteed(boolean flag) {
        if (flag != hasPropertyStatus(FLAG_GUARANTEED)) {
            // only valid for output guaranteed
            getDProperty().setOutput(flag ? PROPERTY_OUTPUT_GUARANTEED : null);
            fireElementChangeEvent(EVENT_ID_OUTPUT_GUARANTEED);

            return true;
        }
        else {
            return false;
        }
    }


    /**
     * set the propertyKey to a new value and registers it at the parent pipelet.
     * @param key
     * @return true if key got actually modified, false if not
     */
    public boolean setPropertyKey(String key) {
        // Returns false for the same key. A null stored key always leads to an update.
        if (getDProperty().getKey() != null && getDProperty().getKey().equals(key)) {
            return false;
        }

        // Stored key, identifying name and parent registration are all updated, in that order, so
        // the parent sees the new name.
        getDProperty().setKey(key);
        setIdentifyingName(key);

        ((CartridgePipelet) getParent()).registerAndAdjustNewPropertyKey(this, key);
        return true;
    }


    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveElement#loadChildren()
     */
    @Override
    protected void loadChildren() throws CoreException {
        handleLoadChild(CartridgePipeletPropertyEditor.class, getDProperty().getPropertyEditor());
    }

    public CartridgePipeletPropertyEditor getPropertyEditor() {
        return (CartridgePipeletPropertyEditor) getFirstTypedChild(CartridgePipeletPropertyEditor.class);
    }


    /**
     * computes the status flags of this property
     * @return int
     */
    public int getPropertyStatus() {
        // A null group yields 0, i.e. no flags.
        int flags = 0;
        String group = getDProperty().getGroup();
        if (group != null) {
            // Suffix tests overlap: "inout" ends with both "in" and "out", so it gets both
            // direction bits.
            if (group.endsWith(PROPERTY_GROUP_IN) || group.endsWith(PROPERTY_GROUP_INOUT)
                || group.equals(PROPERTY_GROUP_CONFIG)) {
                flags |= FLAG_TYPE_IN;
                if (getDProperty().getInput() != null && getDProperty().getInput().equals(PROPERTY_INPUT_REQUIRED)) {
                    // FORCED marks required input and guaranteed output alike.
                    flags |= FLAG_REQUIRED | FLAG_FORCED;
                }
            }
            if (group.endsWith(PROPERTY_GROUP_OUT)) {
                flags |= FLAG_TYPE_OUT;

                if (getDProperty().getOutput() != null && getDProperty().getOutput().equals(PROPERTY_OUTPUT_GUARANTEED)) {
                    flags |= FLAG_GUARANTEED | FLAG_FORCED;
                }
            }
            // Any group not starting with dictionary or session falls back to config. Example:
            // "dictionary-inout" with input "required" gives FLAG_TYPE_DICTIONARY | FLAG_TYPE_IN |
            // FLAG_TYPE_OUT | FLAG_REQUIRED | FLAG_FORCED.
            if (group.startsWith(PROPERTY_GROUP_DICTIONARY)) {
                flags |= FLAG_TYPE_DICTIONARY;

            }
            else if (group.startsWith(PROPERTY_GROUP_SESSION)) {
                flags |= FLAG_TYPE_SESSION;
            }
            else {
                // config is used as fallback value
                flags |= FLAG_TYPE_CONFIG;
                if (getDProperty().getInput() != null && getDProperty().getInput().equals(PROPERTY_INPUT_REQUIRED)) {
                    flags |= FLAG_REQUIRED | FLAG_FORCED;
                }
            }
        }

        return flags;
    }

    /**
     * verifies if this property has given flag 
     * @param flag
     * @return boolean
     */
    public boolean hasPropertyStatus(int flag) {
        // True if any bit of flag is set, so a combined mask works as an "either" test.
        if ((getPropertyStatus() & flag) != 0) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected void registerDigitalObject(DObject dobj) {
        super.registerDigitalObject(dobj);

        String key = ((DPipeletProperty) dobj).getKey();
        // Re-registers only when the loaded key differs from the current name; a null key leaves
        // the name as it is.
        if (key != null && (getIdentifyingName() == null || !getIdentifyingName().equals(key))) {
            setPropertyKey(key);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveElement#delete()
     */
    @Override
    public boolean delete() throws CoreException {
        getPipelet().removeProperty(this);
        // If the save fails, the pipelet is reloaded so the removed property comes back in memory.
        // A load error is only logged, and false is returned.
        if (getPipelet().save()) {
            return true;
        }
        else {
            // reload pipelet again
            try {
                getPipelet().load();
            }
            catch (BeehiveCoreException e) {
                BeehivePlugin.log(e);
            }
            return false;
        }
    }

    /**
     * gets the property GroupName 
     * @return String
     */
    public String getPropertyGroup() {
        // A null group is reported as "". Setting "" on a null group is therefore a no-op and
        // returns false.
        return getDProperty().getGroup() != null ? getDProperty().getGroup() : "";
    }

    public boolean setPropertyGroup(String groupName) {
        assert (groupName != null);
        String oldGroupName = getPropertyGroup();
        if (!oldGroupName.equals(groupName)) {
            getDProperty().setGroup(groupName);
            fireElementChangeEvent(EVENT_ID_GROUP, oldGroupName);

            return true;
        }
        else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.IMarkerResource#getMarkerResource()
     */
    @Override
    public IResource getMarkerResource() {
        return getPipelet().getMarkerResource();
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.search.ISearchName#createUnifiedName()
     */
    @Override
    public String createUnifiedName() {
        // Keyless properties get the pipelet name plus the property id, e.g. pipelet "P" with id 7
        // gives "P_7".
        return getDProperty().getKey() != null ? getDProperty().getKey() : getPipelet().getIdentifyingName() + "_"
                                                                           + getDProperty().getId();
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.search.ISearchName#getNameForSearch()
     */        
    @Override
    public String getNameForSearch() {
        return getKey();
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.pipeline.node.IObjectPath#getObjectPath()
     */        
    @Override
    public String getObjectPath() {
        // The sum FLAG_TYPE_DICTIONARY + FLAG_TYPE_SESSION matches dictionary or session
        // properties; all others get "".
        return hasPropertyStatus(FLAG_TYPE_DICTIONARY + FLAG_TYPE_SESSION) ? getKey() : "";
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.IReferencesJavaElement#getReferencedJavaElement()
     */
    @Override
    public IJavaElement getReferencedJavaElement() throws CoreException {
        IJavaProject javaProject = getJavaProject();
        // Null without a Java project. JDT findType also returns null when the class is not found.
        return javaProject != null ? javaProject.findType(getPropertyClass()) : null;
    }

}
