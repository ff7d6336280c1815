package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.IObjectPath;
import com.dralelor.studio.util.JavaTools;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * A DictionaryAccess in principle is the key of a dictionary string
 * accessed e.g. via pdict.key or pdict["key"] but it also allows for
 * aliases. These are usually two ways to access the very same string.
 * 
 * The DictionaryAccess instances itself does not hold the value but an id
 * of a key. Different aliases for the very same object play part in here
 * as it is essential to know that two different accesses target the same
 * (parts of the) the very same object.
 */
public abstract class DictionaryAccess
extends PlatformObject
implements IDictionaryAccessConstants, IObjectPath
{
	public static final char OBJECT_PATH_SEPERATOR_CHAR= ':';
	public static final char OBJECT_PATH_PARAMETER_START = '(';
	public static final char OBJECT_PATH_PARAMETER_END = ')';
	
	private DictionaryAccessSet accessSet;
	
	private	String				key;
	private Set /*<DictionaryAccessItem>*/	history = new HashSet(3);
	private boolean				optional;
	private String typeName = null;
	private ObjectPathVariable objectPathVariable;
	
	/**
	 * Constructs an instance of DictionaryAccess for the given keys with the 
	 * given dynamic type name
	 * 
	 * @param owner
	 * @param key
	 * @param alias
	 * @param typeName
	 * @param optional
	 */
	public DictionaryAccess(BeehiveElement owner, String key, String alias, String typeName, boolean optional)
	{
		// An alias other than the key decides the stored key. A ':' part becomes a method access
		// in the history. For example, key "Product:name" stores key "Product", a method access
		// "name", and a key item.
		setTypeName(typeName);
		String mainPart;
		// Create first history item.
		if (alias != null && !alias.equals(key))
		{
			mainPart = getMainAccessStringPart(alias);
			// An identity check is enough here. getMainAccessStringPart returns the very same
			// reference when no split happens.
			if(mainPart != alias)
			{
				DictionaryMethodAccess methodAccess = new DictionaryMethodAccess(owner, getMethodAccessStringPart(alias), typeName);
				history.add(methodAccess);
				this.key = mainPart;
			}
			else
			{
				this.key = alias;
			}
			history.add(new DictionaryAliasAccessItem(owner, alias, key));
		}
		else
		{
			mainPart = getMainAccessStringPart(key);
			if(mainPart != key)
			{
				DictionaryMethodAccess methodAccess = new DictionaryMethodAccess(owner, getMethodAccessStringPart(key), typeName);
				history.add(methodAccess);
				this.key = mainPart;
			}
			else
			{
				this.key = key;
			}
			history.add(new DictionaryKeyAccessItem(owner, this.key));
		}
			
		this.optional =  optional;
	}
	
	public abstract DictionaryAccess toCopy();
 
	/**
	 * If JavaTools.getWrapperTypeName returns a name, that name is stored instead.
	 */
	void setTypeName(String typeName)
	{
		if(typeName != null)
		{
			String wrapperTypeName = JavaTools.getWrapperTypeName(typeName);
			if(wrapperTypeName != null)
				typeName = wrapperTypeName;
		}
		this.typeName = typeName;
	}

	/**
	 * A hint from the access set overrules the stored type name.
	 */
	public String getTypeName()
	{
		String typeHint = getTypeHint(this);
		return (typeHint != null) ? typeHint : typeName;
	}
	
	/**
	 * The history set is new, but its items, the type and the access set are shared. The object
	 * path variable is not copied and is rebuilt on first use.
	 */
	DictionaryAccess(DictionaryAccess a)
	{
		key			= a.key;
		history.addAll(a.history);
		optional	= a.optional;
		typeName	= a.typeName;
		
		this.accessSet	= a.accessSet;
	}


	@Override
	public String getObjectPath()
	{
		return getObjectPathVariable().getObjectPath();
	}

	
	public Set getHistory()
	{
		return history;
	}
	
	/**
	 * Splits only at the first ':' past index 0. "a:b:c" gives main "a" and method "b:c". ":x" is
	 * not split.
	 */
	protected String getMainAccessStringPart(String accessStringPart)
	{
		String result = accessStringPart;
		if(accessStringPart.indexOf(OBJECT_PATH_SEPERATOR_CHAR) > 0)
			result = accessStringPart.substring(0,accessStringPart.indexOf(OBJECT_PATH_SEPERATOR_CHAR));
		return result;
	}
	
	protected String getMethodAccessStringPart(String accessStringPart)
	{
		String result = "";
		if(accessStringPart.indexOf(OBJECT_PATH_SEPERATOR_CHAR) > 0)
			result = accessStringPart.substring(1+accessStringPart.indexOf(OBJECT_PATH_SEPERATOR_CHAR));
		return result;
	}
	
	public String getKey()
	{
		return key;
	}
	
	/**
	 * Returns true if the history grew or optional changed. optional ends up equal to a's value.
	 */
	public boolean merge(DictionaryAccess a)
	{
		boolean changed = false;
		
		if(a != null && this != a)
		{
			changed = this.history.addAll(a.history);
		}
		
		if(optional != a.optional)
		{
			changed = true;
			optional = !optional;
		}
		
		return changed;
	}
	
	public boolean isOptional()
	{
		return this.optional;
	}

	/**
	 * <p>We assume that the key never changes and therefor only use the key as
	 * a hash basis.
	 * 
	 * <p>Optional is not part of the hash code as optional can change. 
     */
	@Override
    public int hashCode() 
	{
		// key is set only in the constructors. That keeps the hash stable while the access sits in
		// a hash set. key must not be null.
		return this.key.hashCode();
    }

	/**
	 * DictionaryAccess are considered equal if they have the same key.
	 */
    @Override
	public boolean equals(Object o)
	{
    	if (this == o) { return true; }
    	if (o == null) { return false; }

	    try
		{
	        // Any two DictionaryAccess subclasses are equal when their keys match, for example a
	        // write access and a read access.
	        DictionaryAccess c = (DictionaryAccess)o;
	        return (getKey().equals(c.getKey()));
		}
	    catch (ClassCastException cce)
		{
	    	return false;
		}
	}
    
    public boolean isWriteAccess()
    {
    	return (this instanceof DictionaryWriteAccess);
    }
    
	@Override
	public String toString()
	{
		return (optional?"o:":"") + key + " " + typeName;
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter)
	{
		if (adapter == IWorkbenchAdapter.class)
		{
			return WORKBENCH_ADAPTER;
		}
		
		return super.getAdapter(adapter);
	}
	
	/**
	 * One adapter instance is shared by all accesses.
	 */
	private static IWorkbenchAdapter WORKBENCH_ADAPTER = new DictionaryAccessWorkbenchAdapter();

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	
	// Dynamic Typing starts hereafter
	
	public IJavaProject getJavaProject()
	{
		return (accessSet != null) ? accessSet.getJavaProject() : null;
	}
	
	protected IType getIType()
	{
		return getIType(getTypeName());
	}
	
	/**
	 * Returns null if there is no type name or no existing project, or if the lookup throws. A
	 * throw is logged.
	 */
	protected IType getIType(String typeName)
	{
		if (typeName != null)
		{
			IJavaProject project = getJavaProject();
			if (project != null && project.exists())
			{
				try
				{
					return project.findType(typeName);
				}
				catch (JavaModelException jmex)
				{
					BeehivePlugin.log(jmex);
				}
			}
		}
		return null;
	}
	
	/*
	 * Dynamic typing hint, fetching the typeName to usage location in script.
	 * Overrules getTypeName for all types of Accesses ->IMPORTANT !!!
	 */
	public String getTypeHint(IObjectPath pathNode)
	{
		return (accessSet != null) ? accessSet.getTypeHint(getObjectPath()) : null;
	}
	
	/**
	 * Created on first use and then cached for the life of this access.
	 */
	public ObjectPathVariable getObjectPathVariable()
	{
		if( this.objectPathVariable == null){
			this.objectPathVariable = createObjectPathVariable();
		}
		return this.objectPathVariable;
	}
	
	abstract protected ObjectPathVariable createObjectPathVariable();

	void setAccessSet(DictionaryAccessSet aSet) 
	{
		this.accessSet = aSet;
	}


	public DictionaryAccessSet getAccessSet() 
	{
		return this.accessSet;
	}


	
}
