package com.dralelor.studio.core.common;

import java.util.Map;

/**
 * This interface allows to attach properties to any object.
 * Implementations should store any properties as transient.
 */
public interface IPropertyAssignable {
    /**
     * PropertyAssignableElement rejects a null key and treats a null value as removal of the
     * entry.
     */
    void setProperty(String key, Object value);

    Object getProperty(String key);

    Map properties();
}
