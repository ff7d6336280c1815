/*
 * Labels and describes describable elements in workbench views using their localizable DisplayName
 * and Description properties, falling back to the identifying name or the superclass label.
 */
package com.dralelor.studio.core.common;

public class BeehiveDescribableWorkbenchAdapter extends BeehiveWorkbenchAdapter
        implements ILocalizedStringConstants, IWorkbenchAdapterExtension 
{

    /**
     * Public constructor.
     */
    public BeehiveDescribableWorkbenchAdapter()
    {
        super();
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
     */
    public String getLabel(Object o)
    {
        // With display names on, a DisplayName that is null, empty or only whitespace falls back
        // to the identifying name; with them off, or for non-describable objects, the superclass
        // label is used.
        if (isShowDisplayNames() && o instanceof BeehiveDescribableElement)
        {
            BeehiveDescribableElement describableElement = (BeehiveDescribableElement) o;

            String displayName =
                    describableElement.getLocalizableProperty("DisplayName"); //$NON-NLS-1$
            if ((displayName != null) && (!displayName.trim().equals(""))) //$NON-NLS-1$
            {
                return displayName;
            }
            else
            {
                return describableElement.getIdentifyingName();
            }
        }
        else
        {
            return super.getLabel(o);
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getDescription(java.lang.Object)
     */
    public String getDescription(Object o)
    {
        // Unlike getLabel this casts without checking, so it must only receive describable
        // elements; a missing Description yields an empty string.
        String desc = ((BeehiveDescribableElement) o).getLocalizableProperty("Description"); //$NON-NLS-1$
        if (desc != null)
        {
            return desc;
        }
        else
        {
            return ""; //$NON-NLS-1$
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.IWorkbenchAdapterExtension#getFormatedDescription(java.lang.Object)
     */
    public String getFormatedDescription(Object o)
    {
        // No extra formatting is applied; the plain description is returned.
        return getDescription(o);
    }
}
