package com.dralelor.studio.metadata;

/**
 * A basic named type.
 */
public class BasicNamedType extends BasicNamedObject implements INamedType
{

	/**
	 * Fully initializes a new instance.
	 */
	public BasicNamedType(String name, String description, INameScope definingScope)
	{
		super(name, description, definingScope);
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.metadata.INamedType#isPredefinedType()
	 */
	public boolean isPredefinedType()
	{
		// Every instance reports itself as predefined unless a subclass overrides this.
		return true;
	}

}
