/*
 * Supplies text and images for a three-column table of pipelet properties: the property itself,
 * its Java constant, and the type that declares that constant. Each row element must be a
 * CartridgePipeletProperty. An existing constant is read from its fieldConstant property, while a
 * constant not yet created is described by fieldNewConstantName and fieldNewConstantType; the two
 * private helpers choose between these. Listeners are passed to the Beehive label provider, and
 * dispose releases both label providers and the add image.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Table label provider for pipelet properties.
 */
public class PipeletPropertyValuesTableLabelProvider implements ITableLabelProvider
{
    BeehiveLabelProvider bLabelProvider = new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY);
    JavaElementLabelProvider javaLabelProvider = new JavaElementLabelProvider();

    /**
     * This image is created here, belongs to this provider, and is released in dispose.
     */
    Image addImage = BeehivePlugin.getImageDescriptor("add.gif").createImage();


    PipeletPropertyValuesTableLabelProvider()
    {
    }


    public Image getColumnImage(Object element, int columnIndex)
    {
        CartridgePipeletProperty descriptor = (CartridgePipeletProperty) element;
        switch (columnIndex)
        {
            case 0:
                return bLabelProvider.getImage(element);
            case 1:
                // Column 1 shows the existing constant's Java image; otherwise the add image if a
                // non-empty new constant name is set; otherwise no image.
                if (getConstantField(descriptor) != null)
                {
                    return javaLabelProvider.getImage(getConstantField(descriptor));
                }
                String newCN = (String) descriptor.getProperty("fieldNewConstantName");
                if ((newCN != null) && !newCN.equals(""))
                {
                    return addImage;
                }
                return null;
            case 2:
                // When no declaring type is known, this case falls through to default and returns
                // no image.
                if (getConstantDeclaringType(descriptor) != null)
                {
                    return javaLabelProvider.getImage(getConstantDeclaringType(descriptor));
                }
            default:
                return null;
        }
    }


    public String getColumnText(Object element, int columnIndex)
    {
        CartridgePipeletProperty descriptor = (CartridgePipeletProperty) element;
        switch (columnIndex)
        {
            case 0:
                return bLabelProvider.getText(element);
            case 1:
                if (getConstantField(descriptor) != null)
                {
                    return javaLabelProvider.getText(getConstantField(descriptor));
                }
                else
                {
                    // Without an existing constant, the pending new name is shown, or an empty
                    // string if none was entered.
                    return (descriptor.getProperty("fieldNewConstantName") != null ? ((String)descriptor.getProperty("fieldNewConstantName")) : "");
                }
            case 2:
                // With no declaring type, this case falls through to default and shows an empty
                // string.
                if (getConstantDeclaringType(descriptor) != null)
                {
                    return getConstantDeclaringType(descriptor).getFullyQualifiedName();
                }
            default:
                return "";
        }
    }


    public boolean isLabelProperty(Object element, String property)
    {
        // Every property counts as affecting the label, so viewers relabel the row on any property
        // update.
        return true;
    }


    public void addListener(ILabelProviderListener listener)
    {
        bLabelProvider.addListener(listener);
    }


    public void removeListener(ILabelProviderListener listener)
    {
        bLabelProvider.removeListener(listener);
    }


    public void dispose()
    {
        bLabelProvider.dispose();
        javaLabelProvider.dispose();
        addImage.dispose();
    }


    private IField getConstantField(CartridgePipeletProperty descriptor)
    {
        if (descriptor.getProperty("fieldConstant") != null)
        {
            return (IField) descriptor.getProperty("fieldConstant");
        }
        return null;
    }


    private IType getConstantDeclaringType(CartridgePipeletProperty descriptor)
    {
        if (descriptor.getProperty("fieldConstant") != null)
        {
            return ((IField) descriptor.getProperty("fieldConstant")).getDeclaringType();
        }
        // With no existing constant, the pending new type is returned, which may be null.
        return (IType) descriptor.getProperty("fieldNewConstantType");
    }

}
