package com.dralelor.studio.core.common.search;

import com.dralelor.studio.core.common.BeehiveElement;

/**
 * filter for children
 * 
 * 
 */
class ChildrenFilter implements ISearchFilter
{
    /**
     * filled once in the constructor; select never asks the parent for its children again
     */
    BeehiveElement[] children;
    BeehiveElement parent;
    boolean directChildrenOnly;

    /**
     * constructor
     * 
     * @param parent the parent
     * @param directChildrenOnly flag whether only direct children
     *            should be considered
     */
    ChildrenFilter(BeehiveElement parent, boolean directChildrenOnly)
    {
        this.parent = parent;
        this.directChildrenOnly = directChildrenOnly;

        // c is only used when direct children are requested
        BeehiveElement c[] = parent.getChildrenElements();

        if (directChildrenOnly)
        {
            children = c;
        }
        else
        {
            // otherwise the whole subtree below the parent is accepted
            children = parent.getAllChildren();
        }
    }

    /**
     * Method select.
     * 
     * @param toTest BeehiveElement
     * @return boolean
     */
    public boolean select(BeehiveElement toTest)
    {
        // take the parent itself if not only direct children requested
        if (!directChildrenOnly && toTest == parent)
        {
            return true;
        }

        // walk thru children list
        for (int i = 0; i < children.length; i++)
        {
            // compared by identity, not equals, so an equal but distinct instance is rejected;
            // each test scans the whole array
            if (toTest == children[i])
            {
                return true;
            }
        }

        return false;

    }
    
    /**
     * Method toString.
     * 
     * @return String
     */
    public String toString()
    {
            return "ChildrenFilter: accept children for parent: "
                            + parent
                            + " direct children only: "
                            + directChildrenOnly
                            + "(((" + children + ")))";
    }

}
