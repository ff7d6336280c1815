package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * Common category helper class
 * 
 */
public class BeehiveCategorySupport
{
    // beehive element which we have category support for
    private BeehiveElement parent = null;
    // we need to know which class to use to create categories.
    private Class categoryChildClass = null;
    // we need to know the class to group into the categories.
    private Class catorizableClass = null;

    /**
     * Elements with a null category name are grouped under the category named "".
     */
    public static final String NO_CATEGORY_NAME = "";

    /**
     * Constructor
     * 
     * @param parent beehive element which we have category support for
     * @param beehiveCategoryClass we need to know which class to use to create categories
     * @param beehiveCategorizableClass we need to know the class to group into the categories.
     * @throws CoreException for any problem
     */
    public BeehiveCategorySupport(BeehiveElement parent, Class beehiveCategoryClass, Class beehiveCategorizableClass)
            throws CoreException
    {
        this.parent = parent;
        this.categoryChildClass = beehiveCategoryClass;
        this.catorizableClass = beehiveCategorizableClass;
        // The fields are set before this call because refresh reads them, so the parent's children
        // are grouped as soon as the object is constructed.
        createCategories();
    }

    /**
     * called by the listener support to update the categories of the parent.
     * 
     * @param categorizable the new beehive element to categorize
     * @param oldCategoryName the old categories name or null
     */
    public synchronized void groupChanged(ICategorizable categorizable, String oldCategoryName) throws CoreException
    {
        // A null old name looks up the "" category.
        BeehiveCategoryElement oldCategory = getCategory(oldCategoryName);
        if (oldCategory != null)
        {
            BeehiveCategoryElement newCategory = getCategory(getCategoryName(categorizable));

            // if the old category holds only this element and the new category
            // does not exist yet, rename it.
            if ((1 == oldCategory.getChildrenElements().length) && newCategory == null)
            {
                // Renaming in place avoids a remove followed by a create. For example, if "A"
                // holds only x and x moves to a missing "B", then "A" becomes "B".
                oldCategory.setIdentifyingName(getCategoryName(categorizable));
                return;
            }

            // otherwise create it if not existing and reassign the new one.
            oldCategory.unassign((BeehiveElement)categorizable);

            // Unassigning may have removed the now empty old category. A missing target is created
            // under the parent.
            if (newCategory == null)
            {
                newCategory = (BeehiveCategoryElement)parent.createChild(categoryChildClass,
                        getCategoryName(categorizable));
            }

            newCategory.assign((BeehiveElement)categorizable);

            // This event is fired in addition to the one assign already fired.
            newCategory.fireElementChangeEvent();
        }
        else
        {
            // Without a known old category, everything is resynchronized.
            refresh();
        }
    }

    /**
     * synchronizes the categories with the categorizable children of the parent.
     * 
     * @throws CoreException for any problems
     */
    public synchronized void refresh() throws CoreException
    {
        try
        {
            // Every change made below is bracketed by start and finish. The finally block closes
            // the bracket even when an exception is thrown.
            parent.startBeehiveElementChange();
            
            // A modifiable copy. Children found in some category are removed from it, so what
            // remains after the first loop still needs a category.
            Set parentChildren = BeehiveElement.toModificableSet(parent.getTypedChildren(catorizableClass));
            
             BeehiveElement[] categories = getCategories();
            
            for (int i = 0; i < categories.length; i++)
            {
                // Iterates over a copy because unassign changes the category during the loop.
                // Categories created during this pass are not in the array and are not visited.
                for (Iterator itElements = BeehiveElement.toModificableSet(categories[i].getTypedChildren(catorizableClass)).iterator(); itElements
                        .hasNext();)
                {
                    ICategorizable beehiveElement = (ICategorizable)itElements.next();
    
                    // check remaining referred by parent
                    boolean isRemaining = parentChildren.contains(beehiveElement);
    
                    // assure categorized (!) element is still existing
                    if (isRemaining)
                    {
                        // An element still listed by the parent but no longer existing is
                        // unassigned as well.
                        isRemaining = ((BeehiveElement)beehiveElement).exists();
                    }
    
                    // unassign the not more in parent existing children
                    if (isRemaining == false)
                    {
                        ((BeehiveCategoryElement)categories[i]).unassign((BeehiveElement)beehiveElement);
                        parentChildren.remove(beehiveElement);
                        continue;
                    }
                    
                    // the element is still existing and we have its category because it is categorized
                    // under this category.
                    // but also it still exists in parent children so we must not reconsider it later.
                    parentChildren.remove(beehiveElement);
                    
                    // we have its category because it is categorized under this category. but its actual category name is different
                    if (isRemaining && categories[i].getIdentifyingName().equals(beehiveElement.getCategoryName()) == false)
                    {
                        // get existing currentCategoryName 
                        BeehiveCategoryElement currentCategory = getCategory(beehiveElement.getCategoryName());
                     
                        // if the target category does not exist and this category holds only
                        // this element, rename it (the single category)
                        if ((currentCategory == null) &&  1 == categories[i].getChildrenElements().length)
                        {
                            // Same in-place rename as in groupChanged when the target category
                            // does not exist yet.
                            categories[i].setIdentifyingName(getCategoryName(beehiveElement));
                            continue;
                        }
                        
                        // unassign the element whose category name has changed
                        ((BeehiveCategoryElement)categories[i]).unassign((BeehiveElement)beehiveElement);
                        
                        // otherwise create it if not existing and reassign the new one.
                        if (currentCategory == null)
                        {
                            // The category is created only after the unassign above, so a
                            // single-child source category may already be gone.
                            currentCategory = (BeehiveCategoryElement)parent.createChild(categoryChildClass, getCategoryName(beehiveElement));
                        }
                        currentCategory.assign((BeehiveElement)beehiveElement);
                    
                        // The source category reports its change after the element has moved.
                        categories[i].fireElementChangeEvent();
                    }
                }
            }
            
            // Group all remaining parentChildren into the not categorized categories (generally).
            for (Iterator childrenIt = parentChildren.iterator(); childrenIt.hasNext();)
            {
                BeehiveElement categorizable = (BeehiveElement)childrenIt.next();
                // Children that are not ICategorizable are never grouped.
                if (categorizable instanceof ICategorizable)
                {
                    // check if already categorized
                    String categoryName = getCategoryName(categorizable);
                    BeehiveCategoryElement category = getCategory(categoryName);
    
                    // if not exists category create it first.
                    if (category == null)
                    {
                        category = (BeehiveCategoryElement)parent.createChild(categoryChildClass, categoryName);
                    }
                    // Unlike assign, no change event is fired for each element here.
                    category.doAssign(categorizable);
                }
            }
        }
        finally
        {
            parent.finishBeehiveElementChange();
        }
    }

    /**
     * @param element The beehive element to retrieve the category for.
     * @return the beehive category element that this element belongs to.
     */
    public synchronized BeehiveCategoryElement getCategory(ICategorizable element)
    {
        // When the category is not found, one refresh runs and the lookup is retried. A failed
        // refresh is only logged, so the result can still be null.
        BeehiveCategoryElement category = getCategory(getCategoryName(element));
        if (category == null)
        {
            // fall back on a refresh to find the category.
            try
            {
                refresh();
            }
            catch (CoreException e)
            {
                BeehivePlugin.log(e);
            }
            // A null name becomes "" in getCategory(String).
            category = getCategory(element.getCategoryName());
        }
        return category;
    }

    /**
     * @param category identifying name of the category expected to be child element of this element
     * @return the BeehiveCategoryElement or null
     */
    public BeehiveCategoryElement getCategory(String category)
    {
        // null maps to the "" category, matching getCategoryName.
        if (category == null)
    	{
            category = NO_CATEGORY_NAME;
    	}
        // null if the parent has no category child with this name.
        return (BeehiveCategoryElement)parent.getTypedChildByName(categoryChildClass, category);
    }

    /**
     * @return the category elements of the parent
     */
    public BeehiveElement[] getCategories()
    {
        return parent.getTypedChildren(categoryChildClass);
    }

    /**
     * creates the element specific categories.
     * 
     * @throws CoreException if creating categories failed.
     */
    public void createCategories() throws CoreException
    {
        refresh();
    }

    /**
     * Return the category element for a given category name. If it doesn't exist it will create a
     * new one.
     * 
     * @param category The name of the category. The category for null name is "".
     * @return category
     * @throws CoreException For any problem.
     */
    public BeehiveCategoryElement getOrCreateCategoryElement(String category) throws CoreException
    {
        // null maps to "" here as well. A missing category is created as a new child of the
        // parent.
        if (category == null)
        {
            category = NO_CATEGORY_NAME;
        }
    	BeehiveCategoryElement categoryElement = getCategory(category);
    	if (categoryElement == null)
        {
    		categoryElement = (BeehiveCategoryElement)parent.createChild(categoryChildClass, category);
    	}
    	return categoryElement;
    }
    
    /**
     * @param element the categorizable element
     * @return the category name, never null
     */
    private String getCategoryName(Object element)
    {
    	String categoryName = ((ICategorizable)element).getCategoryName();
        // Never null. A null name becomes NO_CATEGORY_NAME.
        return (categoryName != null) ? categoryName : NO_CATEGORY_NAME;
    }
}
