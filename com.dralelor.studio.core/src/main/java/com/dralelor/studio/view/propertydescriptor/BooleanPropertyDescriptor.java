/*
 * Describes a boolean property whose choices come from a shared two-entry map of Boolean.TRUE and
 * Boolean.FALSE to "true" and "false". Values are displayed through one label provider shared by
 * all instances.
 */
package com.dralelor.studio.view.propertydescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Utility class for accessing a Boolean static enum type
 * 
 */
public class BooleanPropertyDescriptor extends MapPropertyDescriptor {

    /**
     * The static block fills this map once and every instance receives it, so any change to it
     * affects all boolean descriptors.
     */
    public static Map BOOLEAN_VALUES = new HashMap();

    public static final class BooleanLabelProvider extends LabelProvider {
        public String getText(Object element) {
            // Non-Boolean elements, null included, get an empty label.
            if (element instanceof Boolean) {
                return ((Boolean) element).toString();
            }
            return ""; //$NON-NLS-1$
        }
    }

    public static LabelProvider BOOLEAN_LABEL_PROVIDER;

    static {
        BOOLEAN_VALUES.put(Boolean.TRUE, "true"); //$NON-NLS-1$
        BOOLEAN_VALUES.put(Boolean.FALSE, "false"); //$NON-NLS-1$
        BOOLEAN_LABEL_PROVIDER = new BooleanLabelProvider();
    }

    public BooleanPropertyDescriptor(Object id, String displayName, String category,
            String helpContextIds, String[] filterFlags, boolean notEditable) {
        super(id, displayName, category, helpContextIds, filterFlags, notEditable, BOOLEAN_VALUES);
        this.setLabelProvider(BOOLEAN_LABEL_PROVIDER);
    }

    public BooleanPropertyDescriptor(Object id, String displayName, String category,
            String helpContextIds, String[] filterFlags, boolean notEditable, String description) {
        this(id, displayName, category, helpContextIds, filterFlags, notEditable);
        // A null description leaves the description as the other constructor set it.
        if (description != null) {
            setDescription(description);
        }
    }

}
