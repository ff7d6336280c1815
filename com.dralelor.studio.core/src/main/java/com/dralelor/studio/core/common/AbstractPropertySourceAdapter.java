package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.view.propertydescriptor.IReadonlySwitchable;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * abstract { org.eclipse.ui.views.properties.IPropertySource } adapter class
 * 
 */
public abstract class AbstractPropertySourceAdapter implements IPropertySource
{
    /**
     * the input object
     */
    private Object input = null;

    /**
     * empty descriptor array
     */
    private static IPropertyDescriptor[] EMPTY_DESCRIPTORS = new IPropertyDescriptor[0];

    /**
     * category for debugging properties.
     */
    public static final String CATEGORY_DEBUG = "** Internal Debugging Properties **";

    /**
     * simple expert filter
     */
    public static final String[] EXPERT_FILTER = { "org.eclipse.ui.views.properties.expert" };

    /**
     * instance constructor.
     */
    public AbstractPropertySourceAdapter()
    {
        super();
    }

    /**
     * instance constructor.
     * 
     * @param input the object for this property source
     */
    public AbstractPropertySourceAdapter(Object input)
    {
        this();
        setInput(input);
    }

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
     */
    public Object getEditableValue()
    {
        return input;
    }

    /**
     * return a list of property descriptors.
     * 
     * @return the property descriptors
     */
    protected abstract List getPropertyDescriptorList();

    /**
     * return a list of debugging property descriptors.
     * 
     * @return the debugging property descriptors or null
     */
    protected List getDebuggingPropertyDescriptors()
    {
        return null;
    }

    /**
     * 
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
     */
    public IPropertyDescriptor[] getPropertyDescriptors()
    {
        // Any Throwable from the subclass or the debug merge is logged and the empty array is
        // returned, so callers never get null or an exception from here.
        try
        {
            List descriptors = getPropertyDescriptorList();

            // Debugging descriptors are added only while the plugin debug flag is on. Each must be
            // a PropertyDescriptor, because a failed cast below drops every descriptor and yields
            // the empty array.
            if (BeehivePlugin.DEBUG_ADDITIONAL_PROPERTY_DESCRIPTORS)
            {
                List debugDescriptors = getDebuggingPropertyDescriptors();
                if (debugDescriptors != null)
                {
                    for (Iterator it = debugDescriptors.iterator(); it.hasNext();)
                    {
                        PropertyDescriptor debugDescriptor = (PropertyDescriptor)it.next();
                        debugDescriptor.setCategory(CATEGORY_DEBUG);
                        debugDescriptor.setFilterFlags(EXPERT_FILTER);
                    }

                    // A null list from the subclass still shows the debug descriptors. Otherwise
                    // addAll changes the subclass's own list in place, so that list must be
                    // modifiable.
                    if (descriptors == null)
                    {
                        descriptors = new ArrayList(debugDescriptors);
                    }
                    else
                    {
                        descriptors.addAll(debugDescriptors);
                    }
                }
            }

            if (descriptors != null)
            {
                // Reached with null only when the subclass returned null and no debug descriptors
                // were added; that case falls through to EMPTY_DESCRIPTORS.
                return (IPropertyDescriptor[])descriptors.toArray(new IPropertyDescriptor[0]);
            }
        }
        catch (Throwable e)
        {
            BeehivePlugin.log(e);
        }
        return EMPTY_DESCRIPTORS;
    }

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
     */
    public Object getPropertyValue(Object id)
    {
        try
        {
            // A failure while reading is logged and reported as null, which callers cannot tell
            // apart from "no value".
            return doGetPropertyValue(id);
        }
        catch (Throwable e)
        {
            BeehivePlugin.log(e);
            return null;
        }
    }

    /**
     * Returns a property value. Returns <code>null</code> to indicate, that there is no specific
     * no value returned for the given <code>id</code>.
     * 
     * @param id the property <code>id</code>
     * @return the property value or <code>null</code>
     * @throws CoreException if the property value could not be evaluated for some reason
     */
    protected Object doGetPropertyValue(Object id) throws CoreException
    {
        return null;
    }

    /**
     * Returns a bean property via reflection.
     * 
     * @param id id of property value
     * @return the bean property
     * @throws Exception for any problem
     */
    protected Object getBeanProperty(String id) throws Exception
    {
        // A null id yields null. Names match ignoring case, so "name" finds the bean property
        // "Name", and the first matching property wins.
        if (id != null)
        {
            BeanInfo bi = Introspector.getBeanInfo(getInput().getClass());
            java.beans.PropertyDescriptor[] bpds = bi.getPropertyDescriptors();
            for (int i = 0; i < bpds.length; i++)
            {
                if (bpds[i].getName().equalsIgnoreCase(id))
                {
                    Method getter = bpds[i].getReadMethod();
                    return getter.invoke(getInput(), null);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(Object)
     */
    public boolean isPropertySet(Object id)
    {
        // Without a default the property always counts as set. With a default, a null value or one
        // equal to the default counts as unset.
        Object defaultValue = getDefaultPropertyValue(id);

        // we can return whether or not the property is
        // set by testing to see if there is a default value.
        // if there is a default value, then the property value
        // must be different.
        if (defaultValue != null)
        {
            if (getPropertyValue(id) == null || defaultValue.equals(getPropertyValue(id)))
            {
                return false;
            }
        }
        else
        {
            return true;
        }

        return true;
    }

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(Object)
     */
    public void resetPropertyValue(Object id)
    {
        // Goes through setPropertyValue, so the reentrancy guard, the listeners and the error
        // handling apply to a reset as well.
        Object defaultValue = getDefaultPropertyValue(id);

        // if the default value is null, the operation is unsupported.
        if (defaultValue != null)
        {
            setPropertyValue(id, defaultValue);
        }
    }

    /**
     * Flag to disable reentrant setting.
     */
    private boolean isSetting = false;

    /**
     * static counter of property source settings
     */
    private static int propertySettings = 0;

    /**
     * all the listener to the set process.
     */
    private ListenerList propertySetListeners = null;

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(Object, Object)
     */
    public void setPropertyValue(Object id, Object value)
    {
        // disallow reentrant setting!
        if (isSetting)
        {
            // A nested set on this instance, made from a listener or from doSetPropertyValue, is
            // dropped silently.
            return;
        }

        try
        {
            // isSetting guards only this instance. The static counter tracks sets in progress
            // across all adapters and is read by the static isSetting().
            isSetting = true;
            propertySettings++;

            if (propertySetListeners != null)
            {
                Object[] listeners = propertySetListeners.getListeners();
                for (int i = 0; i < listeners.length; i++)
                {
                    // The first listener that returns false vetoes the change. The value is not
                    // set and the later listeners are not asked, but the finally block still
                    // resets the flag and the counter.
                    if (!((IPropertySourceSetListener)listeners[i]).propertyToSet(getInput(), id, value))
                    {
                        return;
                    }
                }
            }

            if (BeehivePlugin.DEBUG_PROPERTY_DESCRIPTOR_SET)
            {
                BeehivePlugin.trace("setPropertyValue: '" + id + "': " + value + " ---- " + getInput());
            }
            // The post-set listeners run only if this call returned normally. An exception skips
            // them.
            doSetPropertyValue(id, value);

            if (propertySetListeners != null)
            {
                Object[] listeners = propertySetListeners.getListeners();
                for (int i = 0; i < listeners.length; i++)
                {
                    ((IPropertySourceSetListener)listeners[i]).propertySet(getInput(), id, value);
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions from listeners and from doSetPropertyValue both end up here.
            handleException(id.toString(), value, e);
        }
        finally
        {
            // Runs on the veto return too, which keeps the static counter balanced.
            isSetting = false;
            propertySettings--;
        }
    }

    public void addPropertySourceSetListener(IPropertySourceSetListener listener)
    {
        // The listener list is created only when the first listener is added.
        if (propertySetListeners == null)
        {
            propertySetListeners = new ListenerList();
        }
        propertySetListeners.add(listener);
    }

    public void removePropertySourceSetListener(IPropertySourceSetListener listener)
    {
        if (propertySetListeners != null)
        {
            propertySetListeners.remove(listener);
        }
    }

    /**
     * Sets a property.
     * 
     * @param id the id of the property
     * @param value the value of the property
     * @throws Exception if the property could not be set
     */
    protected void doSetPropertyValue(Object id, Object value) throws Exception
    {
        // nothing to do
    }

    /**
     * Returns the default value for the property specified by <code>id</code>. Returns
     * <code>null</code> to indicate, that there is no default value available.
     * 
     * @param id the property <code>id</code>
     * @return the default value or <code>null</code>
     */
    public Object getDefaultPropertyValue(Object id)
    {
        return null;
    }

    /**
     * @return Returns the object.
     */
    public Object getInput()
    {
        return input;
    }

    /**
     * sets the object for this property source.
     * 
     * @param object The object to set.
     */
    public void setInput(Object object)
    {
        input = object;
    }

    /**
     * Ensure the value to be text editable by making a non null string.
     * 
     * @param value the value to work with
     * @return return a non null string
     */
    protected String ensureNonNullString(Object value)
    {
        // For example, 42 becomes "42" and null becomes "".
        return (value != null) ? String.valueOf(value) : "";
    }

    /**
     * implemented generic exception handler.
     * 
     * @param id the id of the property that could not be set
     * @param value the value to set
     * @param exception the exception occured
     */
    protected void handleException(String id, Object value, Exception exception)
    {
        // get display name and message
        String displayName = id;
        String message = null;
        // The raw id is the fallback display name. Only a descriptor whose id equals this string
        // form matches, and the last match wins.
        IPropertyDescriptor[] descriptors = getPropertyDescriptors();

        for (int i = 0; i < descriptors.length; i++)
        {
            if (descriptors[i].getId().equals(id))
            {
                displayName = descriptors[i].getDisplayName();
            }
        }

        message = Messages.getMessageHandler().format("AbstractPropertySourceAdapter.cannotSetProperty.message",
                new Object[] { displayName, value });

        ExceptionHandler.handle(
                exception,
                Messages.getMessageHandler().getString("AbstractPropertySourceAdapter.cannotSetProperty.title"),
                message);
    }

    // ======================================================================
    // helper methods
    // ======================================================================

    /**
     * returns the property descriptor with the given id.
     * 
     * @param id the property id
     * @return the property descriptor
     */
    protected IPropertyDescriptor getPropertyDescriptorByID(Object id)
    {
        if (id != null)
        {
            IPropertyDescriptor[] descriptors = getPropertyDescriptors();

            for (int i = 0; i < descriptors.length; i++)
            {
                // The first descriptor with an equal id wins.
                if (id.equals(descriptors[i].getId()))
                {
                    return descriptors[i];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * returns the property descriptors with the given ids.
     * 
     * @param ids array of ids
     * @return array of property descriptors
     */
    public IPropertyDescriptor[] getPropertyDescriptorsByIDs(Object[] ids)
    {
        // Ids without a descriptor are left out, so the result can be shorter than ids.
        List resultList = new ArrayList(ids.length);
        IPropertyDescriptor descr;

        for (int i = 0; i < ids.length; i++)
        {
            descr = getPropertyDescriptorByID(ids[i]);
            if (descr != null)
            {
                resultList.add(descr);
            }
        }
        return (IPropertyDescriptor[])resultList.toArray(new IPropertyDescriptor[0]);
    }

    /**
     * sets the property descriptors in read only mode.
     * 
     * @param the property descriptors
     * @return the property descriptors
     */
    public static IPropertyDescriptor[] setPropertyDescriptorsInReadOnlyMode(IPropertyDescriptor[] descriptors)
    {
        // The array is changed in place and returned. Descriptors that are not IReadonlySwitchable
        // stay unchanged.
        for (int i = 0; i < descriptors.length; i++)
        {
            if (descriptors[i] instanceof IReadonlySwitchable)
            {
                ((IReadonlySwitchable)descriptors[i]).setReadOnly(true);
            }
        }
        return descriptors;
    }

    /**
     * sets the property descriptors in read only mode.
     * 
     * @param the List with IPropertyDescriptors
     */
    public static void setPropertyDescriptorsInReadOnlyMode(List descriptors)
    {
        for (Iterator it = descriptors.iterator(); it.hasNext();)
        {
            Object next = it.next();
            if (next instanceof IReadonlySwitchable)
            {
                ((IReadonlySwitchable)next).setReadOnly(true);
            }
        }
    }

    /**
     * returns whether a PropertySource is currently setting a property.
     * @return true if currently setting else false
     */
    public static boolean isSetting()
    {
        // True while any adapter instance is inside setPropertyValue.
        if (propertySettings != 0)
        {
            return true;
        }
        return false;
    }

}
