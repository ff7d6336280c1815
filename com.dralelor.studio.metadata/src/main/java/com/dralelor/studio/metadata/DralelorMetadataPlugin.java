package com.dralelor.studio.metadata;

import com.dralelor.studio.common.tools.PluginLogger;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * Eclipse plug-in singleton that also serves as the global name scope. It becomes the parent scope
 * of every metadata provider and searches the providers in order.
 */
public class DralelorMetadataPlugin extends Plugin implements INameScope
{
    public DralelorMetadataPlugin()
    {
        // Publishes this instance for getDefault(). stop() clears it again, so getDefault() and
        // getLogger() are only usable while the plug-in is active.
        plugin = this;
        logger = new PluginLogger(BUNDLE_ID);
    }

    /**
     * This is a standard method for Eclipse plugins. It is called when the plug-in is started.
     * 
     * @param context
     *            the plug-in's bundle context.
     * @exception java.lang.Exception
     *                re-thrown from OSGi.
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
    }

    /**
     * Stops the plug-in and discards other info.
     * 
     * @param context
     *            the plug-in's bundle context.
     * @exception java.lang.Exception
     *                re-thrown from OSGi.
     */
    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
        plugin = null;
    }

    /**
     * Supports getDefault() behavior expected of Eclipse plug-in singletons.
     * 
     * @return the unique instance of DralelorMetadataPlugin.
     */
    public static DralelorMetadataPlugin getDefault()
    {
        return plugin;
    }

    /**
     * The next getMetadataProviders() call reloads from the extension registry. The global member
     * index is not reset here.
     */
    public static void clearMetadataProvidersCache()
    {
        cachedMetadataProviders = null;
    }

    /**
     * Returns a list of plugin extensions which provide global metadata to the IDE. Plugins are located by checking the
     * extensions specified for "com.dralelor.studio.metadata.metadataprovider".
     * 
     * @return list of metadata providers
     */
    public static IMetadataProvider[] getMetadataProviders()
    {
        // The array is cached after the first load. A missing extension point returns null without
        // caching, so the lookup is repeated on every call.
        if (cachedMetadataProviders != null)
            return cachedMetadataProviders;

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(METADATA_PROVIDERS_EXTENSION_POINT);
        if (point == null)
        {
            System.out.println("## could not find extension point for " + METADATA_PROVIDERS_EXTENSION_POINT);
            return null;
        }

        IExtension[] extensions = point.getExtensions();
        ArrayList providers = new ArrayList(extensions.length);

        for (int idx = 0, endIdx = extensions.length; idx < endIdx; idx++)
        {
            IExtension e = extensions[idx];
            IConfigurationElement[] elements = e.getConfigurationElements();
            for (int idx2 = 0, endIdx2 = elements.length; idx2 < endIdx2; idx2++)
            {
                // Elements that are not provider declarations, or that fail to load, give null and
                // are skipped.
                IMetadataProvider p = DralelorMetadataPlugin.getMetadataProvider(elements[idx2],
                                providers.size());
                if (p != null)
                    providers.add(p);
            }
        }

        // Parent scopes are set only after every provider exists. A name a provider cannot resolve
        // then falls back to this plug-in's lookup over all providers.
        int size = providers.size();
        for (int idx = 0; idx < size; idx++)
        {
            ((IMetadataProvider) providers.get(idx)).setParentScope(getDefault());
        }

        // Order follows the registry order of extensions and their elements. resolveType and
        // lookup return the first hit in this order.
        IMetadataProvider[] result = new IMetadataProvider[providers.size()];
        providers.toArray(result);
        cachedMetadataProviders = result;
        return cachedMetadataProviders;
    }

    /**
     * Builds one provider from a metadataProvider element. Returns null for other element names, a
     * missing className, an object of the wrong type, or a creation failure.
     */
    static IMetadataProvider getMetadataProvider(IConfigurationElement config, int index)
    {
        if (!config.getName().equals(METADATA_PROVIDER_ELEMENT_NAME))
            return null;

        String pluginName = config.getAttribute(CLASSNAME_ATTRIBUTE_NAME);
        if (pluginName == null)
            return null;

        String metadataFile = config.getAttribute(METADATA_FILE_ATTRIBUTE_NAME);
        // a provider may do without a specification file, so its absence is not checked here

        // check for java metadata entities
        IConfigurationElement[] javaMetadataElements = config.getChildren(JAVA_METADATA_ELEMENT_NAME);

        try
        {
            Object obj = config.createExecutableExtension(CLASSNAME_ATTRIBUTE_NAME);
            if (obj instanceof IMetadataProvider)
            {
                IMetadataProvider provider = (IMetadataProvider) obj;
                String namespace = config.getDeclaringExtension().getNamespace();
                // The declaring extension's namespace is used as the bundle symbolic name, and
                // file paths are resolved against that bundle.
                Bundle bundle = Platform.getBundle(namespace);
                if (metadataFile != null)
                {
                    try
                    {
                        System.out.println("## starting bundle for "
                                        + namespace
                                        + ", initial state = 0x0"
                                        + Integer.toString(bundle.getState(), 16));
                        // A start failure is only logged; the specification path is still resolved
                        // against the bundle.
                        bundle.start();
                    }
                    catch (BundleException e)
                    {
                        System.out.println("## Unable to start plugin " + namespace);
                    }
                    // The path is relative to the bundle root. getEntry gives null when there is
                    // no such entry, and that null is handed to the provider.
                    URL fileUrl = bundle.getEntry(metadataFile);
                    provider.setSpecificationFileResource(fileUrl);
                }

                // Jar entries are added whether or not a specification file was declared.
                // javaMetadata elements without a jarFile attribute are skipped.
                int sizeJavaElems = javaMetadataElements == null ? 0 : javaMetadataElements.length;
                for (int idx2 = 0; idx2 < sizeJavaElems; idx2++)
                {
                    String javaMetadata = javaMetadataElements[idx2]
                                    .getAttribute(JAVA_METADATA_JARFILE_ATTR_NAME);
                    if (javaMetadata != null)
                    {
                        provider.addMetadataJarFileResource(bundle.getEntry(javaMetadata));
                    }
                }
                return (IMetadataProvider) obj;
            }

            System.out.println("## " + pluginName + " does not implement "
                            + IMetadataProvider.class.getName());
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public INamedType resolveType(String typeName)
    {
        IMetadataProvider[] providers = getMetadataProviders();
        for (int idx = 0, endIdx = providers.length; idx < endIdx; idx++)
        {
            IMetadataProvider provider = providers[idx];
            INamedType result = resolveTypeInProvider(typeName, provider);
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * Returns the first non-null result in provider order. Results from later providers are not
     * merged in.
     */
    public INamedObject[] lookup(String name)
    {
        IMetadataProvider[] providers = getMetadataProviders();
        for (int idx = 0, endIdx = providers.length; idx < endIdx; idx++)
        {
            INamedObject[] result = providers[idx].lookup(name);
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * Hook for how a single provider is searched; subclasses can override it.
     */
    protected INamedType resolveTypeInProvider(String typeName, IMetadataProvider provider)
    {
        return ScopeUtils.resolveType(typeName, provider);
    }

    // ///////////////////////////////////////////////////////
    // INameScope
    public boolean isGlobalScope()
    {
        return true;
    }

    public INamedObject[] getDeclaredMembers()
    {
        // Has no members of its own; all names live in the providers.
        return null;
    }

    public INameScope getParentScope()
    {
        // Top of the scope chain, so ScopeUtils.resolve stops climbing here.
        return null;
    }

    public int compareTo(Object o)
    {
        // All instances compare as equal.
        return 0;
    }

    public void addDeclaredMember(INamedObject obj)
    {
        // The global scope's contents come only from the registered providers.
        throw new UnsupportedOperationException("addDeclaredMember");
    }
    
    /**
     * Looks-up members (potentially transitively looked up via super-classes) by name
     * @return Set of {@link INamedObject} sharing the specified name (usually fields / methods)
     */
    public static Set getClassMembersByName(String memberName)
    {
        // Built lazily on first use and then kept. When there are no providers the index stays
        // null and building is retried on the next call.
        if (globalMemberIndex == null)
            globalMemberIndex = buildGlobalMemberIndex();
        if (globalMemberIndex == null)
            return null;
        // Null when no indexed member has this name.
        return (Set) globalMemberIndex.get(memberName);
    }

    private static HashMap globalMemberIndex;

    /**
     * Works in two passes. First, top-level objects plus members reachable from packages and
     * classes (including supertypes) go into a TreeSet, so objects whose compareTo gives 0 are
     * kept once. Second, the declared members of every scope in that set are indexed by name.
     */
    private static HashMap buildGlobalMemberIndex()
    {
        IMetadataProvider[] providers = getMetadataProviders();
        if (providers == null || providers.length == 0)
        {
            System.out.println("## no metadata providers!");
            return null;
        }

        // collect all accessible globally known metadata types 
        // (or rather the lowest type-objects up the type-hierarchy;
        // since these types are eventually traversed as well when
        // building up the name index, but need to be only reached
        // once to avoid any endless recursions)
        TreeSet set = new TreeSet();
        for (int idx = 0; idx < providers.length; idx++)
        {
            INamedObject[] objects = providers[idx].getDeclaredMembers();
            for (INamedObject obj : objects)
            {
                if ((obj instanceof IPackage) || (obj instanceof IClassType))
                {
                    set.add(obj);
                    collectMembers(obj, set);
                }
                else
                    set.add(obj);
            }
        }

        // build a name-index for all members
        HashMap index = new HashMap();

        // build member index
        for (Object obj : set)
        {
            // Objects that are not scopes have no members to index.
            if (!(obj instanceof INameScope))
                continue;
            buildMemberIndex((INameScope) obj, index);
        }

        return index;
    }

    /**
     * Adds each declared member of scope to the set for its name. It recurses into class types and
     * packages only when they newly enter a set, which keeps repeated or cyclic scopes from being
     * walked again.
     */
    private static void buildMemberIndex(INameScope scope, HashMap index)
    {
        INamedObject[] members = scope.getDeclaredMembers();
        int size = members == null ? 0 : members.length;
        for (int idx = 0; idx < size; idx++)
        {
            INamedObject member = members[idx];
            String memberName = member.getName();

            // retrieve, or create, the set of all objects with this name
            Set group = (HashSet) index.get(memberName);
            if (group == null)
            {
                group = new HashSet();
                index.put(memberName, group);
            }
            else
            {
                // if we've already found a larger (eg. more classes declared), then we carry it through;
                // otherwise eventually inherited classes might win ... and return the wrong scope to follow
                if (group.contains(member))
                {
                    // && binds tighter than ||, so this reads "a class type that is a scope, or a
                    // package".
                    if ((member instanceof INameScope) && (member instanceof IClassType)
                                    || (member instanceof IPackage))
                    {
                        INameScope other = (INameScope) member;
                        // Removing the equal entry makes the add below succeed, so the instance
                        // that has members replaces it and its members are indexed too.
                        if (other.getDeclaredMembers().length > 0)
                            group.remove(member);
                    }
                }
            }

            // False when an equal member is already in the set; its members were indexed when it
            // was first added.
            boolean wasJustInserted = group.add(member);
            // we also need to follow all members (that we haven't yet seen)
            // to think of that as resolving the scope-inheritance of a class
            if (!wasJustInserted)
                continue;

            if ((member instanceof INameScope) && (member instanceof IClassType)
                            || (member instanceof IPackage))
                buildMemberIndex((INameScope) member, index);
        }
    }

    /**
     * Adds to set everything reachable from result. A variable is replaced by its declared type,
     * scopes contribute their members, and class types add their whole supertype chain.
     */
    private static void collectMembers(INamedObject result, Set set)
    {
        // namespaces / classes / variables can define object-scopes ...
        if (result instanceof IVariable)
            result = ((IVariable) result).getDeclaredType();

        if (result instanceof INameScope)
        {
            INamedObject[] members = ((INameScope) result).getDeclaredMembers();
            for (INamedObject member : members)
            {
                // excludes overriding methods and fields 
                if (member instanceof IMethod && ((IMethod) member).isOverridingMethod())
                    continue;
                if (member instanceof IField && isOverridingField((IField) member))
                    continue;

                set.add(member);

                // special handling for the "global" member of the top-level scope
                if (member.getName().equals("global") && result.getName().equals("TopLevel"))
                    collectMembers(member, set);
            }
        }

        if (result instanceof IClassType)
        {
            IClassType klazz = (IClassType) result;
            IClassType superType = klazz.getSupertype();
            // Skips a type that names itself as its supertype.
            if (superType != null && superType != result)
                collectMembers(superType, set);
        }
    }

    // shadow fields
    public static boolean isOverridingField(IField field)
    {
        // Only synthetic fields can count as shadowing. One shadows when some supertype up the
        // chain defines a field with the same name and the identical declared type object,
        // compared by reference.
        if (field.isSynthetic())
        {
            IClassType type = (IClassType) field.getDefiningType();
            if (type == null)
                return false;
            IClassType superClas = type.getSupertype();
            while (superClas != null)
            {
                IField[] sameFields = superClas.getDefinedFields();
                for (IField superfield : sameFields)
                {
                    if (field.getName().equals(superfield.getName())
                        && field.getDeclaredType() == superfield.getDeclaredType())
                    {
                        return true;
                    }
                }
                superClas = superClas.getSupertype();
            }
            return false;

        }
        return false;
    }

    /**
     * Returns the cached remote server providers, loading them from the extension registry if not yet cached
     */
    public static IRemoteBeehiveServerProvider[] getRemoteServerProviders()
    {
        // Same caching pattern as getMetadataProviders. An empty array is cached too, so providers
        // registered later appear only after clearRemoteServerProvidersCache().
        if (cachedRemoteServerProviders != null)
            return cachedRemoteServerProviders;

        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint point =
                        reg.getExtensionPoint(REMOTE_SERVER_PROVIDERS_EXTENSION_POINT);

        IExtension[] extensions = point.getExtensions();
        List providers = new ArrayList();

        for (int idx = 0, endIdx = extensions.length; idx < endIdx; idx++)
        {
            IExtension e = extensions[idx];
            IConfigurationElement[] elements = e.getConfigurationElements();
            for (int idx2 = 0, endIdx2 = elements.length; idx2 < endIdx2; idx2++)
            {
                IRemoteBeehiveServerProvider p = DralelorMetadataPlugin.getRemoteServerProvider(elements[idx2]);

                if (p != null)
                    providers.add(p);
            }
        }
        // create and assign the cached remote server providers
        cachedRemoteServerProviders =
                        (IRemoteBeehiveServerProvider[]) providers
                                        .toArray(new IRemoteBeehiveServerProvider[providers.size()]);
        return cachedRemoteServerProviders;
    }

    /**
     * Creates a single remote server provider from the given configuration element.
     * 
     * @param element
     * @return IRemoteBeehiveServerProvider, or null if the extension is not a provider
     */
    private static IRemoteBeehiveServerProvider getRemoteServerProvider(IConfigurationElement element)
    {
        try
        {
            // Uses the attribute "class", unlike metadata providers, which use className.
            Object obj = element.createExecutableExtension("class");
            if (!(obj instanceof IRemoteBeehiveServerProvider))
                return null;
            return (IRemoteBeehiveServerProvider) obj;
        }
        catch (CoreException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearRemoteServerProvidersCache()
    {
        cachedRemoteServerProviders = null;
    }

    /**
     * @param option
     * @return true if option found and set to true, false in all other cases
     */
    public boolean isDebugging(String option)
    {
        // Key has the form "<symbolic name>/debug/<option>". Example: option "parser" is read from
        // "<symbolic name>/debug/parser", and a value of " TRUE " counts as true.
        String key =
                        getBundle().getSymbolicName() + '/' + "debug" + '/' + option;
        String value = Platform.getDebugOption(key);
        if (value == null)
            return false;
        return value.trim().equalsIgnoreCase("true");
    }

    /**
     * Get access to plug-in's logger.
     * 
     * @return PluginLogger
     */
    public static final PluginLogger getLogger()
    {
        // Only valid while the plug-in is active; before construction or after stop() getDefault()
        // is null and this throws NullPointerException.
        return getDefault().logger;
    }
    
    public static final String BUNDLE_ID = "com.dralelor.studio.metadata";
    public static final String METADATA_PROVIDERS_EXTENSION_POINT =
                    "com.dralelor.studio.metadata.metadataprovider";
    /**
     * Element and attribute names expected in declarations for the metadata provider extension
     * point.
     */
    public static final String METADATA_PROVIDER_ELEMENT_NAME = "metadataProvider";
    public static final String CLASSNAME_ATTRIBUTE_NAME = "className";
    public static final String METADATA_FILE_ATTRIBUTE_NAME = "metadataFile";
    public static final String JAVA_METADATA_ELEMENT_NAME = "javaMetadata";
    public static final String JAVA_METADATA_JARFILE_ATTR_NAME = "jarFile";

    private static DralelorMetadataPlugin plugin;
    private static IMetadataProvider[] cachedMetadataProviders;

    public static final String REMOTE_SERVER_PROVIDERS_EXTENSION_POINT =
                    "com.dralelor.studio.serversupport.remoteserverprovider";
    private static IRemoteBeehiveServerProvider[] cachedRemoteServerProviders;
   
    private final PluginLogger logger;
}
