/*
 * Tree node whose children are read on demand from one bean property of the parent element. The
 * constructor introspects the parent's class once and keeps the getter of the property whose name
 * matches propertyName ignoring case; getChildrenElements invokes that getter on getParent() at
 * each call, so the children follow the property's current value.
 */
package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Subclass which uses the supplied property name to extract the children
 * from a property of the Beehive Element.
 */
public class PropertyBasedBeehiveTreeItem extends BeehiveTreeItem {
	private Method property = null;
	public PropertyBasedBeehiveTreeItem(String name, BeehiveElement parent, String propertyName) {
		this(name, parent, propertyName, null, null);
	}

	public PropertyBasedBeehiveTreeItem(String name, BeehiveElement parent, String propertyName, String toolTip,ImageDescriptor defaultDescriptor) {
		super(name, parent, toolTip, defaultDescriptor);
		try {
			BeanInfo info = Introspector.getBeanInfo(parent.getClass());
			PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
			for ( int i = 0; i < descriptors.length; i++ ) {
				// The loop does not stop at a match, so of names differing only in case the last
				// wins.
				if ( descriptors[i].getName().equalsIgnoreCase(propertyName)) {
					property = descriptors[i].getReadMethod();
				}
			}
			if ( property == null ) {
				System.out.println("Unable to find property: " + propertyName);
			}
		} catch ( IntrospectionException e ) {
			BeehivePlugin.log(e);
		}
	}

	public BeehiveElement[] getChildrenElements() {
		Object content = null;
		if ( property != null ) {
			try {
				content = property.invoke(getParent(),null);

			} catch ( Exception e ) {
				BeehivePlugin.log(e);
			}
		}
		// An array result is returned as is and a single element is wrapped; null, any other type,
		// a missing getter or a failed call gives the empty array.
		if ( content instanceof BeehiveElement[])  {
			return (BeehiveElement[]) content;
		} else if (content instanceof BeehiveElement) {
			return new BeehiveElement[]{(BeehiveElement)content};
		}
		return EMPTY_BEEHIVE_ELEMENTS;
	}
}
