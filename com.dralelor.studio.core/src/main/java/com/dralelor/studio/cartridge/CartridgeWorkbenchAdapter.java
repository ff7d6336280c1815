/*
 * Supplies the text, icons and child check that workbench views use to show cartridges. The label
 * and the base icon both depend on the cartridge descriptor: whether it exists, has a project, is
 * linked, and whether the cartridge is open and registered. Objects that are not cartridges fall
 * through to the superclass or get null.
 */
package com.dralelor.studio.cartridge;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.core.common.IWorkbenchAdapterExtension;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgeWorkbenchAdapter extends BeehiveWorkbenchAdapter implements IWorkbenchAdapterExtension
{
    /**
     * The four base icons below are loaded once, when the class is initialised;
     * getBaseImageDescriptor wraps one of them for each call.
     */
    public static final ImageDescriptor CARTRIDGE_ICON = BeehivePlugin.getImageDescriptor("cartridge.gif");
    public static final ImageDescriptor CARTRIDGE_NO_PROJECT_ICON = BeehivePlugin.getImageDescriptor("cartridge_blue.gif");
    public static final ImageDescriptor LINKED_CARTRIDGE = BeehivePlugin.getImageDescriptor("cartridge_dark_blue.gif");
    public static final ImageDescriptor CARTRIDGE_CLOSED_ICON = BeehivePlugin.getImageDescriptor("cartridge_closed.gif");


    @Override
    public String getLabel(Object o)
    {
        if (o instanceof Cartridge)
        {
            Cartridge cartridge = (Cartridge) o;
            StringBuffer s = new StringBuffer();
            // A missing descriptor takes priority over the display-name setting, so such a
            // cartridge is always labelled with its identifying name plus " [not found]".
            if (!cartridge.getDescriptor().exists())
            {
                s.append(cartridge.getIdentifyingName());
                s.append(" [not found]");
            }
            else if (isShowDisplayNames())
            {
                String displayName = cartridge.getDisplayName();
                // A null or blank display name, such as "  ", falls back to the identifying name,
                // so the label is never empty in display-name mode.
                if ((displayName == null) || (displayName.trim().length() == 0))
                {
                    displayName = cartridge.getIdentifyingName();
                }
                s.append(displayName);
            }
            else
            {
                s.append(cartridge.getIdentifyingName());
            }
            return s.toString();
        }
        return super.getLabel(o);

    }


    public ImageDescriptor getBaseImageDescriptor(BeehiveElement element)
    {
        if (element instanceof Cartridge)
        {
            Cartridge cartridge = (Cartridge) element;
            CartridgeDescriptor descriptor = cartridge.getDescriptor();

            BeehiveImageDescriptor base = null;

            // The base icon has four cases: no project gives the blue icon; a project on a closed
            // cartridge gives the closed icon; an open one gives the dark-blue icon if linked,
            // otherwise the plain icon.
            if (descriptor.hasProject())
            {
                if (cartridge.isOpen())
                {
                    if (descriptor.isLinked())
                    {
                        base = new BeehiveImageDescriptor(LINKED_CARTRIDGE);
                    }
                    else
                    {
                        base = new BeehiveImageDescriptor(CARTRIDGE_ICON);
                    }
                }
                else
                {
                    base = new BeehiveImageDescriptor(CARTRIDGE_CLOSED_ICON);
                }
            }
            else
            {
                base = new BeehiveImageDescriptor(CARTRIDGE_NO_PROJECT_ICON);
            }


            // The registered overlay is added only when the descriptor exists, so a cartridge not
            // found on disk never shows it, even if it is registered.
            if (descriptor.exists())
            {
                if (cartridge.isRegistered())
                {
                    base.addOverlayImage(BeehivePlugin.getImageDescriptor("ovr/registered.gif"), BeehiveImageDescriptor.LEFT,
                                    BeehiveImageDescriptor.MIDDLE);
                }
            }
            return base;
        }

        // Elements that are not cartridges get no base image.
        return null;

    }


    public boolean hasChildren(Object object)
    {
        if (object != null && object instanceof Cartridge)
        {
            Cartridge cartridge = (Cartridge) object;
            // A cartridge without a descriptor has no children; checking this first keeps the
            // exists call below from being made on null.
            if (cartridge.getDescriptor() == null)
            {
                return false;
            }
            // Children are shown only for an open cartridge whose descriptor exists; closed or
            // missing cartridges appear as leaves.
            if (cartridge.isOpen() && cartridge.getDescriptor().exists())
            {
                return true;
            }
        }
        return false;
    }



    public String getDescription(Object element)
    {
        // Casts without a type check, so callers must pass a Cartridge.
        Cartridge cartridge = (Cartridge) element;
        return cartridge.getDisplayName();
    }


    public String getFormatedDescription(Object element)
    {
        // The formatted description is the same plain display name.
        return getDescription(element);
    }

}
