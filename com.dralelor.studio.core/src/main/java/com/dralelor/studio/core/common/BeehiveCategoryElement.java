package com.dralelor.studio.core.common;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;

/**
 * Special Category Element for beehive.
 * 
 * 
 */
public class BeehiveCategoryElement extends BeehiveElement implements IBeehiveSpecialCheckable, IBeehiveElementContainer
{
    /**
     * assigns a beehive element to this category.
     * 
     * @param element The beehive element.
     * @throws BeehiveCoreException for any problem
     */
    public void assign(BeehiveElement element) throws BeehiveCoreException
    {
        // A public assign or unassign fires the change event after the membership change. The
        // do-variants fire nothing, which is what refresh relies on when it groups many elements
        // at once.
        doAssign(element);
        fireElementChangeEvent(IBeehiveElementChangeEvent.CHILDREN);
    }

    /**
     * assigns a beehive element to this category without firing a change event.
     * 
     * @param element BeehiveElement
     * @throws BeehiveCoreException for any problem
     */
    void doAssign(BeehiveElement element) throws BeehiveCoreException
    {
        // Precondition: the element is ICategorizable and its category name equals this category's
        // identifying name. Otherwise the assertion throws before anything is added.
        Assert.isTrue(element instanceof ICategorizable && this.getIdentifyingName().equals(((ICategorizable)element).getCategoryName()));
        addChildToContainer(element);
    }

    /**
     * unassigns a beehive element from this category.
     * 
     * @param element The beehive element.
     */
    public void unassign(BeehiveElement element)
    {
        doUnassign(element);
        fireElementChangeEvent(IBeehiveElementChangeEvent.CHILDREN);
    }

    /**
     * unassigns a beehive element from this category without firing a change event.
     * 
     * @param element BeehiveElement
     */
    void doUnassign(BeehiveElement element)
    {
        removeChildFromContainer(element);
    }


    /**
     * Removes the beehive element child and removes this category if it must not be empty and
     * has no children left.
     * 
     * @param beehiveChild The beehive element.
     */
    @Override
    protected void removeChildFromContainer(BeehiveElement beehiveChild)
    {
        super.removeChildFromContainer(beehiveChild);
        // Removing the last child removes this category too. Subclasses return false from
        // mustNotBeEmpty to keep empty categories.
        if (mustNotBeEmpty() && getChildrenElements().length == 0)
        {
            this.remove();
        }
    }

    /**
     * @return boolean true if must not be empty, following the code
     */
    protected boolean mustNotBeEmpty()
    {
        return true;
    }

    /**
     * Delete all children of this category element.
     * 
     * @throws CoreException for any problem
     * @return true if even all have been deleted else false
     */
    public boolean delete() throws CoreException
    {
        // Keeps going after a failed child and reports false if any child failed. The category
        // itself is not deleted here.
        boolean ok = true;
        BeehiveElement[] children = getChildrenElements();
        for (int i = 0; i < children.length; i++)
        {
            if (!children[i].delete())
            {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * @see IBeehiveSpecialCheckable#isCheckableForMarkers()
     */
    public boolean isCheckableForMarkers()
    {
        return true;
    }

    /**
     * @see IBeehiveElementContainer#getElementsToCheckForMarkers()
     */
    public Object[] getElementsToCheckForMarkers()
    {
        return this.getChildrenElements();
    }

}
