/*
 * Describes what a search runs over: a fixed array of BeehiveElements, which may come from an
 * IWorkingSet, plus an optional free-text description. Contexts are built through the
 * package-private constructors, which the search engine's factory methods call. The element array
 * is fixed at construction and is read by contains, toUserDescription, hashCode and equals.
 * contains builds the set of the elements' cartridges on its first call. As a
 * LocalAdapterHandlerElement, a context also carries key/value properties, which the engine saves.
 */
package com.dralelor.studio.core.common.search;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.LocalAdapterHandlerElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 *         Search target - used to define the beehiveElements a search is run on.
 *         
 *         
 */
public class BeehiveElementSearchContext extends LocalAdapterHandlerElement
{
    /**
     * Set by every constructor and never reassigned afterwards, which keeps the cartridge cache
     * below valid.
     */
    private BeehiveElement[] contextElements = null;

    /**
     * Built by contains from the cartridges of contextElements; null until the first call.
     */
    private Set contextCartridges = null;

    private IWorkingSet workingSet = null;

    private String description;

    /**
     * A single adapter instance shared by all contexts and returned by getAdapter.
     */
    static IWorkbenchAdapter workbenchAdapter = new ContextWorkbenchAdapter();

    /**
     * @param element
     *        search target beehiveElement
     */
    BeehiveElementSearchContext(BeehiveElement element)
    {
        contextElements = new BeehiveElement[1];
        contextElements[0] = element;
    }

    /**
     * @param beehiveElements
     *        targets elements
     */
    BeehiveElementSearchContext(Collection beehiveElements)
    {
        // Every item must be a BeehiveElement; any other type makes toArray throw
        // ArrayStoreException.
        contextElements = (BeehiveElement[]) beehiveElements
                .toArray(new BeehiveElement[0]);
    }

    /**
     * @param beehiveElements
     *        search target elements
     */
    BeehiveElementSearchContext(BeehiveElement[] beehiveElements)
    {
        // A null array is replaced by the empty constant, so the loops over contextElements need
        // no null checks.
        contextElements = (beehiveElements != null) ? beehiveElements
                : BeehiveElement.EMPTY_BEEHIVE_ELEMENTS;
    }

    /**
     * @param workingSet
     *        search target working set
     */
    BeehiveElementSearchContext(IWorkingSet workingSet)
    {
        this.workingSet = workingSet;
        // The working set is kept for the description, hashing and equality, while the searched
        // elements are the cartridges resolved from it at construction time.
        contextElements = WorkingSetHandler.getEnclosedCartridges(workingSet);
    }

    /**
     * @return search target beehiveElements
     */
    public BeehiveElement[] getContextElements()
    {
        return contextElements;
    }

    /**
     * @return search target working set or null
     */
    public IWorkingSet getWorkingSet()
    {
        return workingSet;
    }

    /**
     * @return user description
     */
    public String toUserDescription()
    {
        // Precedence: a working set wins over a description, and a description wins over the
        // element labels.
        if (workingSet != null)
        {
            return new StringBuilder().append("Working Set - ").append(
                    workingSet.getName()).toString();
        }

        if (description != null)
        {
            return description;
        }

        StringBuffer sb = new StringBuffer();

        // Labels are joined with ", " and no trailing separator: for elements labelled A, B and C
        // the result is "A, B, C", and an empty array gives an empty string.
        for (int i = 0; i < contextElements.length; i++)
        {
            sb.append(AdapterTool.getLabel(contextElements[i]));
            if (i < contextElements.length - 1)
            {
                sb.append(", ");
            }

        }

        return sb.toString();

    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return toUserDescription();
    }

    /**
     * @param description
     *        arbitrary description of this context
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return context description or null
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param cartridge
     *        possible member of this context
     * @return true if the cartridge is a member
     */
    public boolean contains(Cartridge cartridge)
    {
        if (contextCartridges == null)
        {
            contextCartridges = new HashSet();
            // Elements without a cartridge are skipped, so they never make contains return true.
            for (int i = 0; i < contextElements.length; i++)
            {
                Cartridge contextCartridge = contextElements[i].getCartridge();
                if (contextCartridge != null)
                {
                    contextCartridges.add(contextCartridge);
                }
            }

        }
        return contextCartridges.contains(cartridge);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Kept in line with equals: working-set contexts hash by the working set, and all others
        // by the identity hash of the element array.
        if (workingSet != null)
        {
            return workingSet.hashCode();
        }

        return contextElements.hashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {

        if (obj instanceof BeehiveElementSearchContext)
        {
            BeehiveElementSearchContext otherContext = (BeehiveElementSearchContext) obj;
            // Descriptions must match before the working set or the elements are compared; two
            // null descriptions pass this check.
            if (!(description == null && otherContext.description == null))
            {
                if (description != null)
                {
                    if (!description.equals(otherContext.description))
                    {
                        return false;
                    }
                }
                else
                {
                    if (!otherContext.description.equals(otherContext))
                    {
                        return false;
                    }
                }

            }

            if (workingSet != null)
            {
                return workingSet.equals(otherContext.workingSet);
            }
            else
            {
                if (otherContext.workingSet != null)
                {
                    return false;
                }
                else
                {
                    // Array equals is identity-based, so this is true only when both contexts hold
                    // the same array instance.
                    return contextElements.equals(otherContext.contextElements);
                }
            }

        }

        return false;
    }

    /**
     * @see com.dralelor.studio.core.common.LocalAdapterHandlerElement#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter)
    {
        // Only IWorkbenchAdapter is answered; every other adapter type yields null.
        if (adapter == IWorkbenchAdapter.class)
        {
            return workbenchAdapter;
        }
        return null;
    }
}
