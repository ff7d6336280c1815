/*
 * Represents a class in the metadata model: it collects fields and methods, caches them as arrays,
 * and acts as a name scope for lookups. Members arrive through addField, addMethod or
 * addDeclaredMember. Each add drops the matching cached array, so the next getDefined call
 * rebuilds it from the list. Method lookups and getDeclaredMembers pass methods through an
 * API-version filter, which asks BasicMetadataProvider for the server API version and drops
 * methods whose APIVersion property rejects it. Fields are never filtered.
 */
package com.dralelor.studio.metadata;

import com.dralelor.studio.serversupport.config.ConfigPlugin;

import java.io.PrintWriter;
import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;

public class BasicClassType extends BasicNamedType implements IClassType, INameScope
{
    /**
     * These lists are the authoritative members in insertion order; the two arrays below are
     * caches derived from them.
     */
    private ArrayList<IField>  fieldsList  = new ArrayList<IField>();
    private ArrayList<IMethod> methodsList = new ArrayList<IMethod>();

    /**
     * Null means the cache is stale; getDefinedFields rebuilds it on demand.
     */
    private IField[]   fields;

    private IMethod[]  methods;

    private IClassType superclass;

    private boolean    predefined;

    private String     displayNameOverride;

    private boolean    indexable;

    private boolean    dynamic;

    private boolean    deprecated;

    public BasicClassType(String name, String docString, INameScope scope)
    {
        this(name, docString, scope, false);
    }

    public BasicClassType(String name, String docString, INameScope scope, boolean predef)
    {
        super(name, docString, scope);
        this.predefined = predef;
    }

    @Override
    public boolean isPredefinedType()
    {
        return this.predefined;
    }

    @Override
    public IField[] getDefinedFields()
    {
        // Callers receive the cached array itself, so the same instance is returned until the next
        // addField.
        if (fields == null)
        {
            fields = new IField[fieldsList.size()];
            fieldsList.toArray(fields);
        }

        return fields;
    }

    @Override
    public IMethod[] getDefinedMethods()
    {
        if (this.methods == null)
        {
            this.methods = new IMethod[this.methodsList.size()];
            this.methodsList.toArray(this.methods);
        }

        return this.methods;
    }

    @Override
    public INamedObject[] lookup(String name)
    {
        // Methods take precedence, and fields are searched only when the method search returns
        // null. If methods of that name exist but the version filter rejects all of them, an empty
        // array comes back and fields are not searched.
        INamedObject[] result = findMethodsByName(name);
        if (result == null)
            result = findFieldsByName(name);
        return result;
    }

    public INamedObject[] findFieldsByName(String name)
    {
        return BasicMetadataProvider.findByName(name, getDefinedFields());
    }

    public INamedObject[] findMethodsByName(String name)
    {
        // The version filter runs on every call; its result is not cached.
        return checkAPIVersioning(BasicMetadataProvider.findByName(name, getDefinedMethods()));
    }

    /**
     * Keeps order. Passes through anything that is not a BasicMethod or has no
     * "Dralelor.ApiVersion" property, and drops methods whose APIVersion rejects the server
     * version. Null or empty input is returned as is.
     */
    private IMethod[] checkAPIVersioning(IMethod[] methods)
    {
        if (methods == null || methods.length == 0)
        {
            return methods;
        }

        ArrayList<IMethod> results = new ArrayList<IMethod>();

        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i] instanceof BasicMethod)
            {
                APIVersion apiVersion =
                                (APIVersion)(((BasicMethod)methods[i]).getProperty("Dralelor.ApiVersion"));
                if (apiVersion != null)
                {
                    String serverAPIVersion = BasicMetadataProvider.getServerAPIVersion();
                    
                    ConfigPlugin plugin = ConfigPlugin.getDefault();
                    // Logging happens only when the plugin's "apiversion" debug option is on; the
                    // filtering result is the same either way.
                    if(plugin.isDebugging("apiversion"))
                    {
                    	ConfigPlugin.getLogger().log(IStatus.INFO, "Found API Versioned method: " + ((BasicMethod)methods[i]).getName());
                    	ConfigPlugin.getLogger().log(IStatus.INFO, "API Version for method: " + apiVersion);
                    	ConfigPlugin.getLogger().log(IStatus.INFO, "Server API Version: " + serverAPIVersion);
                    }
                    
                    if (apiVersion.isAllowed(serverAPIVersion))
                    {
                        results.add(methods[i]);
                        if(plugin.isDebugging("apiversion"))
                        	ConfigPlugin.getLogger().log(IStatus.INFO, "Allowed API Versioned method");
                    }
                    else
                    {
                    	if(plugin.isDebugging("apiversion"))
                    		ConfigPlugin.getLogger().log(IStatus.INFO, "Did NOT allow API Versioned method");
                    }
                }
                else
                {
                    results.add(methods[i]);
                }
            }
            else
            {
                results.add(methods[i]);
            }
        }

        IMethod[] _result = new IMethod[results.size()];

        results.toArray(_result);

        return _result;
    }

    /**
     * Applies the same rules as the IMethod[] overload, for arrays typed as INamedObject[]. Which
     * overload runs depends on the static type of the argument.
     */
    private INamedObject[] checkAPIVersioning(INamedObject[] methods)
    {
        if (methods == null || methods.length == 0)
        {
            return methods;
        }

        ArrayList<INamedObject> results = new ArrayList<INamedObject>();

        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i] instanceof BasicMethod)
            {
                APIVersion apiVersion =
                                (APIVersion)(((BasicMethod)methods[i]).getProperty("Dralelor.ApiVersion"));
                if (apiVersion != null)
                {
                    String serverAPIVersion = BasicMetadataProvider.getServerAPIVersion();
                    
                    ConfigPlugin plugin = ConfigPlugin.getDefault();
                    if(plugin.isDebugging("apiversion"))
                    {
                    	ConfigPlugin.getLogger().log(IStatus.INFO, "Found API Versioned method: " + ((BasicMethod)methods[i]).getName());
                    	ConfigPlugin.getLogger().log(IStatus.INFO, "API Version for method: " + apiVersion);
                    	ConfigPlugin.getLogger().log(IStatus.INFO, "Server API Version: " + serverAPIVersion);
                    }
                    
                    if (apiVersion.isAllowed(serverAPIVersion))
                    {
                        results.add(methods[i]);
                        if(plugin.isDebugging("apiversion"))
                        	ConfigPlugin.getLogger().log(IStatus.INFO, "Allowed API Versioned method");
                    }
                    else
                    {
                    	if(plugin.isDebugging("apiversion"))
                    		ConfigPlugin.getLogger().log(IStatus.INFO, "Did NOT allow API Versioned method");
                    }
                }
                else
                {
                    results.add(methods[i]);
                }
            }
            else
            {
                results.add(methods[i]);
            }
        }

        INamedObject[] _result = new INamedObject[results.size()];

        results.toArray(_result);

        return _result;
    }

    public void addField(IField decl)
    {
        this.fieldsList.add(decl);
        // Invalidates the cache so that getDefinedFields rebuilds it with decl included.
        this.fields = null;
    }

    public void addMethod(IMethod method)
    {
        this.methodsList.add(method);
        this.methods = null;
    }

    @Override
    public IClassType getSupertype()
    {
        return superclass;
    }

    public void setSuperType(IClassType superclass)
    {
        // Passing this is ignored, and the previous supertype stays in place.
        if (superclass != this)
            this.superclass = superclass;
    }

    // INameScope implementation
    @Override
    public boolean isGlobalScope()
    {
        return false;
    }

    @Override
    public INamedObject[] getDeclaredMembers()
    {
        ArrayList<INamedObject> list = new ArrayList<INamedObject>();
        // Lists the filtered methods first and then all fields, so print shows them in that order.
        IMethod[] methods = checkAPIVersioning(getDefinedMethods());
        IField[] fields = getDefinedFields();
        for (IMethod method : methods)
        {
            list.add(method);
        }
        for (IField field : fields)
        {
            list.add(field);
        }
        INamedObject[] ret = new INamedObject[list.size()];
        list.toArray(ret);
        return ret;
    }

    @Override
    public INameScope getParentScope()
    {
        // No enclosing scope is reported, even when a defining scope is set.
        return null;
    }

    // BasicNamedObject implementation
    @Override
    public String getDisplayName()
    {
        // An override replaces the whole name, including the scope suffix.
        if (displayNameOverride != null)
        {
            return displayNameOverride;
        }

        String result = super.getDisplayName();

        INameScope scope = getDefiningScope();
        // Only a named scope adds a suffix: name Foo in a scope displayed as util yields "Foo -
        // util".
        if (scope instanceof INamedObject)
        {
            result = result + " - " + ((INamedObject)scope).getDisplayName();
        }

        return result;
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

    public void print(PrintWriter pw)
    {
        INamedObject[] members = getDeclaredMembers();
        pw.println("class " + getDisplayName() + "{");
        for (int i = 0, len = members.length; i < len; i++)
        {
            pw.println("  " + members[i].getDisplayName());
        }
        pw.println("}");
    }

    public String getDisplayNameOverride()
    {
        return displayNameOverride;
    }

    public void setDisplayNameOverride(String displayNameOverride)
    {
        this.displayNameOverride = displayNameOverride;
    }

    // INameScope implementation
    @Override
    public void addDeclaredMember(INamedObject member)
    {
        // Members that are neither fields nor methods are ignored.
        if (member instanceof IField)
        {
            addField((IField)member);
        }
        else if (member instanceof IMethod)
        {
            addMethod((IMethod)member);
        }
    }

    @Override
    public boolean isIndexable()
    {
        return this.indexable;
    }

    public void setIndexable(boolean indexable)
    {
        this.indexable = indexable;
    }

    @Override
    public boolean isDynamic()
    {
        return this.dynamic;
    }

    public void setDynamic(boolean dynamic)
    {
        this.dynamic = dynamic;
    }

    @Override
    public boolean isDeprecated()
    {
        return this.deprecated;
    }

    public void setDeprecated(boolean deprecated)
    {
        this.deprecated = deprecated;
    }

    @Override
    public BasicClassType clone()
    {
        BasicClassType clone =
                        new BasicClassType(getName(), getDescription(), getDefiningScope(), this.predefined);
        clone.indexable = this.indexable;
        clone.deprecated = this.deprecated;
        clone.dynamic = this.dynamic;
        // The clone shares these lists with the original rather than copying them, so a member
        // added through either object appears in both lists.
        clone.fieldsList = this.fieldsList;
        clone.methodsList = this.methodsList;
        clone.fields = this.fields;
        clone.methods = this.methods;
        clone.superclass = this.superclass;
        clone.displayNameOverride = this.displayNameOverride;
        clone.setDeclarationOffset(getDeclarationOffset());
        return clone;
    }

}
