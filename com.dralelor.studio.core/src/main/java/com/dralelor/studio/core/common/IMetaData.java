package com.dralelor.studio.core.common;

/**
 * A meta data holder.
 *
 */
public interface IMetaData {

	/**
	 * Returns the name of the meta data.
	 * @return the name of the meta data.
	 */
	String getName();

	/**
	 * Returns a user description of the meta data.
	 * 
	 * @return the description of the meta data.
	 */
	String getDescription();
}
