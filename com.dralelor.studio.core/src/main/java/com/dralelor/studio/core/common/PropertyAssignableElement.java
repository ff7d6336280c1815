package com.dralelor.studio.core.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;

public class PropertyAssignableElement extends PlatformObject implements IPropertyAssignable {
    /*
     * For memory consumption reasons. Most of the time transient properties are just
     * not needed. But a HashMap as standard storage consumes quite some bytes. 
     * 
     * For most cases there are just one or two entries, so a single property is
     * stored directly in the two fields and a HashMap is used only for more. 
     */

    protected static Map UNMODIFIABLE_EMPTY_MAP = Collections.unmodifiableMap(new HashMap(1));

    /**
     * Encoding: null in property1 means no properties. A String is the single key, with its value
     * in property2. A Map holds two or more entries, and property2 then caches its unmodifiable
     * view.
     */
    protected Object property1 = null;
    protected Object property2 = null;

    /**
     * Returns the specific property.
     * 
     * @param property
     * @return the value of the property or <code>null</code>
     */
    public final Object getProperty(String property) {
        if (property == null)
            throw new IllegalArgumentException();

        if (property1 == null) {
            return null;
        } else if (property1 instanceof String) {
            if (property.equals(property1)) {
                return property2;
            } else {
                return null;
            }
        } else {
            return ((Map) property1).get(property);
        }
    }

    /**
     * Sets the specific property.
     * 
     * @param property
     * @param value
     */
    public final void setProperty(String property, Object value) {
        // A null key is rejected because a null property1 already means that no properties are
        // stored.
        if (property == null)
            throw new IllegalArgumentException();

        if (property1 == null) {
            // no properties yet
            if (value == null) {
                // nothing to store
                return;
            }
            property1 = property;
            property2 = value;
        } else if (property1 instanceof String) {
            // just one property yet
            if (property.equals(property1)) {
                // already existing
                property2 = value;
                if (value == null) {
                    // clear fields when removed
                    property1 = null;
                    property2 = null;
                }
            } else {
                if (value == null) {
                    // nothing to store
                    return;
                }
                // extend field to store two properties
                HashMap properties = new HashMap(2);
                properties.put(property1, property2);
                properties.put(property, value);
                // property2 is cleared since in map form it only holds the cached view created by
                // properties().
                property1 = properties;
                property2 = null;
            }
        } else {
            // more than one existing
            HashMap properties = (HashMap) property1;
            if (value == null) {
                // remove property
                properties.remove(property);
                // Back to the single-key form, which also replaces the cached view held in
                // property2.
                if (properties.size() == 1) {
                    // reduce to one property representation on removal
                    Map.Entry[] entrys = (Map.Entry[]) properties.entrySet().toArray(new Map.Entry[1]);
                    property1 = entrys[0].getKey();
                    property2 = entrys[0].getValue();
                }
            } else {
                // store property
                properties.put(property, value);
            }
        }
    }

    /**
     * Returns all properties of this object.
     * 
     * @return a map of properties and values of this instance.
     */
    public final Map properties() {
        if (property1 == null)
            return UNMODIFIABLE_EMPTY_MAP;

        if (property1 instanceof String) {
            // An immutable single-entry map; later changes to this object are not reflected in it.
            return Collections.singletonMap(property1, property2);
        }

        // The cached view is backed by the map, so later puts and removes stay visible through it.
        if (property2 == null) {
            property2 = Collections.unmodifiableMap((Map) property1);
        }
        return (Map) property2;
    }

    protected void removeAllProperties() {
        property1 = null;
        property2 = null;
    }

}
