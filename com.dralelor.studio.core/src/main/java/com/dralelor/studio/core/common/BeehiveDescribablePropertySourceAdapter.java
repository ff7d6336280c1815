/*
 * Exposes a describable element's properties to the property sheet. Localizable properties are
 * read and written as localized strings on the element, and a successful set is followed by a
 * commit. The id and base path appear only as read-only debugging values. Any other id falls
 * through to the superclass. Descriptors are built from the element's localizable property set and
 * labelled through a static name map.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.propertydescriptor.LocalizedPropertyDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This is a BeehiveElement property source adapter for models that is displayed in a
 * describable property page.
 */
public class BeehiveDescribablePropertySourceAdapter 
        extends BeehivePropertySourceAdapter 
        implements ILocalizedStringConstants
{

    /**
     * Ids of the two debugging descriptors, answered by doGetPropertyValue.
     */
    public static final String PROP_ID_ID = "id"; //$NON-NLS-1$
    public static final String PROP_ID_BASEPATH = "basePath"; //$NON-NLS-1$
    

    /**
     * This map maps properties to property names
     */
    public static Map defaultPropertyNames = new HashMap();
    
    /**
     * Labels for the four known property keys, loaded from the message bundle when the class
     * initializes; any other key is shown by its raw name.
     */
    static
	{
	    defaultPropertyNames.put("DisplayName", Messages.getMessageHandler().getString("BeehiveDescribablePropertySourceAdapter.displayName")); //$NON-NLS-1$ //$NON-NLS-2$
	    defaultPropertyNames.put("Group", Messages.getMessageHandler().getString("BeehiveDescribablePropertySourceAdapter.group")); //$NON-NLS-1$ //$NON-NLS-2$
	    defaultPropertyNames.put("Description", Messages.getMessageHandler().getString("BeehiveDescribablePropertySourceAdapter.description")); //$NON-NLS-1$ //$NON-NLS-2$
	    defaultPropertyNames.put("CustomName", Messages.getMessageHandler().getString("BeehiveDescribablePropertySourceAdapter.customLabel")); //$NON-NLS-1$ //$NON-NLS-2$
	}

    public BeehiveDescribablePropertySourceAdapter(BeehiveElement element)
    {
        super(element);
    }

    @Override
    public Object doGetPropertyValue(Object id) throws CoreException
    {
        // The localizable check comes first, so an id in the localizable set is served as a
        // localized string even if it also equals one of the constants below.
        if (getDescribableElement().getLocalizableProperties().contains(id))
        {
            return getDescribableElement().getLocalizedString(id.toString());
        }
        if (id.equals(PROP_ID_ID))
        {
            return getDescribableElement().getDescribable().getId();
        }
        if (id.equals(PROP_ID_BASEPATH))
        {
            return getDescribableElement().getDescribableBaseElement().getBaseFileName();
        }

        return super.doGetPropertyValue(id);
    }

    @Override
    protected List<PropertyDescriptor> getPropertyDescriptorList()
    {
        List<PropertyDescriptor> result = new ArrayList<PropertyDescriptor>();
        for (String property : (Set<String>) getDescribableElement().getLocalizableProperties())
        {
        // don't add in display name
            if (property.equals("DisplayName")){ //$NON-NLS-1$
            	continue;
            }
            boolean isMultiLineProperty = false;
            // Only Description gets a multi-line editor; every descriptor shares the same category
            // label.
            if ("Description".equals(property)) //$NON-NLS-1$
            {
                isMultiLineProperty = true;
            }
            result.add(new LocalizedPropertyDescriptor(property,
                                                    getPropertyDisplayName(property),
                                                    Messages.getMessageHandler().getString("BeehiveDescribablePropertySourceAdapter.groupProperties"), null, null, false, isMultiLineProperty, null)); //$NON-NLS-1$
        }
        return result;
    }
    
    @Override
    protected List getDebuggingPropertyDescriptors()
    {
        // The superclass list is copied before appending, so it is left unchanged.
        List descriptors = new ArrayList(super.getDebuggingPropertyDescriptors());
        descriptors.add(new PropertyDescriptor(PROP_ID_ID, "ID")); //$NON-NLS-1$
        descriptors.add(new PropertyDescriptor(PROP_ID_BASEPATH, "Base Path")); //$NON-NLS-1$

        return descriptors;
    }

	@Override
	public void doSetPropertyValue(Object propertyID, Object value) throws Exception {
		if (getDescribableElement().getLocalizableProperties().contains(propertyID)) {
			LocalizedString newString;
			// Other values are wrapped via String.valueOf, e.g. the Integer 5 becomes
			// LocalizedString "5" and null becomes "null".
			if (value instanceof LocalizedString) {
				newString = (LocalizedString) value;
			} else {
				newString = new LocalizedString(String.valueOf(value));
			}
			
			// The commit runs only when setLocalizedString returns true; a false result writes
			// nothing.
			if (getDescribableElement().setLocalizedString(newString, (String) propertyID)) {
				getDescribableElement().commit();
			}
		} else {
			super.doSetPropertyValue(propertyID, value);
		}
	}

	
    public BeehiveDescribableElement getDescribableElement()
    {
        // The cast requires the wrapped element to be a BeehiveDescribableElement; any other
        // element throws ClassCastException.
        return (BeehiveDescribableElement) getElement();
    }

    public String getPropertyDisplayName(String property)
    {
        // Unknown keys fall back to the key itself, e.g. "Keywords" is labelled "Keywords".
        if(defaultPropertyNames.containsKey(property)){
            return (String)defaultPropertyNames.get(property);
        }
        return property;
    }
    
}
