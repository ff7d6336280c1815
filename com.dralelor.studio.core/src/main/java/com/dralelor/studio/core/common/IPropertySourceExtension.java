package com.dralelor.studio.core.common;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Properties tabs support special similar properties comparison. This is used
 * to gather similar property structures from different beehive elements of the
 * same type and to display them as one list to modify the properties of all
 * beehive elements.
 */
public interface IPropertySourceExtension extends IPropertySource {
    /**
     * Values returned by getLayout: properties laid out vertically or shown as a table. The layout
     * is one of the special equality properties, so elements with different layouts are not
     * treated as similar and their properties are not merged into one list.
     */
    public static final int LAYOUT_VERTICAL = 1;
    /**
     * The only other layout value; getLayout is expected to return one of these two constants.
     */
    public static final int LAYOUT_TABLE = 2;

    /**
     * @return the property, which's property name is to use as key in the
     *         property tab similarity comparison
     */
    public Object getMainProperty();

    /**
     * Returns the descriptor for the property that acts as a label decorator for
     * this element.
     * 
     * @return The property that is used as decorator
     */
    public IPropertyDescriptor getMainPropertySourceDescriptor();

    /**
     * @return the value of the main property
     */
    public Object getMainPropertyValue();

    /**
     * Sets the default property value of the property source.
     */
    public void setMainProperty(Object value);

    /**
     * Returns a list of properties ids that must be equal for similarity.
     * 
     * @return a list of values
     */
    public List getEqualityTestPropertyIds();

    /**
     * Returns a list of property descriptors for all properties that are not
     * equal in all selected items. This list contains the property to use as
     * decorator e.g. name of a tab. This list will get the valid property source
     * for each entry in the property sheet and is used to determine the entries
     * editable values.
     * <p>
     * The list also contains special equality properties e.g. depth of kids,
     * layout of tab. These properties must be equal for similarity.
     * <p>
     * The properties to compare for name and value are retrieved from the
     * AllPropertyDescriptors array, therefore they must all be included in the
     * AllPropertyDescriptor array. If a descriptor is returned here, that is not
     * included in the property source descriptors, then it will be added to the
     * AllPropertyDescriptors temporarily and removed before after selection or
     * selection changed event.
     *
     */
    public List getMainSimilarPropertyDescriptors();

    /**
     * Returns a list of property descriptors for all properties that are not
     * equal in all selected items BUT which are subordinated. Properties of this
     * group are available to modify but do not render entries in the properties
     * entry list. When editing such a property and all visible properties are
     * equal.
     * <p>
     * The properties to compare for name and value are retrieved from the
     * AllPropertyDescriptors array, therefore they must all be included in the
     * AllPropertyDescriptor array. If a descriptor is returned here, that is not
     * included in the property source descriptors, then it will be added to the
     * AllPropertyDescriptors temporarily and removed before after selection or
     * selection changed event.
     * 
     * @return the list of property descriptors to compare for value
     *         differences. Must not be null.
     */
    public List getSecondarySimilarPropertyDescriptors();

    /**
     * Returns a set of property descriptor IDs for child elements of the
     * implementor. This is used to compare the number and order
     * of child elements.
     * 
     * @return the set of child property descriptor IDs (Empty set if none 
     *				should be used for comparation, never <code>null</code>)
     */
    public Set getSimilarChildrenElements(); 

    /**
     * Returns a list of properties ids that are not comparable.
     * 
     * @return a list of values
     */
    public List getNonComparablePropertyIds();

    /**
     * @return list of property ids which should not initiate an
     *         update of property values.
     */
    public List getUIOnlyPropertyIds();

    /**
     * @return the layout used for the given object
     */
    public int getLayout(Object object);

    /**
     * @return the actions provided for the given object
     */
    public IAction[] getActions(Object object);
}
