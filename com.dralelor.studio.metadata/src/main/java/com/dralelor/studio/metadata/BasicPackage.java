package com.dralelor.studio.metadata;

import java.util.ArrayList;

/**
 * Represents a package that is part of the API metadata.
 */
public class BasicPackage extends BasicNamedObject implements IPackage
{

	private ArrayList memberList;
	private INamedObject[] memberArray;
	
	/**
	 * Creates an instance of this class.
	 * @param name name of the package
	 * @param description description of the package
	 * @param definingScope the scope this package is defined in, normally the metadata provider
	 */
	public BasicPackage(String name, String description, INameScope definingScope)
	{
		super(name, description, definingScope);
		memberList = new ArrayList();
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.IPackage#isPublic()
	 */
	public boolean isPublic()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INameScope#isGlobalScope()
	 */
	public boolean isGlobalScope()
	{
		return false;
	}
	
	/**
	 * Searches only this package's own members, not parent scopes. Returns null when no name
	 * matches.
	 */
	public INamedObject[] findDeclaredMembers(String name)
	{
		return BasicMetadataProvider.findByName(name, getDeclaredMembers());
	}
	
	public INamedObject[] lookup(String name)
	{
		return findDeclaredMembers(name);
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
	
	/**
	 * A member whose name already exists in the package is ignored, so the first one added wins
	 * and keeps its scope. Otherwise the member is moved into this package's scope.
	 */
	public void addPackageMember(BasicNamedObject member)
	{
		String name = member.getName();
		int len = memberList.size();
		for (int i=0; i<len; i++)
		{
			INamedObject global = (INamedObject)memberList.get(i);
			String globalName = global.getName();
			if (globalName.equals(name))
			{
				return;
			}
		}
		memberArray = null;
		memberList.add(member);
		member.setDefiningScope(this);
	}

	public INameScope getParentScope()
	{
		return getDefiningScope();
	}

	public void addDeclaredMember(INamedObject member)
	{
		addPackageMember((BasicNamedObject)member);
	}

	/**
	 * Example: package "util" defined in package "dw" displays as "dw.util". The prefix builds up
	 * recursively through nested packages.
	 */
	public String getDisplayName()
	{
		String retVal = super.getDisplayName();
		INameScope scope = getDefiningScope();
		if (scope instanceof INamedObject)
		{
			retVal = ((INamedObject)scope).getDisplayName() + "." + retVal;
		}
		return retVal;
	}
}
