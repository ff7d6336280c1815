package com.dralelor.studio.util;

import com.dralelor.studio.common.tools.cache.LRUCache;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;

/**
 * Java Type cache.
 * 
 */
public class JavaTypeCache extends LRUCache
{
	
	/**
	 * A null type is stored as this marker so a failed lookup can be cached too; getType turns the
	 * marker back into null.
	 */
	private static Object NO_TYPE = new Object();
	
	/**
	 * One key object is reused for every lookup, so getType allocates no key per call.
	 */
	JavaTypeName tester = new JavaTypeName(null, null); // for testing the map
	
	public JavaTypeCache()
	{
		super(1000); // max cache size
	}
	
	/**
	 * Add a IType to cache.
	 * 
	 * @param fqn
	 * @param project
	 * @param type
	 */
	public void putType(String fqn, IJavaProject project, IType type)
	{
		if(type == null)
		{
			super.put(new JavaTypeName(fqn, project), NO_TYPE);
		}
		else
		{
			super.put(new JavaTypeName(fqn, project), type);
		}
	}
	
	/**
	 * Gets the cached type if available.
	 * 
	 * @param fqn
	 * @param project
	 * @return
	 */
	public IType getType(String fqn, IJavaProject project)
	{
		// The key is reassigned in place, so it only holds this call's fqn and project until the
		// next lookup.
		tester.assign(fqn, project); // reuse tester keys
		Object answer = super.get(tester);
		if(answer == NO_TYPE)
		{
			return null;
		}
		return (IType)answer;
	}
	
	static class JavaTypeName
	{
		
		private String name;
		private IJavaProject javaProject;
		
		JavaTypeName(String name, IJavaProject javaProject)
		{
			assign(name, javaProject);
		}
		
		void assign(String name, IJavaProject javaProject) {
			this.name = name;
			this.javaProject = javaProject;
		}
		
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			JavaTypeName other = (JavaTypeName)obj; 
			if(javaProject == null && other.javaProject != null)
			{
				return false; // one can have null project
			}
			if(name.equals(other.name) && // shortcut the most common mismatch
					((javaProject == null && other.javaProject == null || javaProject.equals(other.javaProject))))
			{
				return true;
			}
			return false;
		}
		
		public int hashCode()
		{
			// The hash uses only the name, so the same type name in different projects lands in
			// one bucket and equals tells them apart. fqn must not be null here or in equals.
			return name.hashCode(); // usually the type names are unique already
		}
	}
	
}
