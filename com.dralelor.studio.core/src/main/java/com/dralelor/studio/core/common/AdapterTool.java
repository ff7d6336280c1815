package com.dralelor.studio.core.common;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Utility class for dealing with the generic eclipse arcitecture of adapters.
 * 
 * 
 */
public class AdapterTool
{

    /**
     * Constructor
     */
    private AdapterTool()
    {
        super();
    }

    /**
     * returns the IPropertySource adaptor for a given object
     * 
     * @param object the object
     * @return the IPropertySource or null
     */
    public static IPropertySource getPropertySourceAdapter(Object object)
    {
        // null and objects that are not IAdaptable give null.
        return (object instanceof IAdaptable) ? getPropertySourceAdapter((IAdaptable)object) : null;
    }

    /**
     * returns the IPropertySource adaptor for a given object
     * 
     * @param adaptable the adaptable
     * @return the IPropertySource or null
     */
    public static IPropertySource getPropertySourceAdapter(IAdaptable adaptable)
    {
        return adaptable.getAdapter(IPropertySource.class);
    }

    /**
     * returns the IPropertySourceExtension adaptor for a given object if it is a PropertySource and
     * an extension as well.
     * 
     * @param object the object
     * @return the IPropertySource or null
     */
    public static IPropertySourceExtension getPropertySourceExtensionAdapter(Object object)
    {
        return (object instanceof IAdaptable) ? getPropertySourceExtensionAdapter((IAdaptable)object) : null;
    }

    /**
     * returns the IPropertySourceExtension adaptor for a given object if it is a PropertySource as
     * well.
     * 
     * @param adaptable the adaptable
     * @return the IPropertySource or null
     */
    public static IPropertySourceExtension getPropertySourceExtensionAdapter(IAdaptable adaptable)
    {
        IPropertySource propertySource = adaptable.getAdapter(IPropertySource.class);
        // The property source must also implement IPropertySourceExtension. A plain
        // IPropertySource gives null.
        return (propertySource instanceof IPropertySourceExtension) ? (IPropertySourceExtension)propertySource : null;
    }

    /**
     * returns the IWorkbenchAdapter adaptor for a given object
     * 
     * @param object the object
     * @return the IWorkbenchAdapter or null
     */
    public static IWorkbenchAdapter getWorkbenchAdapter(Object object)
    {
        // An object that is itself a workbench adapter is used directly, without being adapted.
        if (object instanceof IWorkbenchAdapter)
            return (IWorkbenchAdapter)object;
        if (object instanceof IAdaptable)
            return getWorkbenchAdapter((IAdaptable)object);

        return null;
    }

    /**
     * returns the IWorkbenchAdapter adaptor for a given object
     * 
     * @param adaptable the adaptable
     * @return the IWorkbenchAdapter
     */
    public static IWorkbenchAdapter getWorkbenchAdapter(IAdaptable adaptable)
    {
        return adaptable.getAdapter(IWorkbenchAdapter.class);
    }

    /**
     * returns the BeehiveElement adaptor for a given object
     * 
     * @param object the object
     * @return the BeehiveElement or null
     */
    public static BeehiveElement getAdaptedBeehiveElement(Object object)
    {
        return (object instanceof IAdaptable) ? getAdaptedBeehiveElement((IAdaptable)object) : null;
    }

    /**
     * returns the BeehiveElement adaptor for a given object
     * 
     * @param adaptable the adaptable
     * @return the BeehiveElement or null
     */
    public static BeehiveElement getAdaptedBeehiveElement(IAdaptable adaptable)
    {
        return adaptable.getAdapter(BeehiveElement.class);
    }

    /**
     * follows the chain of adaptable abjects and returns the adapted IResource
     * 
     * @param object the object
     * @return the IResource adaptable or null
     */
    public static IResource getResource(Object object)
    {
        return (object instanceof IAdaptable) ? getResource((IAdaptable)object) : null;
    }

    /**
     * follows the chain of adaptable abjects and returns the adapted IResource
     * 
     * @param adaptable an adaptable to follow for
     * @return the IResource adaptable or null
     */
    public static IResource getResource(IAdaptable adaptable)
    {
        return adaptable.getAdapter(IResource.class);
    }

    /**
     * returns the label of the object. The object will be adapted to the IWorkbenchAdapter for
     * resolving the label.
     * 
     * @param object the object to adapt
     * @return its label, means an empty string in worst case. never null.
     */
    public static String getLabel(Object object)
    {
        if (object != null)
        {
            String label = null;
            IWorkbenchAdapter wAdapter = getWorkbenchAdapter(object);

            // Without a workbench adapter, toString() is the label. A null label from the adapter
            // becomes "".
            label = (wAdapter != null) ? wAdapter.getLabel(object) : object.toString();

            return (label != null) ? label : "";
        }

        return "";
    }

    /**
     * returns the image descriptor of the object. The object will be adapted to the
     * IWorkbenchAdapter for resolving the image descriptor.
     * 
     * @param object the object to adapt
     * @return its image descriptor, means null if object was null. Otherwise it will return the
     *         object from the adapter.
     */
    public static ImageDescriptor getImage(Object object)
    {
        if (object != null)
        {
            IWorkbenchAdapter wAdapter = getWorkbenchAdapter(object);
            // null when no workbench adapter is found.
            return (wAdapter != null) ? wAdapter.getImageDescriptor(object) : null;
        }
        return null;
    }

    /**
     * Returns the description of the object. If the object is {@link IDescription} then the user
     * description is obtained. If the object is {@link IWorkbenchAdapterExtension} then the
     * description is obtained via workbench.
     * <p>
     * If the description is still null (not found) and the object is adaptable to a
     * {@link BeehiveElement} then an additional attempt is made to obtain the description for the
     * adapted element to the same manner as above.
     * </p>
     * <p>
     * Always returns a non-null result, empty string if a description is not found.
     * </p>
     * 
     * @param object the object to adapt
     * @return its description, empty string is description could not be found.
     */
    public static String getDescription(Object object)
    {
        // Try finding context-specific extended description first, then
        // default to basic description.
        String description = null;
        // Lookup order: the user description from IDescription, then the workbench adapter
        // extension, then the adapted BeehiveElement.
        if (object instanceof IDescription)
        {
            description = ((IDescription)object).getUserDescription();
        }
        if (description == null)
        {
            // A null or non-adaptable object yields no adapter here, and the instanceof test then
            // fails.
            IWorkbenchAdapter wAdapter = getWorkbenchAdapter(object);
            if (wAdapter instanceof IWorkbenchAdapterExtension)
            {
                description = ((IWorkbenchAdapterExtension)wAdapter).getDescription(object);
            }
        }

        if (description == null)
        {
            // TODO: is this expected behavior and what about deeper adaptable chains?
            BeehiveElement element = getAdaptedBeehiveElement(object);
            // The identity check stops the recursion when an element adapts to itself. A null
            // element recurses once with null, which returns "" because null == null there.
            if (object != element)
            {
                description = getDescription(element);
            }
        }

        // Never null.
        return description != null ? description : "";
    }

    /**
     * Returns the {@link IMetaData} adapter for the specified parameter.
     * 
     * @param object to try and adapt
     * @return the adapter if the conversion, null if not.
     */
    public static IMetaData getMetaData(Object object)
    {
        return (object instanceof IAdaptable) ? getMetaData((IAdaptable)object) : null;
    }

    /**
     * Returns the {@link IMetaData} adapter for the specified parameter.
     * 
     * @param adaptable to try and adapt
     * @return the adapter if the conversion, null if not.
     */
    public static IMetaData getMetaData(IAdaptable adaptable)
    {
        return adaptable.getAdapter(IMetaData.class);
    }
}
