package com.dralelor.studio.metadata;

/**
 * Represents a type following a simple name scheme.
 */
public class BasicTypeReference implements ITypeReference
{

	/**
	 * The name is looked up in lookupScope only on the first resolve() call, not at construction.
	 */
	private String typeName;
	private INamedType resolvedType;
	private INameScope lookupScope;

	/**
	 * Creates an instance of this type that refers to the given type name.
	 * 
	 * @param lookupScope
	 *            the containing scope where the type name should be resolved
	 * @param typeName
	 *            the name of the type that is referred to
	 */
	public BasicTypeReference(INameScope lookupScope, String typeName)
	{
		this.lookupScope = lookupScope;
		this.typeName = typeName;
	}

	/**
	 * Convenience method for creating a type reference from a given type.
	 * Please be aware that this does not resolve the type reference but simply
	 * uses info (name, declaring scope) of the given type.
	 * 
	 * @param namedType the type to refer to
	 */
	public BasicTypeReference(INamedType namedType)
	{
		this(namedType.getDefiningScope(), namedType.getName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.metadata.ITypeReference#getTypeName()
	 */
	public String getTypeName()
	{
		return typeName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.metadata.ITypeReference#resolve()
	 */
	public INamedType resolve()
	{
		// A failed lookup leaves resolvedType null, so later calls try again. A successful result
		// is cached and never looked up again.
		if (resolvedType == null)
		{
			resolvedType = ScopeUtils.resolveType(typeName, lookupScope);
		}
		return resolvedType;
	}
}
