/*
 * Keeps a small table of adapter handlers, matched by exact class, on top of the transient
 * properties. setAdapterHandler adds, replaces or removes entries, getAdapterHandler looks them
 * up, and getAdapter tries this table first before falling back to the inherited lookup.
 */
package com.dralelor.studio.core.common;

/**
 * Extends the property assignable element.
 * Some {@link BeehiveElement} implementations need to have adapter handlers
 * which can be used for certain APIs. This class allows the setting of adapter
 * handler directly.
 * <p>
 * These Adapter Handlers are changeable.
 */
public class LocalAdapterHandlerElement extends PropertyAssignableElement implements ILocalAdapterHandler {
    /**
     * Parallel arrays in which adapters[k] pairs with handlers[k]; both are null when the table is
     * empty, and they are always resized together.
     */
    private Class[] adapters = null;
    private Object[] handlers = null;

    public void setAdapterHandler(Class adapterClass, Object handler) {

        // A null class is ignored. A null handler means removal, and an already registered class
        // keeps its slot and only gets its handler replaced.
        if (null != adapterClass) {
            int handlerIndex = getHandlerIndex(adapterClass);
            if (null != handler) {
                if (-1 == handlerIndex) {
                    if (adapters == null) {
                        handlerIndex = 0;
                        adapters = new Class[1];
                        handlers = new Object[1];
                    } else {
                        handlerIndex = adapters.length;
                        Class[] newAdapters = new Class[adapters.length + 1];
                        Object[] newHandlers = new Object[handlers.length + 1];
                        System.arraycopy(adapters, 0, newAdapters, 0, adapters.length);
                        System.arraycopy(handlers, 0, newHandlers, 0, handlers.length);
                        adapters = newAdapters;
                        handlers = newHandlers;
                    }
                }
                adapters[handlerIndex] = adapterClass;
                handlers[handlerIndex] = handler;
            } else if (-1 != handlerIndex) {
                // Removing the only entry puts the table back into its null, empty state.
                if (1 == adapters.length) {
                    adapters = null;
                    handlers = null;
                } else {
                    Class[] newAdapters = new Class[adapters.length - 1];
                    Object[] newHandlers = new Object[handlers.length - 1];

                    int i = 0;
                    // i and j advance together, so any slot before the removed one keeps its index
                    // and any slot after it moves down by one. For example, removing index 1 from
                    // three entries copies 0 to 0 and 2 to 1.
                    for (int j = 0; j < handlers.length; i++) {
                        if (j != handlerIndex) {
                            int to = i;
                            if (i >= handlerIndex)
                                to--;
                            newAdapters[to] = adapters[j];
                            newHandlers[to] = handlers[j];
                        }
                        j++;
                    }

                    adapters = newAdapters;
                    handlers = newHandlers;
                }
            }
        }
    }

    /**
     * Removes all existing adapter handlers. 
     */
    protected void removeAllHandlers() {
        adapters = null;
        handlers = null;
    }

    public Object getAdapterHandler(Class adapterClass) {
        int handlerIndex = getHandlerIndex(adapterClass);
        if (-1 != handlerIndex) {
            return handlers[handlerIndex];
        }
        return null;
    }

    /**
     * A handler registered here hides whatever the inherited lookup would return for that class.
     */
    public Object getAdapter(Class adapterClass) {
        Object adapterHandler = getAdapterHandler(adapterClass);
        if (null == adapterHandler) {
            adapterHandler = super.getAdapter(adapterClass);
        }
        return adapterHandler;
    }

    /**
     * Compares classes by identity, so a handler registered for a supertype is not found when a
     * subtype is asked for.
     */
    private int getHandlerIndex(Class adapterClass) {
        if (adapters != null) {
            for (int i = 0; i < adapters.length; i++) {
                if (adapters[i] == adapterClass) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

}
