package com.dralelor.studio.core.common.search;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.search.ui.ISearchResultViewEntry;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * search result property source adapter
 * 
 * returns the properties of the marker itself, but if no <br>
 * marker property ( = marker attributes) has been found <br>
 * asks the occurence, if it exists
 * 
 *  
 */
public class SearchResultPropertySourceAdapter extends
                AbstractPropertySourceAdapter
{

    /**
     * property describing marker id
     */
    public final static String PROP_ID_ID = "id";

    /**
     * property describing marker type
     */
    public final static String PROP_ID_TYPE = "type";

    /**
     * property describing marker resource
     */
    public final static String PROP_ID_RESOURCE = "resource";

    /**
     * cached once a property source was built; while it stays null the lookup is tried again on
     * every call
     */
    IPropertySource resultPropSource = null;

    /**
     * constructor
     * 
     * @param input the input object
     */
    public SearchResultPropertySourceAdapter(Object input)
    {
        super(input);
    }

    /**
     * returns list of all marker properties
     * 
     * the list contains the ID,Type, and Resource as well as all resource
     * attributes
     * 
     * @return List the list of property descriptors ( but is not cached at this
     *         point )
     */
    protected List getDebuggingPropertyDescriptors()
    {
        // without a selected marker there are no debugging descriptors and null is returned
        IMarker m = getMarker();

        if (m != null)
        {
            List propList = new ArrayList();

            // add the default properties
            propList.add(new BeehivePropertyDescriptor(
                                                   PROP_ID_ID, "ID",
                                                   "General", null,
                                                   null, true));
            propList.add(new BeehivePropertyDescriptor(
                                                   PROP_ID_TYPE, "Type",
                                                   "General", null,
                                                   null, true));
            propList.add(new BeehivePropertyDescriptor(
                                                   PROP_ID_RESOURCE,
                                                   "Resource", "General",
                                                   null, null, true));

            // add special property to retrieve beehive element
            propList.add(new BeehivePropertyDescriptor(
                                                   "_beehiveElement_",
                                                   "Beehive Element",
                                                   "General", null,
                                                   null, true));

            // add the storage properties
            try
            {
                // marker attribute keys are strings; any CoreException drops the whole list
                for (String id : m.getAttributes().keySet())
                {
                    // the "_attribute_" prefix must match the prefix stripped in getPropertyValue,
                    // e.g. attribute "lineNumber" becomes id "_attribute_lineNumber"
                    propList.add(new BeehivePropertyDescriptor(
                                                           "_attribute_"
                                                                           + id,
                                                           id,
                                                           "Attributes",
                                                           null, null, true));

                }
                return propList;
            }
            catch (CoreException e)
            {
                // on failure null is returned, not a partial list
                BeehivePlugin.log(e);
            }

        }

        return null;
    }

    /**
     * Method getPropertyValue.
     * 
     * @param id Object
     * @return Object
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
     */
    public Object getPropertyValue(Object id)
    {
        IMarker m = getMarker();

        if (m != null)
        {
            try
            {

                // marker properties win; ids that match none of them fall through to the result
                // property source and then to super
                if (PROP_ID_ID.equals(id))
                {
                    // the marker id is a long and is returned as a string
                    return String.valueOf(m.getId());
                }
                else if (PROP_ID_TYPE.equals(id))
                {
                    return m.getType();
                }
                else if (PROP_ID_RESOURCE.equals(id))
                {
                    return m.getResource();
                }
                else if ((String.valueOf(id)).startsWith("_attribute_"))
                {
                    // strips the prefix added in getDebuggingPropertyDescriptors to get the raw
                    // attribute name
                    return m.getAttribute(String.valueOf(id).substring(
                                                                       "_attribute_".length()));
                }
                else if ("_beehiveElement_".equals(id))
                {
                    return BeehiveMarkerManager.getBeehiveElement(m);
                }
            }
            catch (CoreException e)
            {
                // after logging, the lookup falls through to the result property source
                BeehivePlugin.log(e);
            }

        }

        // also reached when a marker exists but the id is not a marker property
        IPropertySource resultPropertySource = getResultPropertySource();
        if (resultPropertySource != null)
        {
            return resultPropertySource.getPropertyValue(id);
        }

        return super.getPropertyValue(id);
    }

    /**
     * delegate to result property source
     * 
     * @return List list of property descriptors
     */
    protected List getPropertyDescriptorList()
    {
        // get result property source and delegate to it
        // if one exists ..
        IPropertySource resultpropsource = getResultPropertySource();
        if (resultpropsource != null)
        {

            // copied into a new list, so changes to the list do not touch the source's array
            IPropertyDescriptor[] descriptors = resultpropsource.getPropertyDescriptors();
            List descrList = new ArrayList(descriptors.length);

            for (int i = 0; i < descriptors.length; i++)
            {
                descrList.add(descriptors[i]);
            }

            return descrList;

        }

        // without a result property source there are no descriptors here; debugging descriptors
        // come from a separate method
        return null;
    }

    /**
     * @return IMarker
     */
    protected IMarker getMarker()
    {
        // the input must be an ISearchResultViewEntry, otherwise this throws ClassCastException
        return ((ISearchResultViewEntry) getInput()).getSelectedMarker();
    }

    /**
     * can be overriden to provide a property source in case
     * that the work was not done by using eclipse markers
     * e.g. for a quick find
     * 
     * most information can be derived from the search creator
     * attribute of a marker 
     */
    protected IPropertySource getResultPropertySource()
    {
        // built lazily; once non null it is never rebuilt for this adapter
        if (resultPropSource == null)
        {
            IMarker marker = getMarker();

            if (marker != null)
            {
                // Throwable is caught so reflection and class loading failures leave
                // resultPropSource null instead of failing the properties view
                try
                {
                    // only markers of this type or a subtype carry the contextElement and
                    // searchCreator attributes read below
                    if (marker.isSubtypeOf("com.dralelor.studio.core.beehive_element_searchmarker"))
                    {
                        // attribute: contextElement
                        // attribute: searchCreator

                        String contextElementString = marker.getAttribute(
                                                                          "contextElement",
                                                                          "");
                        // the empty default means the attribute is absent, and nothing is built
                        if (contextElementString.length() > 0)
                        {
                            // the context element is recreated from its string form; null stops
                            // the lookup
                            BeehiveElement ctxElem = BeehiveElementManager.getInstance().create(
                                                                                                contextElementString);
                            if (ctxElem != null)
                            {
                                String searchCreatorClass = marker.getAttribute(
                                                                                "searchCreator",
                                                                                "");

                                if (searchCreatorClass.length() > 0)
                                {
                                    // searchCreator must name a SearchRunnable subclass with a
                                    // public (BeehiveElement) constructor, such as
                                    // ReferencesSearchRunnable
                                    SearchRunnable searchRunnable = (SearchRunnable) Class.forName(
                                                                                                   searchCreatorClass).getConstructor(
                                                                                                                                      new Class[] { BeehiveElement.class }).newInstance(
                                                                                                                                                                                        new Object[] { ctxElem });



                                    // describes the element stored on the marker, not the context
                                    // element; a null adapter leaves the cache empty for the next
                                    // call
                                    resultPropSource = AdapterTool.getPropertySourceAdapter(searchRunnable.getResultDescription(
                                                                                                                                                   BeehiveMarkerManager.getBeehiveElement(marker)));

                                }
                            }
                        }
                    }
                }
                catch (Throwable e)
                {
                    // log any failure, including class loading errors
                    BeehivePlugin.log(e);
                }
            }
        }

        return resultPropSource;
    }
}
