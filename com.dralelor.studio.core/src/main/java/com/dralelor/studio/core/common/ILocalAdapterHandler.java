package com.dralelor.studio.core.common;

/**
 * Allows setting of adapter handler directly. 
 * Adapter handlers are changeable.
 */
public interface ILocalAdapterHandler {

	/**
	 * In LocalAdapterHandlerElement a null handler removes the registration, and lookup matches
	 * the class by identity.
	 */
	void setAdapterHandler(Class adapterClass, Object handler);
	
	Object getAdapterHandler(Class adapterClass);
	
}
