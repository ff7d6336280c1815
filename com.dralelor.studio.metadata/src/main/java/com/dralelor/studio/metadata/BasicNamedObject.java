/*
 * Base for API metadata entries, holding a name, a description, the scope that owns the entry, an
 * optional property map and a declaration offset. Scope classes reassign the owner through
 * setDefiningScope when they adopt a member, and getMetadataProvider follows that owner chain
 * upward. Sorting goes by display name, which subclasses can extend with type or scope details.
 */
package com.dralelor.studio.metadata;

import java.util.HashMap;

public class BasicNamedObject implements INamedObject, Comparable
{
	private String name;
	private String description;
	private INameScope definingScope;
	/**
	 * The map stays null until the first setProperty, so entries that never use properties do not
	 * allocate one.
	 */
	private HashMap properties;
	
	/**
	 * Starts at -1 and stays there until setDeclarationOffset is called.
	 */
	private int declarationOffset = -1;

	/**
	 * Creates a item instance.
	 */
	public BasicNamedObject(String name, String description, INameScope definingScope)
	{
		super();
		this.name = name;
		this.description = description;
		this.definingScope = definingScope;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INamedObject#getName()
	 */
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INamedObject#getDisplayName()
	 */
	public String getDisplayName()
	{
		return name;
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INamedObject#getDescription()
	 */
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INamedObject#getDefiningScope()
	 */
	public INameScope getDefiningScope()
	{
		return definingScope;
	}

	/**
	 * Protected so that scope classes in this package can claim the object when it is added to
	 * their member list.
	 */
	protected void setDefiningScope(INameScope definingScope)
	{
		this.definingScope = definingScope;
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INamedObject#getProperty(java.lang.String)
	 */
	public Object getProperty(String key)
	{
		return (properties == null ? null : properties.get(key));
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INamedObject#setProperty(java.lang.String, java.lang.Object)
	 */
	public void setProperty(String key, Object value)
	{
		if (properties == null)
		{
			properties = new HashMap();
		}
		// Storing null removes the key, so getProperty returns null for both a removed key and one
		// that was never set.
		if (value==null)
		{
			properties.remove(key);
		}
		else
		{
			properties.put(key, value);
		}
	}

	/**
	 * Example: "<com.dralelor.studio.metadata.BasicVariable : name=x>".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<");
		sb.append(this.getClass().getName());
		sb.append(" : name=");
		sb.append(this.getName());
		sb.append(">");
		return sb.toString();
	}
	
	/**
	 * Named objects compare by display name ignoring case, so "Alpha" and "alpha" give 0; any
	 * other object falls back to comparing toString strings.
	 */
	public int compareTo(Object o)
	{
		if (this ==o)
		{
			return 0;
		}
		else if (o instanceof INamedObject)
		{
			INamedObject ns = (INamedObject)o;
			return this.getDisplayName().compareToIgnoreCase(ns.getDisplayName());
		}
		else
		{
			return this.toString().compareToIgnoreCase(o.toString());
		}
	}

	/**
	 * Walks from the defining scope through getParentScope and returns the first scope that is an
	 * IMetadataProvider, or null once the chain runs out.
	 */
	public IMetadataProvider getMetadataProvider()
	{
		INameScope scope = definingScope;
		while (scope != null)
		{
			if (scope instanceof IMetadataProvider)
			{
				return (IMetadataProvider)scope;
			}
			else
			{
				scope = scope.getParentScope();
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INamedObject#getDeclarationOffset()
	 */
	public int getDeclarationOffset()
	{
		return declarationOffset;
	}

	public void setDeclarationOffset(int declarationOffset)
	{
		this.declarationOffset = declarationOffset;
	}
	
}
