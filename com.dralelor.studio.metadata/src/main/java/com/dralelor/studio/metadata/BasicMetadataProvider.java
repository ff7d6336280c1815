/*
 * Keeps an ordered list of top-level named objects and serves them as a lazily built array that is
 * cached until the list changes. Name lookups search this provider's members first, then climb the
 * chain of parent scopes. Static helpers find the active server project through the server
 * configuration and read its API version, logging failures instead of throwing. Loading metadata
 * from specification files or JARs is rejected, so members only arrive through addDeclaredMember.
 */
package com.dralelor.studio.metadata;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Helper class implementing the IMetadataProvider interface.
 * Use this class to feed the service with api metadata when the api metadata
 * from a file is insufficient or not possible.
 */
public class BasicMetadataProvider implements IMetadataProvider
{
	/**
	 * The list is the real store; memberArray is only a snapshot of it and is set back to null
	 * whenever the list changes.
	 */
	private ArrayList memberList;
	private INamedObject[] memberArray;
	private INameScope parentScope;
	
	/**
	 * The map starts empty and nothing here adds to it; getTypeAliasMapping hands out this same
	 * instance, so anything a caller puts into it is visible to later callers.
	 */
	private HashMap aliasMap = new HashMap();
	
	/**
	 * Creates an instance of a BasicMetadataProvider which keeps a list of JavaScript
	 * globals and packages.
	 */							 
	public BasicMetadataProvider()
	{
		this.memberList = new ArrayList();
	}

	public INamedObject[] getDeclaredObjects()
	{
		return getDeclaredMembers();
	}
	
	/**
	 * Any Throwable along the way, such as a NullPointerException from a null config, makes this
	 * return the empty string rather than propagate.
	 */
	public static String getServerAPIVersion()
	{
		try
		{
			IProject serverProject = getActiveDralelorServerProject();
			IServerConfig config = ConfigMgr.getDefault().getServerConfig(serverProject);
			return config.getAPIVersion();
		}
		catch (Throwable t)
		{
			return "";
		}
	}
	
	/**
	 * Returns whatever BeehiveServer picks, or null after logging a CoreException.
	 */
	protected static IProject getAnyDralelorServerProject()
	{
		IProject project = null;
		try
		{
			project = BeehiveServer.getDralelorServerProject();
		}
		catch (CoreException e)
		{
			DralelorMetadataPlugin.getLogger().log(IStatus.ERROR, e.getMessage());
		}
		return project;
	}
	
	/**
	 * Returns the first server project whose config reports it as active, or null if none does or
	 * if fetching the project list throws a CoreException; the extra logging only happens when the
	 * plugin's "api" debug option is on.
	 */
	protected static IProject getActiveDralelorServerProject()
	{
		if (DralelorMetadataPlugin.getDefault().isDebugging("api"))
		{
			DralelorMetadataPlugin.getLogger().log(IStatus.INFO, "fetching active dw server project");
		}
		IProject project = null;
		try
		{
			IProject[] sel = BeehiveServer.getDralelorServerProjects();
			if (DralelorMetadataPlugin.getDefault().isDebugging("api"))
			{
				DralelorMetadataPlugin.getLogger().log(IStatus.INFO,
						"server project length: " + (sel==null?null:sel.length));
			}
			for (int i=0; i<sel.length; i++)
			{
				// A CoreException for one project is logged and the loop moves on to the next
				// project.
				try
				{
					IServerConfig config = ConfigMgr.getDefault().getServerConfig(sel[i]);
					if (DralelorMetadataPlugin.getDefault().isDebugging("api"))
					{
						if (config == null)
						{
							DralelorMetadataPlugin.getLogger().log(IStatus.INFO,
									"server config is null for server: " + sel[i].getName());
						}
						else
						{
							DralelorMetadataPlugin.getLogger().log(IStatus.INFO,
								"server " + sel[i].getName() + " is active: " + config.isActiveServer());
						}
					}
					// A null config counts as inactive, and the break makes the first active
					// project win over later ones.
					if (config!=null && config.isActiveServer())
					{
						project = sel[i];
						break;
					}
				}
				catch (CoreException e)
				{
					DralelorMetadataPlugin.getLogger().log(IStatus.ERROR, e.getMessage());
				}
			}
		}
		catch (CoreException e)
		{
			DralelorMetadataPlugin.getLogger().log(IStatus.ERROR, e.getMessage());
		}
		return project;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.IMetadataProvider#getTypeAliasMapping()
	 */
	public Map getTypeAliasMapping()
	{
		return aliasMap;
	}

	/**
	 * Specification files are not supported by this provider.
	 * @param specFileResource normally is the specification file containing the
	 * desired metadata
	 * @throws UnsupportedOperationException always
	 */
	public void setSpecificationFileResource(URL specFileResource)
	{
		throw new UnsupportedOperationException("setSpecificationFileResource");
	}
	
	/**
	 * A meta data JAR file is a JAR file that contains metadata definitions in addition to
	 * Java classes. Metadata JAR files are not supported by this provider.
	 * @throws UnsupportedOperationException always
	 */
	public void addMetadataJarFileResource(URL metadataJar)
	{
		throw new UnsupportedOperationException("addMetadataJarFileResource");
	}
	
	/**
	 * The array is built once from the list and then reused, so repeated calls return the same
	 * array until addDeclaredMember or clearDeclaredMembers resets the cache.
	 */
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
	 * The argument must be a BasicNamedObject because of the cast, which also lets the provider
	 * become the member's defining scope.
	 */
	public void addDeclaredMember(INamedObject global)
	{
		// Dropping the cached array first makes the next getDeclaredMembers rebuild it with the
		// new member included.
		memberArray = null;
		memberList.add(global);
		((BasicNamedObject)global).setDefiningScope(this);
	}
	
	public synchronized void clearDeclaredMembers()
	{
		memberArray = null;
		memberList.clear();
	}
	
	/**
	 * Matching uses case-sensitive String.equals, and the method returns null rather than an empty
	 * array when declaredMembers is null or nothing matches; for members named a, b, a, searching
	 * "a" returns both a entries in their original order.
	 */
	static public INamedObject[] findByName(String name, INamedObject[] declaredMembers)
	{
		int num = (declaredMembers==null ? 0 : declaredMembers.length);
		ArrayList foundGlobals = null;
		for (int i=0; i<num; i++)
		{
			INamedObject global = declaredMembers[i];
			if (name.equals(global.getName()))
			{
				if (foundGlobals == null)
				{
					foundGlobals = new ArrayList();
				}
				foundGlobals.add(global);
			}
		}
		if (foundGlobals == null)
		{
			return (INamedObject[])null;
		}
		else
		{
			INamedObject[] result = new INamedObject[foundGlobals.size()];
			foundGlobals.toArray(result);
			return result;
		}
	}

	/**
	 * The search stops at the first scope with any match. If this provider has no "x" but its
	 * parent does, the parent's matches are returned and the grandparent is never consulted; the
	 * result is null only when no scope in the chain matches.
	 */
	public INamedObject[] findByName(String name)
	{
		INamedObject[] retVal = findByName(name, getDeclaredMembers());
		INameScope scope = getParentScope();
		while ((retVal==null) && (scope!=null))
		{
			retVal = findByName(name, scope.getDeclaredMembers());
			scope = scope.getParentScope();
		}
		return retVal;
	}
	
	public INamedObject[] lookup(String name)
	{
		return findByName(name);
	}
	
	/**
	 * Always true here, marking this provider as a global scope.
	 */
	public boolean isGlobalScope()
	{
		return true;
	}

	public INameScope getParentScope()
	{
		return parentScope;
	}

	public void setParentScope(INameScope parentScope)
	{
		this.parentScope = parentScope;
	}

	/**
	 * Orders by the string form ignoring case, so two providers whose toString differs only in
	 * letter case compare as 0.
	 */
	public int compareTo(Object o)
	{
		return this.toString().compareToIgnoreCase(o.toString());
	}

}
