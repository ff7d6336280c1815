/*
 * Binds a studio element to a describable object whose localizable texts live in per-locale
 * description objects that share the object's id. The first time a concrete description class is
 * needed, reflection collects its get/set(String) pairs into a static map shared by all instances.
 * Reads and writes of localized properties look up the getter or setter there and invoke it on
 * each matching description. Writes update existing descriptions, create missing ones for new
 * locales and fire change events; commit then saves the nearest describable base element unless it
 * is a working copy. Ids are repaired when the object is assigned and are renamed together with
 * their descriptions.
 */
package com.dralelor.studio.core.common;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.LocalizedStringPreferences;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 Base class which supports localized strings.
 */
public abstract class BeehiveDescribableElement extends BeehiveDigitalObjectElement implements ILocalizedStringConstants
{
    /* ---------------------------------------------------------------- */
    /* --- constants                                                --- */
    /* ---------------------------------------------------------------- */

    /** event id is used to identify changes in localeized strings  */
    public static final String EVENT_ID_LOCALIZED_STRING = "localizedString";  //$NON-NLS-1$

    /* ---------------------------------------------------------------- */
    /* --- class methods                                            --- */
    /* ---------------------------------------------------------------- */
    
    /** sorting by Beehive ID */
    public static Comparator BY_ID_COMPARATOR = new DescribableByIDComparator();
    
    /* ---------------------------------------------------------------- */
    /* --- internal classes                                         --- */
    /* ---------------------------------------------------------------- */

    /** Compares describable objects, describable elements and descriptions by their id. */
    static class DescribableByIDComparator implements Comparator
    {
        /** @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)*/
        public int compare(Object o1, Object o2)
        {
            // Each id comes from the first type check that yields a non-null value, trying
            // describable objects first, then elements, then descriptions.
            String id1 = null;
            String id2 = null; 
            
            if (o1 instanceof DDescribableObject) id1=((DDescribableObject)o1).getId();
            if (o2 instanceof DDescribableObject) id2=((DDescribableObject)o2).getId();

            if (id1==null && o1 instanceof BeehiveDescribableElement) id1=((BeehiveDescribableElement)o1).getDescribable().getId();
            if (id2==null && o2 instanceof BeehiveDescribableElement) id2=((BeehiveDescribableElement)o2).getDescribable().getId();
            
            if (id1==null && o1 instanceof DDescription) id1=((DDescription)o1).getId();
            if (id2==null && o2 instanceof DDescription) id2=((DDescription)o2).getId();
            
            // Objects without an id compare as the empty string, so they sort ahead of any
            // non-empty id; for example a null id against "A" gives a negative result.
            if (id1==null) id1 = "";
            if (id2==null) id2 = "";
            
            return id1.compareTo(id2);
        }
    }


    /* ---------------------------------------------------------------- */
    /* --- static data                                              --- */
    /* ---------------------------------------------------------------- */

    /** map of registered description classes (description class <-> property methods map) */
    static private Map descriptionClasses = Collections.synchronizedMap(new HashMap());
    

    /* ---------------------------------------------------------------- */
    /* --- methods from parent classes                              --- */
    /* ---------------------------------------------------------------- */

    /**
     * @see com.dralelor.studio.core.common.BeehiveDigitalObjectElement#setDigitalObject(com.dralelor.beehive.core.common.DObject)
     */
    public void setDigitalObject(DObject _dObject)
    {
        // With assertions disabled, a non-describable object fails at the cast on the next line
        // instead.
        assert(_dObject instanceof DDescribableObject):"Cannot set digital object. Must be of type DDescribableObject but is "+_dObject;
        
        // A missing id is generated before the object is stored; the true result only triggers a
        // log entry.
        if (validateAndCorrectID((DDescribableObject)_dObject))
            BeehivePlugin.log("Invalid id in: "+this);
        
        // Registering here fills the shared property map for this element's description class
        // before any localized property is read.
        registerDescriptionClass();
        super.setDigitalObject(_dObject);
    }
    
    
    /** @see com.dralelor.studio.core.common.BeehiveDigitalObjectElement#getNonEqualProperties(com.dralelor.beehive.core.common.DObject, com.dralelor.beehive.core.common.DObject) */
    protected List getNonEqualProperties(DObject _originalDObject, DObject _workingCopyDObject)
    {
        List changedProperties = super.getNonEqualProperties(_originalDObject, _workingCopyDObject);
        // Without an original, or when the working copy is not describable, only the inherited
        // differences are reported.
        if ((_originalDObject == null) ||! (_workingCopyDObject instanceof DDescribableObject))
        	return changedProperties;
        
        // add properties
        for (Iterator iter = getLocalizableProperties().iterator(); iter.hasNext();)
        {
            String propertyName = (String) iter.next();
            // Both values come only from the default-locale description, so differences in other
            // locales are not listed here.
            String oldValue = getLocalizableProperty(propertyName,(DDescribableObject)_originalDObject);
            String newValue = getLocalizableProperty(propertyName,(DDescribableObject)_workingCopyDObject);
            
            // Two nulls, or two equal strings, count as unchanged.
            if (oldValue == null && newValue == null) continue;
            if (oldValue != null && newValue != null && oldValue.equals(newValue)) continue;
            
            // An empty list from the superclass is swapped for a new list before the first entry
            // is added.
            if (changedProperties.isEmpty()) changedProperties = new ArrayList();
            changedProperties.add(new DigitalObjectPropertyChange(propertyName,oldValue,newValue));
        }

        return changedProperties;
    }
    
    /* ---------------------------------------------------------------- */
    /* --- methods                                                  --- */
    /* ---------------------------------------------------------------- */
    
    /** @return Digital Object as DDescribableObject object */
    public DDescribableObject getDescribable()
    {
        return (DDescribableObject)getDigitalObject();
    }

    /**
     * This method replaces the id of a DDescribableObject and all
     * of its component DDescriptions.
     *
     * @param _describable the beehive describable object to update.
     * @param _newId the new ID to assign.
     */
    public static void renameDDescribableObjectID(DDescribableObject _describable, String _newId)
    {
        assert(_describable != null);

        // With no current id there is nothing to match, so the descriptions are left as they are
        // and only the object receives the new id.
        if (_describable.getId() != null)
        {
            Enumeration descriptions = _describable.getDescriptions();
            while(descriptions.hasMoreElements())
            {
                DDescription description = (DDescription) descriptions.nextElement();
                if (description.getId() == null)
                    continue;
                
                // Only descriptions carrying the object's old id are renamed; descriptions with a
                // different or null id keep theirs.
                if (description.getId().equals(_describable.getId()))
                {
                    description.setId(_newId);
                }
            }
        }
        
        // The object is renamed last, because the loop above compares against its old id.
        _describable.setId(_newId);
    }
    
    /** @return list of localizable properties (names) */
    public Set getLocalizableProperties()
    {
        // Keys are property names as derived in registerDescriptionClass, for example "Title" for
        // a getTitle/setTitle pair, and the result is the key view of the stored map. Unlike
        // getDescribablePropertiesMap this lookup does not register the class, so before
        // registration it yields the empty set.
        Map propertyMethods = (Map)descriptionClasses.get(getDescriptionClass());
        
        if (propertyMethods!=null)
            return propertyMethods.keySet();
        else
            return Collections.EMPTY_SET;
    }
    
    /** set localized string 
     * @param _localizedStringProperty LocalizeableProperty value to set
     * @return <code>true</code> if the localized string has changed
     */
    private boolean doSetLocalizedString(LocalizedString _string, String _localizedStringProperty)
    {
        // validation
        if (_string==null) return false;
        // This lookup registers the description class on first use.
        Map propertyMethods = getDescribablePropertiesMap();
        if (propertyMethods==null) return false;
        Method methods[] = (Method[])propertyMethods.get(_localizedStringProperty);
        // An unknown property name raises an AssertionError even when assertions are disabled.
        if (methods==null) throw new AssertionError("Cannot set localized string "+_string+": illegal name "+_localizedStringProperty);

        // find changes
        LocalizedString oldLocalizedString = getLocalizedString(_localizedStringProperty);
        // Compared against the current value read before any description is touched;
        // getLocalizedString never returns null, so equals needs no null check.
        boolean changed = !oldLocalizedString.equals(_string);
        
        // set value in DDescriptions
        Method setter = methods[1];
        // Locale ids of the descriptions already written, used below to decide which locales still
        // need a new description.
        List processedLocales = new ArrayList();
        for (Enumeration e = getDescribable().getDescriptions();e.hasMoreElements();)
        {
            DDescription description = (DDescription) e.nextElement();
            // Descriptions whose id differs from the object's are logged and skipped, not
            // rewritten.
            if (description.getId()==null || !description.getId().equals(getDescribable().getId()))
            {
                BeehivePlugin.log("Invalid description detected!");
                continue;
            }
            // Every valid existing description is written with the text for its own locale,
            // including locales the new string may not cover.
            String localized = _string.getText(description.getLocaleId());
            // A failing setter is logged and the loop goes on with the next description.
            try { setter.invoke(description,new Object[]{localized}); } catch (Exception ex) { BeehivePlugin.log(ex); }
            processedLocales.add(description.getLocaleId());
        }
        // Second pass: locales in the new string that have no description yet.
        Locale[] locales = _string.getLocales();
        for (int i=0;i<locales.length;i++)
        {
            // Locales are matched by their toString form, the same form that is stored as the
            // locale id on descriptions.
            if (!processedLocales.contains(locales[i].toString()))
            {
                try {
                    // A new description is built through the class's public no-argument
                    // constructor and given the object's id and the locale, so the read methods,
                    // which match on both, accept it.
                    DDescription description = (DDescription) getDescriptionClass().getConstructor(new Class[0]).newInstance(new Object[0]);
                    description.setId(getDescribable().getId());
                    description.setLocaleId(locales[i].toString());
                    String localized = _string.getText(description.getLocaleId());
                    setter.invoke(description,new Object[]{localized});
                    getDescribable().addToDescriptions(description);
                }
                catch (Exception ex) {
                    // Any failure while creating or filling the description is logged and that
                    // locale is skipped.
                    BeehivePlugin.log(ex);
                }
            }
        }

        // fire event
        if (changed)
        {
        	// Events fire only when the value really changed; the property event carries just the
        	// new value.
        	firePropertyChange(EVENT_ID_LOCALIZED_STRING,null,_string);
            // The "Group" property gets a group event; any other property gets a change event
            // whose id appends the property name, for example "localizedStringTitle" for "Title".
            if ("Group".equals(_localizedStringProperty))
                fireElementChangeEvent(IBeehiveElementChangeEvent.GROUP,EVENT_ID_LOCALIZED_STRING,oldLocalizedString);
            else
                fireElementChangeEvent(IBeehiveElementChangeEvent.CHANGE,EVENT_ID_LOCALIZED_STRING+_localizedStringProperty,oldLocalizedString);
            return true;
        }
        
        return false;
    }

    /** set localized string 
     * @param _localizedStringProperty LocalizeableProperty value to set
     */
    public boolean setLocalizedString(String _text, String _localizedStringProperty)
    {
        // Starts from a copy of the current value, so only what setText alters differs from it
        // before the full write.
        LocalizedString origStr = new LocalizedString(getLocalizedString(_localizedStringProperty));
        origStr.setText(_text);
        return setLocalizedString(origStr, _localizedStringProperty);
    }

    /** set localized string 
     * @param _localizedStringProperty LocalizeableProperty value to set
     */
    public boolean setLocalizedString(LocalizedString _string, String _localizedStringProperty)
    {
        // Both public setters end here and return whether the value changed.
        return doSetLocalizedString(_string, _localizedStringProperty);
    }
    
    /**
    * @return all known methods which are responsible to
    * handle localized properties.
    */
    private Map getDescribablePropertiesMap()
    {
        // Lazily registers the description class, so callers get its map without calling
        // registerDescriptionClass themselves.
        if (!descriptionClasses.containsKey(getDescriptionClass()))
            registerDescriptionClass();

        return (Map)descriptionClasses.get(getDescriptionClass());
    }

    private void registerDescriptionClass()
    {
        // Quick exit once the class is known. The map is built locally under the map's lock and
        // put in one step, so a lookup finds either no entry or a complete one.
        if (descriptionClasses.containsKey(getDescriptionClass())) return;
        
        synchronized (descriptionClasses)
        {
            Map propertyMethods = new HashMap();
            Method methods[] = getDescriptionClass().getMethods();
            for (int m=0;m<methods.length;m++)
            {
                // The class getter and the id and locale accessors are not localizable properties
                // and are skipped.
                if (methods[m].getName().equals("getClass") ||  //$NON-NLS-1$
                    methods[m].getName().equals("getLocaleId") ||  //$NON-NLS-1$
                    methods[m].getName().equals("getId") ) continue;  //$NON-NLS-1$
                
                Method setters[] = new Method[2];
                // A property is kept only when a public get<Name> has a matching public
                // set<Name>(String); getTitle with setTitle(String) becomes the key "Title" mapped
                // to {getTitle, setTitle}. Getters without such a setter are dropped silently.
                if (methods[m].getName().startsWith("get")) {  //$NON-NLS-1$
                    try {
                        String name = methods[m].getName().substring(3);
                        setters[0] = methods[m];
                        setters[1] = getDescriptionClass().getMethod("set"+name, new Class[]{String.class});  //$NON-NLS-1$
                        propertyMethods.put(name,setters);
                    } catch (SecurityException e) {
                    } catch (NoSuchMethodException e) {
                    }
                }
            }
            // A class with no pairs still gets an empty map, so it counts as registered.
            descriptionClasses.put(getDescriptionClass(),propertyMethods);
        }
    }
    
    /* ---------------------------------------------------------------- */
    /* --- internal methods                                         --- */
    /* ---------------------------------------------------------------- */

    /** @return nearest parent instance of BeehiveDescribableBaseElement or null */
    public BeehiveDescribableBaseElement getDescribableBaseElement()
    {
        // An element that is itself a base element is its own result.
        if (this instanceof BeehiveDescribableBaseElement)
            return (BeehiveDescribableBaseElement)this;
        
        // Walks up the parent chain; the checked set ends the walk with null if the chain loops
        // back on itself.
        BeehiveElement el = this;
        Set checked = new HashSet();
        while (el!=null && !checked.contains(el))
        {
            checked.add(el);
            if (el instanceof BeehiveDescribableBaseElement)
                return (BeehiveDescribableBaseElement)el;
            else
            if (el instanceof BeehiveElement)
                el = el.getParent();
            else
                el = null;
        }

        return null;
    }
    
    /**
     * Abstract method for providing the description class. That class is required
     * to obtain the localisable properties of the instance described by the element.
     */
    protected abstract Class getDescriptionClass();
    
    /**
     * Appends details of this object to the specified <code>StringBuffer</code>.
     * 
     * @param _buffer object string is built in
     */
    protected void appendToStringDetails(StringBuffer _buffer)
    {
        super.appendToStringDetails(_buffer);
    }
    
    /* ---------------------------------------------------------------- */
    /* --- interface IBeehiveElement                                --- */
    /* ---------------------------------------------------------------- */
    
    /** @return id from Beehive */ 
    public String getDescribableID()
    {
        return getDescribable().getId();
    }
    /** set id */
    public void setDescribableID(String _id)
    {
        // A null id is rejected, and an unchanged id returns before any renaming or name update.
        if (_id == null) throw new IllegalArgumentException("The id must not be null!");
        if (_id.equals(getDescribableID())) return;
        // Descriptions carrying the old id are renamed together with the object.
        renameDDescribableObjectID(getDescribable(), _id);
        
        // set identifiying (real) name
        setIdentifyingName(getDescribableID());
    }
    /**
     * Returns the localized property as a <code>String</code>. The properties constants are defined in ILocalizedStringConstants.
     * Default locale in <code>LocalizedStringPreferences</code> is used as default language.
     * 
     * @param _name name of the property as <code>String</code>
     * @return <code>String</code> containing the localized property.
     */
    public String getLocalizableProperty(String _name)
    {
        // Reads the default-locale text from this element's own describable object.
        return getLocalizableProperty(_name,getDescribable());
    }
    
    
    /** method used internally for get localizable property */
    private String getLocalizableProperty(String _name, DDescribableObject _describable)
    {
        // Registers the description class if needed.
        Map propertyMethods = getDescribablePropertiesMap();
        Method methods[] = (Method[])propertyMethods.get(_name);
        // An unknown name, a missing getter or an object without an id all yield null.
        if (methods==null) return null;
        
        Method getter = methods[0];
        if (getter==null || _describable.getId()==null) return null;
        // Only the description for the default locale from LocalizedStringPreferences counts; the
        // first one matching both id and locale wins.
        String localeId = LocalizedStringPreferences.getDefaultLocale().toString();
        
        for (Enumeration e = _describable.getDescriptions();e.hasMoreElements();)
        {
            DDescription description = (DDescription) e.nextElement();
     
            if (_describable.getId().equals(description.getId()) &&
                localeId.equals(description.getLocaleId()))
            {
                try {
                    return (String)getter.invoke(description,(Object[])null);
                }
                catch (Exception ex)
                {
                    // A failing getter is raised as IllegalStateException, unlike
                    // getLocalizedString, which logs and continues.
                    throw new IllegalStateException("Cannot get localizable property "+_name+" of "+this);
                }
            }
        }
        // No description for the default locale yields null.
        return null;
    }
    
    /**
     * Returns the localized property as a <code>LocalizedString</code> over all locales.
     * The properties constants are defined in ILocalizedStringConstants.
     * 
     * @param _property name of the property as <code>String</code>
     * @return <code>LocalizedString</code> containing the localized property.
     */
    public LocalizedString getLocalizedString(String _property)
    {
        // Collects the text of every locale into one LocalizedString.
        return getLocalizedString(_property,getDescribable());
    }
    
    
    /** method used internally for get localized string */
    private LocalizedString getLocalizedString(String _property, DDescribableObject _describable)
    {
        LocalizedString ret = null;
 
        Map propertyMethods = getDescribablePropertiesMap();
        // An unregistered or unknown property falls through to an empty LocalizedString.
        if (propertyMethods!=null && propertyMethods.containsKey(_property))
        {
            Method[] methods = (Method[]) propertyMethods.get(_property);
            Method getter = methods[0];
            
            for (Enumeration e = _describable.getDescriptions();e.hasMoreElements();)
            {
                DDescription description = (DDescription) e.nextElement();
                // As in doSetLocalizedString, descriptions with a mismatched id are logged and
                // skipped, and so is every description when the object has no id.
                if (_describable.getId()==null || !_describable.getId().equals(description.getId()))
                {
                    BeehivePlugin.log("Invalid description detected! "+description);
                    continue; 
                }

                String localized = null;
                try { localized = (String)getter.invoke(description,(Object[])null); } catch (Exception ex) { BeehivePlugin.log(ex); }
                
                // Locales whose getter yields null are left out, and the LocalizedString is
                // created only once a first text is found.
                if (localized!=null)
                {
                    if (ret==null) ret = new LocalizedString();
                    ret.setText(LocalizedStringPreferences.getLocaleByID(description.getLocaleId()),localized);
                }
            }
        }
        // Callers never receive null; with no texts they get an empty LocalizedString.
        return (ret!=null)?(ret):(new LocalizedString());
    }
    
    /** @see com.dralelor.studio.core.common.BeehiveElement#createUnifiedName() */
    public String createUnifiedName()
    {
        // The unified name is the describable id itself.
        return getDescribableID();
    }
    
    /* ---------------------------------------------------------------- */
    /* --- Describable handlings                                    --- */
    /* ---------------------------------------------------------------- */
    
    /** sync method; flush changes of working copy to original element */
    public void commit()
        throws CoreException
    {
        try
        {
            // Start and finish bracket the change; the finally block ends it even when saving
            // throws.
            startBeehiveElementChange();
            
            BeehiveDescribableBaseElement baseElement = getDescribableBaseElement();
            // Without a base element, or inside a working copy, only the event fires and nothing
            // is saved; otherwise the event fires and the base element is saved.
            if (baseElement==null || baseElement.isWorkingCopy())
            {
                // update element
                fireElementChangeEvent("property");
            }
            else
            {
                // fire event for base element
                fireElementChangeEvent("property");
                // save describable base element
                baseElement.save();
            }
        }
        finally
        {
            finishBeehiveElementChange();
        }
    }
    
    /* ---------------------------------------------------------------- */
    /* --- validation and fix methods                               --- */
    /* ---------------------------------------------------------------- */
    
    /** method for checking and fixing describable ids */
    public static boolean validateAndCorrectID(DDescribableObject _describable)
    {
        // Only a null id is replaced; an existing id is left unchanged and false is returned.
        if (_describable.getId()==null)
        {
            // The generated id combines the current time in milliseconds with the object's
            // identity hash, so two objects repaired in the same millisecond still differ unless
            // their hashes collide.
            String id = "ID_"+System.currentTimeMillis()+"_"+System.identityHashCode(_describable); //$NON-NLS-1$ //$NON-NLS-2$
            _describable.setId(id);
            BeehivePlugin.log("Invalid id detected in describable object "+_describable+". Id has been set to "+_describable.getId());
            return true;
        }
        return false;
    }

}
