package com.dralelor.studio.metadata;

/**
 * Represents a variable that is part of the API metadata.
 */
public class BasicVariable extends BasicNamedObject implements IVariable
{
	private ITypeReference typeRef;
	private boolean readOnly = false;

	/**
	 * Creates an instance of this class.
	 * 
	 * @param definingScope the scope this variable is defined in
	 * @param name name of this variable
	 * @param typeRef type of this variable
	 * @param description description of this variable
	 */
	public BasicVariable(INameScope definingScope, String name,
		ITypeReference typeRef, String description)
	{
		super(name, description, definingScope);
		this.typeRef = typeRef;
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.IVariable#getDeclaredType()
	 */
	public INamedType getDeclaredType()
	{
		// A null reference means the variable is untyped; otherwise resolution is deferred to the
		// reference.
		return (typeRef == null ? null : typeRef.resolve());
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.IVariable#isReadOnly()
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Sets whether this variable is read only or not.
	 */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	/**
	 * Examples: "count:Number" when the type resolves, "count:<<Unresolved:Foo>>" when it does
	 * not, and plain "count" with no type reference.
	 */
	public String getDisplayName()
	{
		INamedType type = getDeclaredType();
		String typeDesc = "";
		if (type != null)
		{
			typeDesc = ":" + type.getDisplayName();
		}
		else if (typeRef != null)
		{
			typeDesc = ":<<Unresolved:" + typeRef.getTypeName() + ">>";
		}
		return super.getDisplayName() + typeDesc;
	}


}
