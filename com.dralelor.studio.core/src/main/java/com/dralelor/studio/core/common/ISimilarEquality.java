package com.dralelor.studio.core.common;

/** 
 * Used for {@link BeehiveElement}s which might not be equal 
 * from identity point of view (equals) but are similar.
 */
public interface ISimilarEquality {
	/**
	 * Checks whether objects are similar. 
	 * 
	 * @param another The object to be compared
	 * 
	 * @return true if similar false otherwise.
	 */
	boolean isSimilar(Object another);
}
