/*
 * Rebuilds a tree of DObject instances from an XML stream by walking pull-parser events with a
 * single stack. An element with a dbo.type attribute becomes a new object of that class; an
 * element without one names a property of the object beneath it on the stack. When an element
 * closes, its text or its finished child object is handed to the parent through a per-class
 * DObjectHandler. The handler maps tag names, ignoring case, to set and addTo methods found by
 * reflection. Loaded classes and handlers are cached in static maps shared by all loads.
 */
package com.dralelor.studio.core.common;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.beehive.core.rapi.common.DDescription;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DObjectLoader {
	private static final String TYPE = "dbo.type";
	private static final String ID = "id";
	private static final String LOCALE = "localeId";

	private static DObjectLoader instance = null;

	private DObjectLoader() throws XmlPullParserException {
		factory = XmlPullParserFactory.newInstance();
	}

	public static DObjectLoader getInstance() throws XmlPullParserException {

		if (instance == null) {
			instance = new DObjectLoader();
		}

		return instance;

	}

	/**
	 * Expects nesting such as <obj dbo.type=...><prop>text</prop><list><child
	 * dbo.type=.../></list></obj>. Returns the first object created, or null if no element has a
	 * dbo.type. descriptionMap, when given, maps an id to the Vector of descriptions for the
	 * describable object with that id.
	 */
	public DObject getDObject(InputStream in, Map descriptionMap) throws Exception {

		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, "UTF-8");

		DObject result = null;

		int currentState = XmlPullParser.END_DOCUMENT;

		currentState = parser.getEventType();
		Stack objStack = new Stack();
		String txt = null;
		boolean hasText = false;
		
		while (currentState != XmlPullParser.END_DOCUMENT) {

			// Text is captured only while hasText is false, which holds from a plain start tag
			// until the next object start tag. Whitespace-only text clears txt, so a value tag
			// with blank content gets an empty string.
			if (currentState == XmlPullParser.TEXT && !hasText) {
				if(!parser.isWhitespace()){
					txt = parser.getText();
				}else{
					txt = null;
				}
			}
			
			if (currentState == XmlPullParser.START_TAG) {
				
				// Only elements with attributes can create objects. An element whose attributes
				// lack dbo.type is handled like a plain tag.
				if(parser.getAttributeCount() !=0){
					hasText = true;
					String dboType = null;

					for(int i=0; i<parser.getAttributeCount();i++){
						if(parser.getAttributeName(i).equals(TYPE)){
							dboType = parser.getAttributeValue(i);
							break;
						}
					}
					
					if(dboType == null){
						objStack.push(parser.getName());
						hasText = false;
						txt = null;
						currentState = parser.next();
						continue;
					}
					
					Object newObject = createNewInstance(dboType);
					
					DDescribableObject describableObject = null;
					DDescription describableDescription = null;
					
					if(newObject instanceof DDescribableObject){
						describableObject = (DDescribableObject)newObject;
						for(int i=0; i<parser.getAttributeCount();i++){

							if(parser.getAttributeName(i).equals(ID)){
								describableObject.setId(parser.getAttributeValue(i));

								// Without a map, descriptions is left as the new instance has it;
								// with a map, an id that has no entry gets an empty Vector. Only
								// the first id attribute is used.
								if(descriptionMap != null){
									Vector descriptions = (Vector)descriptionMap.get(describableObject.getId());

									if(descriptions != null){
										describableObject.descriptions = descriptions;
									}else{
										describableObject.descriptions = new Vector(0);
									}								
								}

								break;
							}

						}
					}else if(newObject instanceof DDescription){
						describableDescription = (DDescription)newObject;
						for(int i=0; i<parser.getAttributeCount();i++){
							if(parser.getAttributeName(i).equals(ID)){
								describableDescription.setId(parser.getAttributeValue(i));
							}else if(parser.getAttributeName(i).equals(LOCALE)){
								describableDescription.setLocaleId(parser.getAttributeValue(i));
							}
						}						
					}				
					
					objStack.push(newObject);
					
					if(result == null)result = (DObject) newObject;
				}else{
					objStack.push(parser.getName());
					hasText = false;
					txt = null;
				}
				
			
			}

			if (currentState == XmlPullParser.END_TAG) {

				// The popped entry is either a finished object or a closed tag name. When the
				// stack becomes empty nothing is assigned, so the root object finishes here with
				// no parent.
				Object child = objStack.pop();

				if(!objStack.isEmpty()){
					Object parentName = objStack.peek();

					// A child object sits inside a property tag, so the tag name is on top of the
					// stack and the owning object is one below it. For example, stack [order,
					// "lines", line] pops line and calls setValue(order, "lines", line).
					if(child instanceof DObject){
						DObject parent = (DObject) objStack.get(objStack.size()-2);
						getHandler(parent).setValue(parent, (String) parentName, (DObject) child);
					}else{
						DObject parent = (DObject) objStack.peek();

						// A tag named after a collection setter only wraps child objects, so its
						// end tag sets nothing. Any other tag gets the captured text, or an empty
						// string.
						if(!getHandler(parent).isCollectionTag((String)child)){
							getHandler(parent).setValue(parent, (String)child, txt != null ? txt: "");
						}
					}				
				}
			} 

			currentState = parser.next();
			
			if (currentState == XmlPullParser.END_DOCUMENT) break;
		}

		return result;
	}

	private Object createNewInstance(String className) throws Exception{
		Object ret = null;

		Class dObjectClass = (Class) dObjectClasses.get(className);

		if (dObjectClass == null) {
			// Loaded with this class's loader without running static initializers. The type check
			// runs before caching, so the map holds only DObject subclasses.
			dObjectClass = Class.forName(className, false, DObjectLoader.class.getClassLoader());
			if (!DObject.class.isAssignableFrom(dObjectClass)) {
				throw new IllegalArgumentException("Not a DObject type: " + className);
			}
			dObjectClasses.put(className, dObjectClass);
		}

		ret = dObjectClass.newInstance();

		return ret;
	}

	private XmlPullParserFactory factory = null;

	
	private static Map dObjectMethods = new HashMap();

	private static Map dObjectClasses = new HashMap();

	private DObjectHandler getHandler(Object obj) {

		Object methods = dObjectMethods.get(obj.getClass());

		if (methods == null) {
			methods = new DObjectHandler(obj.getClass());
			dObjectMethods.put(obj.getClass(), methods);
		}

		return (DObjectHandler) methods;
	}


	class DObjectHandler {

		private static final String SET = "set";

		private static final String ADD = "addTo";

		Map setters = new HashMap();

		Map collectionSetters = new HashMap();

		DObjectHandler(Class clazz) {

			// Only public methods with one parameter count. For example, setName(String) is stored
			// under NAME in setters, while a set method taking a DObject type, or addToItems, goes
			// under its upper-cased suffix in collectionSetters.
			Method methods[] = clazz.getMethods();

			for (int i = 0; i < methods.length; i++) {

				if (1 != methods[i].getParameterTypes().length) {
					continue;
				}

				if (methods[i].getName().startsWith(SET)) {
					String methodName = methods[i].getName().substring(SET.length()).toUpperCase();
					if (DObject.class.isAssignableFrom(methods[i].getParameterTypes()[0])) {
						collectionSetters.put(methodName, methods[i]);
					} else {
						setters.put(methodName, methods[i]);
					}
				} else if (methods[i].getName().startsWith(ADD)) {
					String methodName = methods[i].getName().substring(ADD.length()).toUpperCase();
					collectionSetters.put(methodName, methods[i]);
				}
			}
		}

		boolean isCollectionTag(String collectionCandidate) {
			return collectionSetters.containsKey(collectionCandidate.toUpperCase());
		}

		/**
		 * Returns whether a setter was found. The loader ignores the result, so tags with no
		 * matching setter are skipped.
		 */
		boolean setValue(DObject dObject, String name, Object value) throws Exception {

			if (dObject == null || name == null)
				return false;

			name = name.toUpperCase();
			Method singleValueSetMethod = (Method) setters.get(name);

			if (singleValueSetMethod != null) {
				// Text is converted only for String, boolean and int parameters. "true" in any
				// case gives true and any other text gives false; "42" gives 42, while empty or
				// non-numeric text makes Integer.valueOf throw NumberFormatException. A
				// single-value setter of any other type falls through to the collection lookup.
				if (singleValueSetMethod.getParameterTypes()[0] == String.class) {
					singleValueSetMethod.invoke(dObject, value);
					return true;
				} else if (singleValueSetMethod.getParameterTypes()[0] == boolean.class) {
					singleValueSetMethod.invoke(dObject, Boolean.valueOf((String) value));
					return true;
				} else if (singleValueSetMethod.getParameterTypes()[0] == int.class) {
					singleValueSetMethod.invoke(dObject, Integer.valueOf((String) value));
					return true;
				}
			}

			Method multiValueSetMethod = (Method) collectionSetters.get(name);

			if (multiValueSetMethod != null) {
				multiValueSetMethod.invoke(dObject, value);
				return true;
			}

			return false;
		}
	}

}
