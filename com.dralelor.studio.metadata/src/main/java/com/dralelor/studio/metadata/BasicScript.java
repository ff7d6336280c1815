/*
 * A named script entry that stores its source text and keeps its own member list, exposed as a
 * cached array that is rebuilt after each addition. Its parent scope is simply the scope it was
 * defined in.
 */
package com.dralelor.studio.metadata;

import java.util.ArrayList;

public class BasicScript extends BasicNamedObject implements IScript
{
	private ArrayList<INamedObject> memberList;

	private INamedObject[] memberArray;

	private String scriptContents = null;

	public BasicScript(String name, String description, INameScope definingScope, String scriptContents)
	{
		super(name, description, definingScope);
		memberList = new ArrayList<INamedObject>();
		this.scriptContents = scriptContents;
	}

	/**
	 * Unlike the provider and package classes, this neither rejects duplicate names nor sets the
	 * member's defining scope to this script.
	 */
	public void addDeclaredMember(INamedObject member)
	{
		memberArray = null;
		memberList.add(member);

	}

	public INamedObject[] getDeclaredMembers()
	{
		INamedObject[] arr = memberArray;
		if (arr == null)
		{
			arr = memberArray = new INamedObject[memberList.size()];
			memberList.toArray(arr);
		}
		return arr;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INameScope#getParentScope()
	 */
	public INameScope getParentScope()
	{
		return getDefiningScope();
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INameScope#isGlobalScope()
	 */
	public boolean isGlobalScope()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INameScope#lookup(java.lang.String)
	 */
	public INamedObject[] lookup(String name)
	{
		// Returns null for every name, so lookups through this scope never find its own members;
		// only getDeclaredMembers exposes them.
		return null;
	}

	public String getScript()
	{
		return scriptContents;
	}
}
