package com.dralelor.studio.core.common.extensionpoint;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.CachedImageDescriptor;
import com.dralelor.studio.core.common.resource.IResourceHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Represents a 'beehiveElement' element extension point extension, the SFCC Eclipse
 * clients using the binding core will have to implement to identify the
 * different elements (property file, library, class, archetype,...) they
 * support. Extensions to the 'beehiveElement' extension point will be accessible through the
 * {@link ElementManager#getInstance()} instance to the clients.
 * <p>
 * The 'beehiveElement' element extension point will have the following form: 
 * <pre>
 *		&lt;extension-point id="beehiveElement" name="beehiveElement"/&gt;
 * </pre>
 *
 */
public class BElement extends ClassElement
{

    /**
     * The tag name of the beehiveElement element for the plug-in.xml file.
     */
    public static final String TAG = "beehiveElement";

    /**
     * The tag name of the beehiveElement element reference for the plug-in.xml file.
     */
    public static final String ATT_REF_BEEHIVE_ELEMENT = "beehiveElement";
    
    /**
     * The icon attribute for the beehiveElement element.
     */
    public static final String ATT_ICON = "icon";

    public static final String TAG_CHILD = "child";

    public static final String TAG_REFERENCE = "reference";

    public static final String ATT_COMPATIBLE = "compatible";

    public static final String ATT_RESOURCE_HANDLER = "resourceHandler";
    
    /**
     * The children
     */
    private Set children = new HashSet();

    /**
     * The parents
     */
    private BElement parent = null;

	/**
	 * Cached ancestors, built on the first getParentChain call and never rebuilt.
	 */
	private List parentChain = null;

    /**
     * The parent is resolved only once. Children added to other elements later are not seen.
     */
    private boolean resolveParent = true;

    /**
     * The image descriptor
     */
    private ImageDescriptor imageDescriptor;

    /**
     * An element referenced by this element
     */
    private Set references = new HashSet();

    /**
     * Elements referencing this element
     */
    private Set referenced = null;

    /**
     * The adapters, identified by the non-group handler interface name
     */
    private Map adapters = new HashMap();

    /**
     * The adapters, identified by the interface which has a group handler adapter
     * and has a group adapter.
     */
    private Map adapterExtensions = new HashMap();

    
    /**
     * Merging states, whether the adapters need to be merged
     */
    private boolean doAdapterMerge = true;
     
    /**
     * Extensions for element which this element is compatible with.
     */
    private Map extensions = new HashMap();

    /**
     * ElementChecks for the element type which the class implements
     */
    private List checkers = new ArrayList();

    /**
     * Merging state, whether the checkers of the super classes need to be merged
     */
    private boolean doCheckerMerge = true;

    /**
     * ElementChecks for all children element in order to be executed by the parent
     */
    private List childrenCheckers = null;

    /**
     * ElementChecks for the parent element in order to be executed by the child
     */
    private List parentCheckers = null;

    /**
     * This resource handler.
     */
    private IResourceHandler resourceHandler;

    /**
     * Type of registered direct adapters.
     */
    private Class[] directAdapterTypes;

    /**
     * Creates a new BeehiveElement element extension point extension.
     * 
     * @param configElement The configuration element.
     * @throws CoreException If there is an error.
     */
    public BElement( IConfigurationElement configElement)
        throws CoreException
    {
        super( configElement );

        createResourceHandler();

        // The icon is a path inside the declaring bundle.
        String aIcon = configElement.getAttribute( ATT_ICON);
        if ( aIcon != null )
        {
            try
            {
                // Any failure falls back to the missing-image descriptor, so getIcon never returns
                // null.
                imageDescriptor = new CachedImageDescriptor(ImageDescriptor.createFromURL( getDeclaringBundle().getEntry( aIcon )));
            }
            catch (Throwable t)
            {
                BeehivePlugin.getLogger().log("Error while reading icon " + aIcon + ": " + t.getMessage(), t);
                imageDescriptor = ImageDescriptor.getMissingImageDescriptor();
            }
        }
        else
        {
            imageDescriptor = ImageDescriptor.getMissingImageDescriptor();
        }
    }


    /**
     * Returns the image descriptor.
     */
    public ImageDescriptor getIcon()
    {
        return imageDescriptor;
    }
    /**
     * Returns the {@link Adapter}s for this {@link BElement}
     * as a map, where the adapter interface is the key and
     * the {@link Adapter} is the value.
     * @throws ClassNotFoundException If the class name could not be resolved
     * @return A map containing the adapters for this class. 
     */
    public Map getAdapters() throws ClassNotFoundException
    {
        synchronized(BElement.class)
        {
            if(doAdapterMerge)
            {
                mergeAdapters();
            }
        }
        
        return adapters;
    }
    /**
     * Returns the {@link Adapter} for a given type or <code>null</code> if 
     * this element is not adaptable to the given type.
     * @param adapterType the type
     * @return The adapter or null
     * @throws ClassNotFoundException If the class could not be resolved.
     */
    public Adapter getAdapter( String adapterType ) throws ClassNotFoundException
    {
        synchronized(BElement.class)
        {
            if(doAdapterMerge)
            {
                mergeAdapters();
            }
        }
        
        return ( Adapter ) adapters.get( adapterType );
    }

    /**
     * Merges all adapter registrations from all beehiveElement derived from this element.
     * After merging, all sub element have a merged set of adapters.
     * <p>
     * <b>Attention</b>: All extension points and classes must be loadable when this method is called.
     * @throws ClassNotFoundException 
     */
    private void mergeAdapters() throws ClassNotFoundException
    {
        // The flag is cleared before looping. A recursive getAdapters call on this element then
        // returns the partial map instead of recursing without end. A failed merge is not retried.
        doAdapterMerge = false;
        // loop over all elements
        for(Iterator i = ElementManager.getInstance().getElements().values().iterator(); i.hasNext();)
        {
            BElement element = (BElement) i.next();
            if(this == element) continue;
            // if the current element class is a sub class or interface of the other element
            // add all adapters
            if(element.getElementClass().isAssignableFrom(getElementClass()))
            {
                // getAdapters on the supertype merges its own supertypes first, so adapters pass
                // down through several levels.
                for(Iterator j = element.getAdapters().entrySet().iterator(); j.hasNext();) {
                    Map.Entry entry = (Map.Entry) j.next();
                    // add adapter only if not already contained
                    if(!adapters.containsKey( entry.getKey() )) {
                        adapters.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Returns the {@link Adapter} extension for a given type or <code>null</code> if 
     * this element is not adaptable to the given type, or the adapter type has no extensions.
     * <p>
     * Returns a list of adapters, because multiple plugins might provide adapter extensions.
     * 
     * @param adapterType the type
     * @return The adapters or null
     */
    public List getAdapterExtension( String adapterType )
    {
        // Returns null when no adapter with an extender was registered for the type.
        return (List) adapterExtensions.get( adapterType );
    }
    

    /**
     * Returns the super types of all adapters, for which no extension exists.
     * @throws ClassNotFoundException 
     * @throws CoreException 
     */
    public Class[] getDirectAdapterTypes() throws ClassNotFoundException, CoreException
    {
        // The result is computed once, from the merged adapters, including inherited ones.
        if(directAdapterTypes == null)
        {
            final List types = new ArrayList();
            for(Iterator i = getAdapters().values().iterator(); i.hasNext();)
            {
                Class type = ((Adapter)i.next()).getType();
                // Types are kept distinct, in first-seen order.
                if(!types.contains(type))
                {
                    types.add(type);
                }
            }
            directAdapterTypes = (Class[]) types.toArray(new Class[types.size()]);
        }
        return directAdapterTypes;
    }
    
    /**
     * Adds an adapter for a given type to the list of defined adapters for this
     * element.
     * 
     * @param adapter The adapter.
     */
    void addAdapter( Adapter adapter )
    {
        // Adapters with an extender are collected in lists, several per type. Others are keyed by
        // type name, and a later registration replaces an earlier one for the same type.
        if ( adapter.hasAdapterExtender() )
        {
            if ( !adapterExtensions.containsKey( adapter.getTypeName() ) )
            {
                adapterExtensions.put( adapter.getTypeName(), new ArrayList() );
            }
            
            ((List) adapterExtensions.get( adapter.getTypeName() )).add( adapter );
        }
        else
        {
            adapters.put( adapter.getTypeName(), adapter );
        }
    }

    /**
     * Returns the checkers, registered for this element and for the elements of its super classes.
     *
     * @return The checkers.
     */
    public synchronized List getCheckers()
    {
        // The checkers of the super classes are merged in once, on the first call, as the adapters are.
        if(doCheckerMerge)
        {
            doCheckerMerge = false;
            for(Iterator i = ElementManager.getInstance().getElements().values().iterator(); i.hasNext();)
            {
                BElement element = (BElement) i.next();
                try
                {
                    if(this != element && element.getElementClass().isAssignableFrom(getElementClass()))
                    {
                        for(Iterator j = element.getCheckers().iterator(); j.hasNext();)
                        {
                            Object checker = j.next();
                            if(!checkers.contains(checker)) checkers.add(checker);
                        }
                    }
                }
                catch (ClassNotFoundException e)
                {
                    BeehivePlugin.getLogger().log("Error while merging the checkers of " + element + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        return checkers;
    }

    /**
     * Returns the checkers for all child elements which
     * are executed by this element as the parent.
     * @return The checkers
     */
    public List getChildrenCheckers()
    {
        // The list is built once. Checkers or children added afterwards are not included.
        if(childrenCheckers == null)
        {
            childrenCheckers = new ArrayList();
            for(Iterator i = getChildren().iterator(); i.hasNext();)
            {
                BElement child = (BElement) i.next();
                for(Iterator j = child.getCheckers().iterator(); j.hasNext();)
                {
                    ElementCheck ch = (ElementCheck) j.next();
                    // Only child checkers that declare they can depend on this element's class
                    // name are collected.
                    if(ch.canDependOnParent(getElementClassName())) {
                        childrenCheckers.add(ch);
                    }
                }
            }
        }
        return childrenCheckers;
    }


    /**
     * Returns the checkers from the parent, which are executed for this element
     * @return The checkers
     */
    public List getParentCheckers()
    {
        if(parentCheckers == null)
        {
            parentCheckers = new ArrayList();
            // All ancestors are walked, not just the direct parent. The local variable shadows the
            // field.
            BElement parent = getParent();
            while(parent != null)
            {
                for(Iterator j = parent.getCheckers().iterator(); j.hasNext();)
                {
                    ElementCheck ch = (ElementCheck) j.next();
                    if(ch.canDependOnChild(getElementClassName())) {
                        parentCheckers.add(ch);
                    }
                }
                parent = parent.getParent();
            }
        }
        return parentCheckers;
    }

    /**
     * Adds a checkers to the list of defined checkers for this element.
     * @param checker The checkers.
     */
    void addChecker( ElementCheck checker )
    {
        checkers.add( checker );
    }

    /**
     * Returns the children for this element.
     *
     * @return The children.
     */
    public Set<BElement> getChildren()
    {
        return children;
    }

     /**
     * Adds a child for this element.
     * @param child The child.
     */
    void addChild( BElement child )
    {
        children.add( child );
    }

    /**
     * Returns the parent for this element.
     * <p>
     * Performance warning: On the first call the parent is resolved. For each resolve all other elements
     * must be loaded. 
     * @return the parent
     */
    public BElement getParent()
    {
        if (resolveParent)
        {
            // Scans every element. If several list this one as a child, the first found in map
            // order wins.
            for (BElement element : (Collection<BElement>)ElementManager.getInstance().getElements().values())
            {
                if (element.getChildren().contains(this))
                {
                    parent = element;
                    break;
                }
            }
            // A null result is cached too, so a parent added later is never found.
            resolveParent = false;
        }
        return parent;
    }

	/**
	 * Returns a list of all {@link BElement}s which 
	 * are ancestors of this one.
	 * 
	 * @return a list of all parents
	 */
	public List getParentChain()
	{
        if (parentChain == null)
        {
        	parentChain = new ArrayList();
    		BElement parent = getParent();
    		// Without a direct parent, the ancestors come from elements that carry an extension
    		// naming this class. Each such element and its own chain are added, so duplicates are
    		// possible.
    		if(parent == null)
    		{
    			Map elements = ElementManager.getInstance().getElements();
    			for(Iterator i = elements.values().iterator(); i.hasNext();)
    			{
    				BElement element = (BElement) i.next();
    				if(element.getExtensions().isEmpty()) continue;
    				
        			for(Iterator j = element.getExtensions().values().iterator(); j.hasNext();)
    				{
        				ElementExtension ext = (ElementExtension) j.next();
        				if(ext.getElementClassName().equals(getElementClassName())) {
                			parentChain.add(ext.getBElement());
        					parentChain.addAll(ext.getBElement().getParentChain());
            			}
    				}				
    			}
    		}
        	else
        	{
    			parentChain.add(parent);
    			parentChain.addAll(parent.getParentChain());
        	}
        }
		return parentChain;
	}


    /**
     * Creates the resource handler.
     * @throws CoreException
     */
    protected void createResourceHandler() throws CoreException
    {
        String handler = getConfigElement().getAttribute( ATT_RESOURCE_HANDLER );
        if ( handler != null )
        {
            try
            {
                // An instance that does not implement IResourceHandler is reported as an invalid
                // resourceHandler attribute.
                resourceHandler = ( IResourceHandler ) getConfigElement().createExecutableExtension( ATT_RESOURCE_HANDLER );

            }
            catch ( ClassCastException cce )
            {
                throw newMissingAttributeException( ATT_RESOURCE_HANDLER );
            }
        }
    }

    /**
     * Returns the resource handler
     * @return the resource handler
     */
    public IResourceHandler getResourceHandler()
    {
        return resourceHandler;
    }


    /**
     * Returns the map of extensions for this element.
     *
     * @return The extensions.
     */
    public Map getExtensions()
    {
        return extensions;
    }

    /**
     * Returns the extension for a given id.
     * @param id The extension id.
     * @return The extension for the given id.
     */
    public ElementExtension getExtension( String id )
    {
        return (ElementExtension)extensions.get( id );
    }

    /**
     * Returns all registered element extension IDs as array of strings
     * @return an array of extension IDs
     */
    public String[] getExtensionIDs()
    {
        Set extensionIDs = extensions.keySet();
        // The order follows the HashMap key set and is unspecified.
        return ( String[] ) extensionIDs.toArray( new String[extensionIDs.size()] );
    }

    /**
     * Adds an extension to the map of extensions.
     * 
     * @param extension The extension.
     */
    void addExtension( ElementExtension extension )
    {
        // An extension with an ID already present replaces the earlier one.
        extensions.put( extension.getID(), extension );
    }

    /**
     * Returns the elements referenced by this element.
     *
     * @return The set of elements.
     */
    public Set getReferences()
    {
        return references;
    }
    
    /**
     * Adds an element referenced by this element.
     *
     * @param element The element.
     */
    void addReferences( BElement element )
    {
        references.add( element );
    }

    /**
     * Returns all elements referencing this element.
     * 
     * @return The set of elements.
     */
    public Set getReferencedBy()
    {
        // Computed on the first call and cached. Elements whose references change afterwards are
        // not reflected.
        if ( referenced == null )
        {
            referenced = new HashSet();
            for(Iterator i = ElementManager.getInstance().getElements().values().iterator();i.hasNext();)
            {
                BElement e = (BElement) i.next();
                if(e.getReferences().contains(this))
                {
                    referenced.add(e);
                }
            }
        }
        return referenced;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append( "BElement [" );
        buf.append( getElementClassName() );
        buf.append( "]" );
        return buf.toString();
    }
}
