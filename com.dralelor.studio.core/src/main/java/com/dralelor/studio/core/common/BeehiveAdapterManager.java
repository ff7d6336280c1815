package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.extensionpoint.Adapter;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.common.search.SearchResultPropertySourceAdapter;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.search.ui.ISearchResultViewEntry;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This class registers and brings together the various adapter manager implementations and
 * functionality into a single global adapter manager for the platform.
 * 
 */
public class BeehiveAdapterManager implements IAdapterFactory
{

    /**
     * private constructor.
     */
    private BeehiveAdapterManager()
    {
        super();
    }

    /** static instance of the adaptor */
    private static BeehiveAdapterManager instance = null;

    /**
     * registers the sigleton adaptor manager
     */
    public static void registerAdapterManager()
    {
        // Registered for change events and search result entries only. The platform asks this
        // factory only for the types listed in getAdapterList.
        Platform.getAdapterManager().registerAdapters(getInstance(), IBeehiveElementChangeEvent.class);
        Platform.getAdapterManager().registerAdapters(getInstance(), ISearchResultViewEntry.class);
    }

    /**
     * @return returns the instance of the adapter manager
     */
    public static BeehiveAdapterManager getInstance()
    {
        // Created on first use. Both registrations share this instance.
        return (instance == null) ? instance = new BeehiveAdapterManager() : instance;
    }

    /**
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
     */
    public Object getAdapter(Object adaptableObject, Class adapterType)
    {
        // in special cases adapt ui related elements that we don't reference
        // directly
        if (adaptableObject instanceof ISearchResultViewEntry && IPropertySource.class == adapterType)
        {
            // A new property source is created for each request.
            return new SearchResultPropertySourceAdapter(adaptableObject);
        }

        if (adaptableObject instanceof IBeehiveElementChangeEvent)
        {
            // change events use a shared workbench adapter, everything else is delegated to the element
            if (adapterType == IWorkbenchAdapter.class) { return ElementChangeEventWorkbenchAdapter.SINGLETON_ADAPTER; }
            // Every adapter type except the workbench adapter is answered by the event's element.
            return ((IBeehiveElementChangeEvent)adaptableObject).getBeehiveElement().getAdapter(adapterType);
        }

        return null;
    }

    /**
     * Returns the adapter registered for the given adaptable type and adapter type.
     * 
     * @param adaptableType the type to test for adaption
     * @param adapterType the type of object the client is trying to adapt.
     * @return the adapted object or null
     */
    public Object getAdapter(Class adaptableType, Class adapterType)
    {
        // special case the IPersistable since the creating factories do
        // not have to be called.
        if (adapterType == IPersistableElement.class || adapterType == IElementFactory.class) { return new BeehiveElementFactory(); }

        // The element description registered for the adaptable type. Types without one get no
        // adapter.
        BElement beehiveElement = ElementManager.getInstance().getElement(adaptableType);
        // if such a "beehiveElement" exists try to create the adapter.
        if (beehiveElement != null)
        {
            try
            {
                Adapter adapter = beehiveElement.getAdapter(adapterType.getName());

                // The adapter is looked up by the adapter type's fully qualified class name. No
                // registration means null.
                return (adapter == null) ? null : adapter.getAdapter(null);
            }
            catch (CoreException e)
            {
                // Both failure kinds are logged with the adapter and adaptable type names, and the
                // caller sees no adapter.
                BeehivePlugin.getLogger().log(
                        MessageFormat.format(
                                "Error while creating static adapter {0} for adaptable of type {1}: {2}",
                                new Object[] { adapterType.getName(), adaptableType.getName(), e.getMessage() }), e);
                return null;
            }
            catch (ClassNotFoundException e)
            {
                BeehivePlugin.getLogger().log(
                        MessageFormat.format(
                                "Error while creating static adapter {0} for adaptable of type {1}: {2}",
                                new Object[] { adapterType.getName(), adaptableType.getName(), e.getMessage() }), e);
                return null;
            }
        }

        return null;
    }

    /**
     * definition of statically supported adapters by all our elements!
     */
    public Class[] getAdapterList()
    {
        // Only these two adapter types are advertised to the platform.
        return new Class[] { IWorkbenchAdapter.class, IPropertySource.class };
    }
}
