package com.dralelor.studio.core.common;

/**
 * This is the workbench adapter for all beehive elements which have an instance of 
 * DDescribableObject set as digital objects.
 **/
public class BeehiveDescribableBaseElementWorkbenchAdapter extends BeehiveDescribableWorkbenchAdapter
{
    /** @see com.dralelor.studio.core.common.BeehiveWorkbenchAdapter#getParent(java.lang.Object) */
    public Object getParent(Object element)
    {
        // Runs only with assertions enabled; otherwise a wrong element type fails with a
        // ClassCastException at the cast below.
        assert(element instanceof BeehiveDescribableBaseElement):"Invalid element type: "+element;
        // With groups shown, the tree parent is the element's group rather than its structural
        // parent.
        if (isShowGroups())
            return ((BeehiveDescribableBaseElement)element).getGroup();
        else
            return ((BeehiveDescribableBaseElement)element).getParent();
    }
    
}
