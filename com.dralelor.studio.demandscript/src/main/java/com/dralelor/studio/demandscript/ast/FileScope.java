package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.metadata.BasicClassType;
import com.dralelor.studio.metadata.BasicMetadataProvider;
import com.dralelor.studio.metadata.IClassType;
import com.dralelor.studio.metadata.IMetadataProvider;
import com.dralelor.studio.metadata.INameScope;
import com.dralelor.studio.metadata.INamedObject;
import com.dralelor.studio.metadata.INamedType;
import com.dralelor.studio.metadata.IPackage;
import com.dralelor.studio.metadata.ScopeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * File scope represents a scope from top level of DS script. 
 */
public class FileScope implements INameScope, INamedObject {

	private String fileName;
	private GlobalScope globalScope;
	/**
	 * Set to the including file's scope when this scope is built for an included file, otherwise
	 * null. getParentScope prefers it over globalScope.
	 */
	private FileScope fileScope;
	// file scopes of included files
	private ArrayList<FileScope> includedFileScopes;
	// names of classes imported by "<use class="...">" statement
	private ArrayList<String> importedClasses;
	// names of packages imported by "<use package="...">"
	private ArrayList<String> importedPackages;
	// declared members of this file scope
	private ArrayList<INamedObject> declaredMembers;
	private INamedObject[] declaredMembersArray;
	// dynamic class types, indexed by the requested name and by the resolved type name
	private HashMap<String, DynamicClassType> dynamicClassTypes;
	// shared cache of file scopes, indexed by file name
	private static Map<String, FileScope> fileScopeCache = new HashMap<>();
	
	public FileScope(String fileName, FileScope parent) {
		// Requires the parent's own parent scope to be a GlobalScope, that is, a parent built with
		// the GlobalScope constructor.
		this(fileName, (GlobalScope)parent.getParentScope());
		fileScope = parent;
	}
	
	public FileScope(String fileName, GlobalScope parent) {
		this.fileName = fileName;
		this.globalScope = parent;
		includedFileScopes = new ArrayList<>();
		importedClasses = new ArrayList<>();
		importedPackages = new ArrayList<>();
		declaredMembers = new ArrayList<>();
		dynamicClassTypes = new HashMap<>();
	}
	
	
	public static void resetFileScopeCache() {
		fileScopeCache.clear();
	}
	
	public static FileScope getFileScopeFromCache(String fileName) {
		return fileScopeCache.get(fileName);
	}

	public static void removeFileScopeFromCache(String fileName) {
		fileScopeCache.remove(fileName);
	}

	/**
	 * Returns the dynamic class type for the given type name, resolved against the global scope
	 * and cached on first use. Returns null if the name does not denote a basic class type.
	 */
	public DynamicClassType getDynamicType(String name) {
		// Names that do not resolve to a BasicClassType are not cached, so each call resolves them
		// again.
		DynamicClassType dcType = dynamicClassTypes.get(name);
		if (dcType == null) {
			INamedType tref = ScopeUtils.resolveType(name, globalScope);
			if (tref instanceof BasicClassType) {
				dcType = new DynamicClassType((BasicClassType)tref, this);
				dynamicClassTypes.put(name, dcType);
				// Also stored under the resolved name, so a later lookup by either spelling hits
				// the same instance.
				dynamicClassTypes.put(tref.getName(), dcType);
			}
		}
		return dcType;
	}
	
	/**
	 * Returns the list of file scopes for all files that have been included to this file scope.
	 */
	public List<FileScope> getIncludedFileScopes() {
		return Collections.unmodifiableList(includedFileScopes);
	}
	
	/**
	 * Adds a file scope which represents a file set by "<include file=.../> statement".
	 */ 
	public void addIncludedFileScope(FileScope fs) {
		// Invalidates the cached array, as addDeclaredMember does, so the included members join it.
		declaredMembersArray = null;
		includedFileScopes.add(fs);
		// Registers the scope in the shared static cache, which getIncludedFileScope reads.
		fileScopeCache.put(fs.getFileName(), fs);
	}

	/**
	 * Returns a file scope for the included file by name or null if the specified file is not included.
	 */
	public FileScope getIncludedFileScope(String fileName) {
		// Reads the shared cache, so this returns any cached scope with that name, including
		// scopes registered by other file scopes.
		return fileScopeCache.get(fileName);
	}
	
	/**
	 * Returns the list of classes imported by "<use class="...">" statement.
	 */
	public List<String> getImportedClasses() {
		// Returns the live list, unlike getIncludedFileScopes.
		return importedClasses;
	}
	
	/**
	 * Adds a name to the list of classes imported by "<use class="...">" statement.
	 */
	public void addImportedClass(String name) {
		importedClasses.add(name);
	}
	
	/**
	 * Returns the list of packages imported by "<use package="...">" statement.
	 */
	public List<String> getImportedPackages() {
		return importedPackages;
	}
	
	/**
	 * Adds a package path to the list of packages imported by "<use package="...">" statement.
	 */
	public void addImportedPackage(String name) {
		importedPackages.add(name);
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String newFileName) {
		fileName = newFileName;
	}
	
	public boolean isGlobalScope() {
		return false;
	}

	public INamedObject[] getDeclaredMembers() {
		// The array is cached until addDeclaredMember clears it. Members of included scopes are
		// gathered recursively on rebuild.
		if (declaredMembersArray == null) {
			// scan all included file scopes for functions and vars
			ArrayList additionalDeclaredMembers = new ArrayList();
			for (int i=0; i<includedFileScopes.size(); i++) {
				INamedObject[] members = includedFileScopes.get(i).getDeclaredMembers(); 
				if (members != null && members.length > 0) {
					for (int j=0; j<members.length; j++) { 
						additionalDeclaredMembers.add(members[j]);
					}
				}
			}
			// update member array with functions and vars from included scripts
			ArrayList allMembers = new ArrayList(declaredMembers);
			allMembers.addAll(additionalDeclaredMembers);
			declaredMembersArray = new INamedObject[allMembers.size()];
			allMembers.toArray(declaredMembersArray);
		}
		return declaredMembersArray;
	}
	
	public void addDeclaredMember(INamedObject object) {
		// Invalidates the cached array so the next getDeclaredMembers rebuilds it.
		declaredMembersArray = null;
		declaredMembers.add(object);
	}
	
	public INameScope getParentScope() {
		if (fileScope != null)
			return fileScope;
		else
			return globalScope;
	}
	
	/**
	 * Returns the list of all imported (visible) class types. This includes all classes imported with 
	 * "<use class=..." statement, classes imported from packages specified with "<use package=...", 
	 * but excludes all non-imported classes from global scope. 
	 */
	public INamedObject[] getVisibleImportedClasses() {
		// resolve imported classes first
		TreeSet visibleClasses = new TreeSet();
		INamedObject[] objs;
		int len;
		for (int i=0, imax=importedClasses.size(); i < imax; i++) {
			objs = ScopeUtils.resolve(importedClasses.get(i), globalScope);
			// A null resolve result counts as no matches.
			len = objs == null ? 0 : objs.length;
			for (int j=0; j < len; j++)
				if ((objs[j] instanceof IClassType))
					visibleClasses.add(objs[j]);
		}
		for (int i=0, imax=importedPackages.size(); i < imax; i++) {
			objs = ScopeUtils.resolve(importedPackages.get(i), globalScope);
			len = objs == null ? 0 : objs.length;
			for (int j=0; j < len; j++) {
				INamedObject obj = objs[j];
				if (obj instanceof IPackage) {
					IPackage p = (IPackage)obj;
					INamedObject[] packageMembers = p.getDeclaredMembers();
					for (int k=0, kmax=packageMembers.length; k<kmax; k++) {
						if (packageMembers[k] instanceof IClassType)
							visibleClasses.add(packageMembers[k]);
					}
				}
			}
		}
		INamedObject[] classTypes = new INamedObject[visibleClasses.size()];
		visibleClasses.toArray(classTypes);
		return classTypes;
	}

	/**
	 * Finds and returns a member according to rules of symbol resolution in DemandScript.
	 * Found member is one of the following: a member of current or included file scope, 
	 * an imported global type or a predefined type. Returns null if not found. Note, that 
	 * multiple members with the same name can be found.  
	 */
	public INamedObject[] lookup(String name) {
		INamedObject member;
		INamedObject[] objs;
		
		// if name describes dynamic class type, return it
		member = (INamedObject)dynamicClassTypes.get(name);
		if (member != null)
			return new INamedObject[]{member};
		
		// if name describes declared member, return it
		objs = BasicMetadataProvider.findByName(name, getDeclaredMembers());
		if (objs != null)
			return objs;
	
		// if name specifies fully qualified type name, find and return it
		String iclassName;
		for (int i=0, imax=importedClasses.size(); i < imax; i++) {
			iclassName = importedClasses.get(i); 
			// The '.' keeps "Bar" from matching "x.FooBar" while still matching "x.Bar".
			if (iclassName.endsWith('.' + name))
				// use class statement uses fully qualified type name;
				// type name must match unqualified search name 
				return ScopeUtils.resolve(iclassName, globalScope);
		}
		// if name is associated with an imported type, return it; a qualified name or a 
		// package might be required for name resolution
		for (int i=0, imax=importedPackages.size(); i < imax; i++)
			if ((objs = ScopeUtils.resolve(importedPackages.get(i) + "." + name, globalScope)) != null)
				return objs;

		// if name is found in global scope, return it;
		// TopLevel.global is searched before TopLevel
		objs = ScopeUtils.resolve("TopLevel.global", globalScope);
		// Only the first resolved object is used as the scope to search.
		if (objs != null && objs[0] instanceof INameScope)
			if ((objs = ((INameScope)objs[0]).lookup(name)) != null)
				return objs;
		objs = ScopeUtils.resolve("TopLevel", globalScope);
		if (objs != null && objs[0] instanceof INameScope) 
			if ((objs = ((INameScope)objs[0]).lookup(name)) != null)
				return objs;
		// check included file scopes
		for (int i=0, imax=includedFileScopes.size(); i < imax; i++)
			if ((objs = includedFileScopes.get(i).lookup(name)) != null)
				return objs;
		return null;
	}
	
	public int getDeclarationOffset() {
		return -1;
	}

	/**
	 * Every file scope compares equal to any object, so a sorted set keeps only one of them.
	 */
	public int compareTo(Object o) {
		return 0;
	}

	public IMetadataProvider getMetadataProvider() {
		return null;
	}

	public String getName() {
		return getFileName();
	}
	
	public String getDisplayName() {
		return getFileName();
	}
	
	public String getDescription() {
		return "File Scope " + getDisplayName();
	}
	
	public INameScope getDefiningScope() {
		return getParentScope();
	}
	
	public Object getProperty(String key) {
		// Properties are never stored, so this always returns null.
		return null;
	}

	public void setProperty(String key, Object value) {
		// properties are not stored
	}	
}
