package com.dralelor.studio.wst.extension.tags;

import java.util.List;

/**
 * Metadata for one tag attribute; AbstractAttr supplies defaults for everything but the name.
 */
public interface IAttr {

	/**
	 * Get Name of the attribute
	 */
	public String getName();

	boolean isRequired();

	boolean isMultipleAllowed();

	/**
	 * 
	 * @return list of values allowed for an attribute value. use empty list to
	 *         support all values
	 */
	public List<String> getValues();

	/**
	 * Text to explain the purpose and usage of this attribute
	 */
	public String getDescription();

	/**
	 * Define the type to indicate if user is allowed only expression or string
	 * value
	 */
	public Type getType();
}
