package com.dralelor.studio.wizard;

import com.dralelor.studio.core.common.BeehiveCategoryElement;
import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;
import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.view.LocalizedString;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * This class provides a more specialized form of <code>BeehiveElementNewResourceWizard</code>. It also provides helper methods
 * that takes care of some functionalities that are common for the descendant wizards inside this package.
 */
public abstract class BeehiveDescribableElementCreationWizard extends BeehiveElementNewResourceWizard implements IExecutableExtension
{
    /**
     * Creates a new describable based on the selection.
     * @return The new describable or null if the describable can not be created.
     * @throws CoreException If a problem occurs while creating the describable.
     */
    protected abstract BeehiveDescribableBaseElement createDescribable() throws CoreException;
    
    
    /**
     * Tries to create a new Describable element.
     */
    @Override
    protected BeehiveElement createAndInitElement() throws CoreException
    {
        try
        {
            // The change bracket is closed in finally, so it stays balanced even when
            // createDescribable throws.
            BeehiveElementManager.getInstance().startBeehiveElementChange();

            BeehiveDescribableElement describableElement = this.createDescribable();
            // Null means no element could be created; it is returned as is without group
            // initialization.
            if (describableElement != null)
            {
                // Initialize group from reference element if any
                Object selection = getSelection().getFirstElement(); 
                BeehiveElement referenceElement = null;
                if (selection != null)
                {
                    // A selected category is checked before adapting: its first child becomes the
                    // reference, and an empty category gives none.
                    if (selection instanceof BeehiveElement && selection instanceof BeehiveCategoryElement)
                    {
                        BeehiveElement[] subElements = ((BeehiveElement)selection).getChildrenElements();
                        if (subElements.length != 0)
                        {
                            referenceElement = subElements[0];
                        }
                    }
                    else if (selection instanceof IAdaptable)
                    {
                        IAdaptable adaptable = (IAdaptable)selection;
                        // A null adapter leaves referenceElement null, so the group is then left
                        // untouched.
                        referenceElement = adaptable.getAdapter(BeehiveElement.class);
                    }
                    if (referenceElement != null && referenceElement instanceof BeehiveDescribableElement)
                    {
                        BeehiveDescribableBaseElement baseElement = ((BeehiveDescribableElement)referenceElement).getDescribableBaseElement();
                        // Only the "Group" entry is taken from the reference; every other value
                        // stays as createDescribable set it.
                        describableElement.setLocalizedString(new LocalizedString(baseElement.getLocalizedString("Group")), "Group");
                    }
                }
            }
            return describableElement;
        }
        finally
        {
            BeehiveElementManager.getInstance().finishBeehiveElementChange();
        }
    }
    
    
    /**
     * Helper to cast the class into the correct return type.
     * @return The newly created describable or null if no describable was created.
     */
    public BeehiveDescribableBaseElement getDescribableElement()
    {
        // A null element passes the cast unchanged.
        return (BeehiveDescribableBaseElement) getBeehiveElement();
    }

}
