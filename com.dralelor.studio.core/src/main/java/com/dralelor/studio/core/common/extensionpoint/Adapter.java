package com.dralelor.studio.core.common.extensionpoint;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementAdapterExtender;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The Adapter extenssion for the beehiveElement element extension point.
 */
public class Adapter extends BElementRefElement
{
    /**
     * The tag name of the adapter element for the plug-in.xml file.
     */
    public static final String TAG = "elementAdapter";
    
    /**
     * The type attribute for the adapter element.
     */
    public static final String ATT_TYPE = "type";

    /**
     * The extender attribute for the adapter element.
     */
    public static final String ATT_EXTENDER = "extender";
    
    /**
     * The loaded type.
     */
    private volatile Class type;
    
    /**
     * True if the implementation of this adapter is a static
     * constant object.
     */
    private boolean isStatic;
    
    /**
     * A single instance of object which should be always
     * returned. Initialised lazy 
     */
    private Object staticAdapter = null;

    /**
     * The IBeehiveElementAdapterExtender for this adapter
     */
    private IBeehiveElementAdapterExtender extender = null;

    private Constructor constructor = null;

    
    /**
     * The transient attribute for the adapter element.
     */
    public static final String ATT_TRANSIENT = "transient";
        
    
    /**
     * Whether the adapter element is transient
     */
    private boolean isTransient = false;
    

    /**
     * Creates a new Adapter extension.
     * 
     * @param configElement The configuration element.
     * @param element The reference to the extended beehiveElement element.
     * @throws CoreException If there is an error
     */
    public Adapter( IConfigurationElement configElement, BElement element )
        throws CoreException
    {
        super( configElement, element );
        // The type attribute is mandatory. Without it, construction fails before the adapter is
        // registered.
        if ( getTypeName() == null )
        {
            throw newMissingAttributeException( ATT_TYPE );
        }
        
        if ( configElement.getAttribute( ATT_TRANSIENT ) != null)
        {
            // Only the exact value "true" makes the adapter transient. Any other value counts as
            // false.
            isTransient = "true".equals( configElement.getAttribute( ATT_TRANSIENT) );
        }
        else
        {
            isTransient = false;
        }
        
        // The element receives this adapter before the constructor returns. addAdapter reads only
        // config attributes, which are already available.
        getBElement().addAdapter( this );
    }

    /**
     * True if this adapter returns non-dynamic (static) content.
     * 
     * @return If the implementation has no constructor taking a BeehiveElement.
     */
    public boolean isStatic()
    {
        // The value is meaningful only after getType has run. Before that it is always false.
        return isStatic;
    }

    /**
     * Returns the type as defined by the type attribute.
     * 
     * @throws ClassNotFoundException If the type could not be loaded.
     * @return The type.
     */
    public Class getType()
        throws ClassNotFoundException, CoreException
    {
        if(type == null) {
            synchronized(this) {
                if(type == null) {
                    // The class is loaded once. The second null check inside the lock keeps
                    // concurrent first callers from loading it twice.
                    Class loaded = getDeclaringBundle().loadClass( getTypeName() );
                    // The element class must implement or extend the declared adapter type.
                    if(!loaded.isAssignableFrom( getElementClass() ))
                    {
                        throw new BeehiveCoreException("Invalid adapter: " + getElementClassName() + " must be compatible with " + getTypeName());
                    }
                    
                    try {
                        // A public constructor taking a BeehiveElement makes the adapter
                        // per-element. Without one, a single shared instance is used.
                        getElementClass().getConstructor(new Class[] { BeehiveElement.class });
                        isStatic = false;
                    } catch(NoSuchMethodException e) {
                        isStatic = true;
                    }
                    type = loaded;
                }
            }
        }
        return type;
    }

    /**
     * Returns the type as string as defined in the the type attribute.
     * 
     * @return The type name.
     */
    public String getTypeName()
    {
        return getConfigElement().getAttribute( ATT_TYPE );
    }
    
    /**
     * Returns the extender for this adapter, if existing 
     * @return IBeehiveElementAdapterExtender The adapter extender
     * @throws CoreException If the extender could not be instantiated
     */
    public IBeehiveElementAdapterExtender getAdapterExtender() throws CoreException
    {
        if(extender == null && hasAdapterExtender())
        {
            extender = ( IBeehiveElementAdapterExtender ) getConfigElement().createExecutableExtension( ATT_EXTENDER);
        }
        return extender;
    }
    
    /**
     * Returns true if this adapter has an extender
     * @return boolean
     */
    public boolean hasAdapterExtender()
    {
        return getConfigElement().getAttribute( ATT_EXTENDER) != null;
    }

    /**
     * Returns the adapter for this type of adaptable element.
     * 
     * @param adaptable The adaptable element.
     * @return The adapter.
     * @throws CoreException If there is an error.
     */
    public Object getAdapter( BeehiveElement adaptable )
        throws CoreException
    {
        
        if(type == null)
        {
            try
            {
            
                if(getType() == null)
                {
                    throw newMissingAttributeException( ATT_TYPE );
                }
            }
            catch ( ClassNotFoundException ex )
            {
                throw new BeehiveCoreException( "Invalid adapter type: " + ex.getMessage(), ex );
            }
        
        }
        // A null adaptable also gets the shared instance, even for an adapter that is not static.
        if(isStatic() || adaptable == null) {
            // static elements don't have to adapt to an elements,
            // only the ones which are adapting for an element.
            // Those are not static.
            synchronized(this) {
                if(staticAdapter == null) {
                    staticAdapter = createElementClassInstance();
                }
            }
            return staticAdapter;
        }
        

        Object adapter = null;
        
        // The constructor is looked up once and reused for later calls.
        if(constructor == null)
        {
            try
            {
                constructor = getElementClass().getConstructor(new Class[] { BeehiveElement.class});
            }
            catch ( NoSuchMethodException e )
            {
                throw newInvalidAdapterException(e);
            }
            catch ( ClassNotFoundException e )
            {
                throw newInvalidAdapterException(e);
            }
        }
        
        try
        {
            
            // A non-static adapter creates a new instance on every call. The instance is then
            // registered on the adaptable under the adapter type.
            adapter = constructor.newInstance(new Object[] { adaptable });
            
            adaptable.setAdapterHandler(getType(), adapter);
        }
        catch ( IllegalArgumentException e )
        {
            throw newInvalidAdapterException(e);
        }
        catch ( InstantiationException e )
        {
            throw newInvalidAdapterException(e);
        }
        catch ( IllegalAccessException e )
        {
            throw newInvalidAdapterException(e);
        }
        catch ( InvocationTargetException e )
        {
            // The exception is unwrapped so the message shows what the adapter constructor itself
            // threw.
            throw newInvalidAdapterException(e.getCause()!=null?e.getCause():e);
        }
        catch ( ClassNotFoundException e )
        {
            throw newInvalidAdapterException(e);
        }
        
        return adapter;
    }

    protected BeehiveCoreException newInvalidAdapterException( Throwable t )
    {
        return new BeehiveCoreException(MessageFormat.format("Could not instanciate adapter {0}: {1}" , getElementClassName(), t.getMessage()), t);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return "Adapter: " + getElementClassName() + " adapts: " + getTypeName() + " is static: " + isStatic();
    }

	public boolean isTransient() {
		return isTransient;
	}
}
