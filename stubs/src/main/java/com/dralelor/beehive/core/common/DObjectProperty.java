/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*): the Studio reads and fills model
 * objects through their getX/isX, setX and addToX methods (DObjectLoader, change events), and
 * the writers here go through the same methods.
 */
package com.dralelor.beehive.core.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One persisted property of a model class: a getter with a matching setX (text value or single
 * object) or, for an Enumeration getter, a matching addToX (collection). Helper of the writers
 * and readers of the model's XML forms.
 */
public class DObjectProperty {

	/** String, boolean or int, kept as text. */
	public static final int VALUE = 0;

	/** A single model object. */
	public static final int OBJECT = 1;

	/** A list of model objects. */
	public static final int COLLECTION = 2;

	private static final Map cache = new HashMap();

	private final String name;
	private final int kind;
	private final Method getter;
	private final Method setter;

	private DObjectProperty(String name, int kind, Method getter, Method setter) {
		this.name = name;
		this.kind = kind;
		this.getter = getter;
		this.setter = setter;
	}

	/**
	 * The persisted properties of a model class, sorted by name.
	 */
	public static synchronized List of(Class clazz) {
		List props = (List) cache.get(clazz);
		if (props != null) {
			return props;
		}
		props = new ArrayList();
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method getter = methods[i];
			String getterName = getter.getName();
			if (getter.getParameterTypes().length != 0 || getter.getDeclaringClass() == Object.class) {
				continue;
			}
			String suffix;
			if (getterName.startsWith("get")) { //$NON-NLS-1$
				suffix = getterName.substring(3);
			} else if (getterName.startsWith("is") && getter.getReturnType() == boolean.class) { //$NON-NLS-1$
				suffix = getterName.substring(2);
			} else {
				continue;
			}
			if (suffix.length() == 0) {
				continue;
			}
			String name = Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
			Class type = getter.getReturnType();
			if (type == Enumeration.class) {
				Method adder = findMethod(methods, "addTo" + suffix, DObject.class); //$NON-NLS-1$
				if (adder != null) {
					props.add(new DObjectProperty(name, COLLECTION, getter, adder));
				}
			} else if (type == String.class || type == boolean.class || type == int.class || DObject.class.isAssignableFrom(type)) {
				Method setter = findMethod(methods, "set" + suffix, type); //$NON-NLS-1$
				if (setter != null) {
					props.add(new DObjectProperty(name, DObject.class.isAssignableFrom(type) ? OBJECT : VALUE, getter, setter));
				}
			}
		}
		Collections.sort(props, (a, b) -> ((DObjectProperty) a).name.compareTo(((DObjectProperty) b).name));
		props = Collections.unmodifiableList(props);
		cache.put(clazz, props);
		return props;
	}

	private static Method findMethod(Method[] methods, String name, Class type) {
		for (int i = 0; i < methods.length; i++) {
			Class[] params = methods[i].getParameterTypes();
			if (methods[i].getName().equals(name) && params.length == 1
					&& (params[0] == type || (type == DObject.class && DObject.class.isAssignableFrom(params[0])))) {
				return methods[i];
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public int getKind() {
		return kind;
	}

	/**
	 * The value type, or for a collection the type of its elements.
	 */
	public Class getType() {
		return setter.getParameterTypes()[0];
	}

	/**
	 * The value; for a collection an Enumeration of its elements.
	 */
	public Object get(DObject object) throws ReflectiveOperationException {
		return getter.invoke(object);
	}

	/**
	 * Sets the value; for a collection adds an element.
	 */
	public void set(DObject object, Object value) throws ReflectiveOperationException {
		setter.invoke(object, value);
	}

	/**
	 * Sets a text value, converted to the property's type.
	 */
	public void setText(DObject object, String text) throws ReflectiveOperationException {
		Class type = getType();
		if (type == boolean.class) {
			set(object, Boolean.valueOf(text));
		} else if (type == int.class) {
			set(object, Integer.valueOf(text));
		} else {
			set(object, text);
		}
	}
}
