/*
 * Lookup of a key, relative to an owner object or null when there is none.
 */
package com.dralelor.studio.core.template.isml.analyze;

public interface IDictionary {
	Object get(Object owner, String key);
}
