package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.ILocalizedStringConstants;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;

/**
 *         Structure containing the search criteria to run a search.
 *         
 *         
 */
public class BeehiveElementSearchCriteria
{
    /**
     * Null means every type matches, and toUserDescription then shows "[All Types]".
     */
    private Class searchedForClass = null;

    private boolean searchForCompatibleClasses = false;

    private String searchPattern = null;

    private BeehiveElement parent = null;

    /**
     * Defaults are direct children only, context treated as parent, case-sensitive, no pattern, no
     * parent and all properties.
     */
    private boolean directChildsOnly = true;

    private boolean considerContextAsParent = true;

    private String localizedStringProperty = null;

    /**
     * When true, target refs are compared case-insensitively.
     */
    private boolean ingnoreCase = false;

    /**
     * Package-private; callers obtain instances through
     * BeehiveElementSearchEngine.createSearchCriteria.
     */
    BeehiveElementSearchCriteria()
    {
    }

    /**
     * @return true (default) if only search this beehiveElement and their
     *         direct childs, or false if all subsequent children are included
     */
    public boolean isDirectChildsOnly()
    {
        return directChildsOnly;
    }

    /**
     * @return localized property ID search is limited to or null if the search
     *         includes al properties
     */
    public String getLocalizedStringProperty()
    {
        return localizedStringProperty;
    }

    /**
     * @return class of beehiveElement that is searched for
     */
    public Class getSearchedForClass()
    {
        return searchedForClass;
    }

    /**
     * @return whether other beehiveElement classes are matched as well, if their
     *         class extends or implements the class specified in
     *         getSearchedForClass()
     * @see getSearchedForClass()
     */
    public boolean isSearchForCompatibleClasses()
    {
        return searchForCompatibleClasses;
    }

    /**
     * @return search expression
     */
    public String getSearchPattern()
    {
        return searchPattern;
    }

    /**
     * @param directChildsOnly
     *        true (default) if only search this beehiveElement and their
     *        direct childs, or false if all subsequent children are included
     */
    public void setDirectChildsOnly(boolean directChildsOnly)
    {
        this.directChildsOnly = directChildsOnly;
    }

    /**
     * @param localizedStringProperty
     *        a localized property ID that the search is limited to
     */
    public void setLocalizedStringProperty(String localizedStringProperty)
    {
        this.localizedStringProperty = localizedStringProperty;
    }

    /**
     * @param searchedForClass
     *        class of beehiveElement to be searched for
     */
    public void setSearchedForClass(Class searchedForClass)
    {
        this.searchedForClass = searchedForClass;
    }

    /**
     * @param searchforcompatibleclasses
     *        whether to match other beehiveElement classes as well, if they
     *        extend or implement the class specified with setSearchedForClass
     * @see setSearchedForClass(Class)
     */
    public void setSearchForCompatibleClasses(boolean searchforcompatibleclasses)
    {
        this.searchForCompatibleClasses = searchforcompatibleclasses;
    }

    /**
     * @param searchPattern
     *        search expression
     */
    public void setSearchPattern(String searchPattern)
    {
        this.searchPattern = searchPattern;
    }

    /**
     * @return any direct beehiveElement parent limiting this search to or null
     *         if not set
     */
    public BeehiveElement getParent()
    {
        return parent;
    }

    /**
     * @param beehiveElement
     *        direct beehiveElement parent limiting this search to
     */
    public void setParent(BeehiveElement beehiveElement)
    {
        this.parent = beehiveElement;
    }

    /**
     * @return true if any set direct beehiveElement parents are considered as
     *         search base as well, leading to the actual search start beehiveElements
     *         being two levels deep into parents hierarchy.
     */
    public boolean isConsiderContextAsParent()
    {
        return considerContextAsParent;
    }

    /**
     * @param considerContextAsParent
     *        true if any set direct beehiveElement parents are to be considered
     *        as search base as well, leading to the actual search start
     *        beehiveElements being two levels deep into parents hierarchy.
     */
    public void setConsiderContextAsParent(boolean considerContextAsParent)
    {
        this.considerContextAsParent = considerContextAsParent;
    }

    /**
     * @return the description of the supplied user criteria
     */
    public String toUserDescription()
    {

        // A class that ElementManager does not know keeps the "[All Types]" text rather than
        // failing.
        String searchedClassName = " [All Types]";
        if (searchedForClass != null)
        {
            BElement element = ElementManager.getInstance().getElement(
                    searchedForClass);
            if (element != null)
            {
                searchedClassName = new StringBuilder().append(" [Type ")
                        .append(element.getName()).append("]").toString();
            }

        }
        String searchedProperty = "";
        // Shows the property's display name from DISPLAY_HELPER, not the raw property ID.
        if (localizedStringProperty != null)
        {
            searchedProperty = new StringBuilder().append(" in Property '")
                    .append(
                            ILocalizedStringConstants.DISPLAY_HELPER
                                    .getPropertyDisplayName(localizedStringProperty))
                    .append("'").toString();
        }
        // Example: with nothing set the result is "defined [All Types]". Pattern "a*" on a type
        // named T gives " expression 'a*' [Type T]"; that form starts with a space.
        String expression = "defined";
        if (searchPattern != null)
        {
            expression = new StringBuilder().append(" expression '").append(
                    searchPattern).append("'").toString();
        }
        return new StringBuilder().append(expression).append(
                searchedProperty).append(searchedClassName).toString();

    }

    /**
     * @return case-insensitive search
     */
    public boolean isIngnoreCase()
    {
        return ingnoreCase;
    }

    /**
     * @param ingnoreCase
     *        whether targets refs should be compared case-insensitive
     */
    public void setIngnoreCase(boolean ingnoreCase)
    {
        this.ingnoreCase = ingnoreCase;
    }
}
