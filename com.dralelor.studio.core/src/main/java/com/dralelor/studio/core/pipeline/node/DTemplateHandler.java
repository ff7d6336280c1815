package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DTemplate;

import java.lang.reflect.Method;

/**
 * Intended to abstract away the getters 
 * and setters for the objects so that
 * the type is all that is needed to be 
 * specified.
 */
class DTemplateHandler
{
	Method getter;
	Method setter;
	
	// names of the template accessor methods
	final static String GET = "getTemplate";
	final static String SET = "setTemplate";

	
	/**
	 * Constructor
	 * 
	 * @param clazz
	 * @throws Exception
	 */
	DTemplateHandler(Class clazz) throws Exception
	{
		// Class.getMethod only finds public methods, inherited ones included. A class that lacks
		// either accessor fails here with NoSuchMethodException, not later on use.
		getter = clazz.getMethod(GET, new Class[0]);
		// The setter must take exactly DTemplate. An overload taking a supertype or subtype is not
		// matched.
		setter = clazz.getMethod(SET, new Class[] {DTemplate.class});
	}
	
	/**
	 * Retrieves the {@link DTemplate} from the
	 * specified object using the getTemplate method
	 */
	DTemplate get(Object _do) throws Exception
	{
		// Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
		return (DTemplate) getter.invoke(_do, new Object[0]);
	}
	/**
	 * Sets the {@link DTemplate} in the
	 * specified object using the setTemplate method
	 */
	void set(Object _do, DTemplate template) throws Exception
	{
		setter.invoke(_do, new Object[] {template});
	}
	
}
