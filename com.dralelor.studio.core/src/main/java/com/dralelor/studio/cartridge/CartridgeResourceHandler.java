/*
 * Links cartridges to workspace resources. getPathSet gives the paths a cartridge covers.
 * getBeehiveElement maps a workspace project back to its cartridge. resourceChanged watches each
 * cartridge project's properties file and reloads the properties when that file really changes.
 */
package com.dralelor.studio.cartridge;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.utils.ExceptionHandler;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.IPathSet;
import com.dralelor.studio.core.common.resource.IResourceHandler;
import com.dralelor.studio.core.common.resource.PathSet;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CartridgeResourceHandler extends IResourceHandler.ResourceHandlerStub
{

    public IPathSet getPathSet(BeehiveElement element) throws CoreException
    {
        Cartridge cartridge = (Cartridge) element;
        // With a project, the set holds the identifying name as a path plus the full workspace
        // path of the properties file inside that project.
        if (cartridge.hasBeehiveProject())
        {
            try
            {
                return new PathSet(new IPath[] {new Path(element.getIdentifyingName()),
                                cartridge.getDescriptor().getProject().getFullPath().append(cartridge.getDescriptor().getPropertiesFilePath())});
            }
            catch (NullPointerException ne) {
                // A null anywhere along the descriptor, project or properties-path chain makes
                // this method return null instead of a path set.
                return null;
            }
        }
        else
        {
            // cartridge does not have project
            return new PathSet(ResourcesPlugin.getWorkspace().getPathVariableManager().resolvePath(
                            element.getCartridge().getDescriptor().getBaseDirectory()));
        }
    }


    public BeehiveElement getBeehiveElement(IResource resource) throws CoreException
    {
        // Only project resources map to a cartridge; files and folders always yield null.
        if (IResource.PROJECT == resource.getType())
        {
            CartridgeManager cm = CartridgeManager.getInstance();

            Cartridge cartridge = cm.getCartridge(resource.getName());
            // A cartridge found by the project's name is returned only if it really has a project.
            if ((cartridge != null) && cartridge.hasBeehiveProject())
            {
                return cartridge;
            }
        }
        return null;
    }


    public void resourceChanged(IResourceChangeEvent event) throws CoreException
    {
        BeehiveElement[] elements = CartridgeManager.getInstance().getCartridgeProjects();
        for (int i = 0; i < elements.length; i++)
        {
            Cartridge cartridge = elements[i].getCartridge();
            CartridgeDescriptor desc = cartridge.getDescriptor();
            // A cartridge whose properties path is null is skipped; otherwise the path is made
            // absolute by appending it to the project's full path.
            IPath path = desc.getPropertiesFilePath();
            if (path != null)
            {
                path = desc.getProject().getFullPath().append(path);

                IResourceDelta delta = event.getDelta().findMember(path);
                if (delta != null)
                {
                    // refresh on add/remove, or on changes that are not marker-only
                    boolean refresh = false;
                    if ((delta.getKind() & (IResourceDelta.ADDED | IResourceDelta.REMOVED)) != 0)
                    {
                        refresh = true;
                    }
                    else if ((delta.getKind() & (IResourceDelta.CHANGED)) != 0)
                    {
                        // Only a change whose flags are exactly MARKERS is ignored. For example,
                        // flags of MARKERS together with CONTENT differ from MARKERS, so the file
                        // is reloaded.
                        refresh = (IResourceDelta.MARKERS != delta.getFlags());
                    }

                    if (refresh)
                    {
                        try
                        {
                            cartridge.refreshCartridgeProperties();
                        }
                        catch (CoreException ce)
                        {
                            // A read failure is reported through ExceptionHandler and the loop
                            // continues, so one bad cartridge does not stop the others from
                            // refreshing.
                            ExceptionHandler.handle(ce, null, "Error", "Could not read cartrigde properties.",
                                            BeehivePlugin.getLogger());
                        }
                    }
                }
            }
        }

    }

}
