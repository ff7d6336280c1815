package com.dralelor.studio.metadata;

/**
 * Represents a method within the API metadata.
 */
public class BasicMethod extends BasicFunction implements IMethod
{
	
	private BasicClassType definingClass;
	private boolean instanceMember;
	private boolean deprecated;
	
	/**
	 * Creates an instance of this class and adds it to the given defining class.
	 * 
	 * @param definingClass class this method belongs to
	 * @param name name of the function
	 * @param description description of the function
	 * @param returnType return type of the function as reference
	 */
	public BasicMethod(BasicClassType definingClass, String name, 
		String description, ITypeReference returnType)
	{
		// The defining class also serves as the defining scope passed to the superclass.
		super(name, description, returnType, definingClass);
		this.definingClass = definingClass;
		// Methods start as instance members; setInstanceMember(false) marks class-level ones.
		this.instanceMember = true;
		// The method registers itself with its class, so definingClass must not be null and every
		// construction adds one more method to it.
		definingClass.addMethod(this);
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.IMethod#getDefiningType()
	 */
	public INamedType getDefiningType()
	{
		return definingClass;
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.IMethod#isInstanceMember()
	 */
	public boolean isInstanceMember()
	{
		return instanceMember;
	}
	
	public void setInstanceMember(boolean instanceMember)
	{
		this.instanceMember = instanceMember;
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.IMethod#isDeprecated()
	 */
	public boolean isDeprecated()
	{
		return deprecated;
	}

	public void setDeprecated(boolean deprecated)
	{
		this.deprecated = deprecated;
	}

	/**
	 * Example: method "get" in a class displayed as "Map" shows as "get - Map".
	 */
	public String getDisplayName()
	{
		String retVal = super.getDisplayName();
		INameScope scope = getDefiningScope();
		if (scope instanceof INamedObject)
		{
			retVal = retVal + " - " + ((INamedObject)scope).getDisplayName();
		}
		return retVal;
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.IMethod#isOverridingMethod()
	 */
	public boolean isOverridingMethod()
	{
		// Walks the whole supertype chain, not only the direct parent, and returns true at the
		// first method with a matching signature.
		IClassType parentType = definingClass.getSupertype();
		while (parentType != null)
		{
			IMethod[] methods = parentType.getDefinedMethods();
			for (IMethod method : methods)
			{
				if (hasSameSignature(method))
					return true;
			}
			
			parentType = parentType.getSupertype();
		}
		
		return false;
	}
	
	protected boolean hasSameSignature(IMethod method)
	{
		// Names must match exactly and parameter counts must be equal; parameter names are never
		// compared.
		if (!getName().equals(method.getName()))
			return false;
		
		IVariable[] params1 = getDeclaredParameters();
		IVariable[] params2 = method.getDeclaredParameters();
		
		if (params1.length != params2.length)
			return false;
		
		for (int i = 0, n = params1.length; i < n; i++)
		{
			INamedType type1 = params1[i].getDeclaredType();
			INamedType type2 = params2[i].getDeclaredType();
			
			if (type1 != type2 && (type1 == null || !type1.equals(type2)))
				return false;
		}
		
		return true;
	}

}
