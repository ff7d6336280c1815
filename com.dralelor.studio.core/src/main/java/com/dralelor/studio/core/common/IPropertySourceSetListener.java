package com.dralelor.studio.core.common;

/**
 * A set listener for properties.
 */
public interface IPropertySourceSetListener {

	/**
	 * The property is about to be set to a value.
	 * 
	 * @param source the source of the property.
	 * @param propertyId the id of the property.
	 * @param value the new value of the property.
	 * 
	 * @return true to allow false otherwise.
	 */
	boolean propertyToSet(Object source, Object propertyId, Object value);
	
	/**
	 * The property has been set to a value.
	 * 
	 * @param source the source of the property.
	 * @param propertyId the id of the property.
	 * @param value the new value of the property.
	 */
	void propertySet(Object source, Object propertyId, Object value);
	
}
