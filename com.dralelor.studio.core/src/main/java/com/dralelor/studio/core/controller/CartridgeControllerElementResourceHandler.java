/*
 * Maps between workspace resources and a cartridge's controller element tree (registry, folders,
 * controller files) and keeps that tree in step with workspace changes. getBaseFolderPath picks
 * the root path of a registry, and getControllerResourcePath strips its segments to get the
 * registry-relative paths used for lookups. getPathSet goes from element to path,
 * getBeehiveElement from resource to element, and resourceChanged walks each project's delta down
 * to the registry folder before processDelta recursively adds, removes or reloads children.
 * getRegistry links a project to its registry through the cartridge manager.
 */
package com.dralelor.studio.core.controller;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.IPathSet;
import com.dralelor.studio.core.common.resource.IResourceHandler;
import com.dralelor.studio.core.common.resource.PathSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CartridgeControllerElementResourceHandler extends IResourceHandler.ResourceHandlerStub {

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.resource.IResourceHandler#getPathSet(com.dralelor.studio.core.common.BeehiveElement)
     */
    @Override
    public IPathSet getPathSet(BeehiveElement iElement) throws CoreException {
        // Each branch builds a one-path set under the registry base: the base itself for a
        // registry, base plus folder path for a folder, and base plus parent path plus identifying
        // name for a controller; other element types yield null.
        IPathSet pathSet = null;
        if (iElement instanceof CartridgeControllerRegistry) {
            IPath registryFolderPath = getBaseFolderPath((CartridgeControllerRegistry) iElement);
            pathSet = new PathSet(registryFolderPath);
        }
        else if (iElement instanceof CartridgeControllerFolder) {
            // Example: folder path "/a/b" under base /p/c/controllers gives /p/c/controllers/a/b,
            // since append ignores the leading separator of the appended path.
            IPath folderPath = getBaseFolderPath(((CartridgeControllerFolder) iElement).getCartridgeControllerRegistry());
            String iFolderPath = ((CartridgeControllerFolder) iElement).getPath();
            pathSet = new PathSet(folderPath.append(iFolderPath));
        }
        else if (iElement instanceof Controller) {
            IPath resourcePath = null;
            // The controller's parent is cast to a folder; when that parent is the registry its
            // own base is used, otherwise the base of the registry above it.
            CartridgeControllerFolder parent = (CartridgeControllerFolder) ((Controller) iElement).getParent();

            if (parent instanceof CartridgeControllerRegistry) {
                resourcePath = getBaseFolderPath((CartridgeControllerRegistry) parent);
            }
            else {
                resourcePath = getBaseFolderPath(parent.getCartridgeControllerRegistry());
            }

            resourcePath = resourcePath.append(parent.getPath());
            String identifyingName = ((Controller)iElement).getIdentifyingName();
            pathSet = new PathSet(resourcePath.append(identifyingName));
        }
        return pathSet;
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.resource.IResourceHandler#getBeehiveElement(org.eclipse.core.resources.IResource)
     */
    @Override
    public BeehiveElement getBeehiveElement(IResource resource) throws CoreException {
        // Only files and folders map to elements; other resource types, projects without a
        // registry and resources outside the registry's controllers folder give null.
        BeehiveElement element = null;
        if (IResource.FILE == resource.getType() || IResource.FOLDER == resource.getType()) {
            CartridgeControllerRegistry registry = getRegistry(resource.getProject());
            if (registry != null) {
                IPath registryPath = registry.getControllersFolder().getFullPath();
                IPath elementPath = resource.getFullPath();
                // The controllers folder itself maps to the registry. Below it the path is made
                // registry-relative: /p/c/controllers/sub/Cart.js becomes "sub/Cart.js" and is
                // looked up as a controller because of its .js ending, while /p/c/controllers/sub
                // becomes "sub" and is looked up as a folder.
                if (registryPath.equals(elementPath)) {
                    element = registry;
                }
                else if (registryPath.isPrefixOf(elementPath)) {
                    if (!elementPath.toString().endsWith(".js") && !elementPath.toString().endsWith(".ds")) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        element = registry.getControllerFolderByPath(elementPath
                                .removeFirstSegments(registryPath.segmentCount()).toString());
                    }
                    else {
                        element = registry.getControllerByPath(elementPath.removeFirstSegments(registryPath.segmentCount())
                                .toString());
                    }
                }
            }
        }
        return element;
    }

    /**
     * Picks the registry root in order: the workspace controllers folder when the registry has a
     * beehive project and that folder is set, else the absolute file-system path of the server
     * cartridge's controllers directory, else "."; every branch returns a non-null path.
     */
    protected IPath getBaseFolderPath(CartridgeControllerRegistry iRegistry) {
        IPath registryPath = null;
        if (iRegistry.hasBeehiveProject() && (iRegistry.getControllersFolder() != null)) {
            registryPath = iRegistry.getControllersFolder().getFullPath();
        }
        else if (iRegistry.getControllerFolderForServerCartridge() != null) {
            registryPath = new Path(iRegistry.getControllerFolderForServerCartridge().getAbsolutePath());
        }
        else {
            registryPath = new Path("."); //$NON-NLS-1$
        }
        return registryPath;
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.resource.IResourceHandler#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
    @Override
    public void resourceChanged(IResourceChangeEvent event) throws CoreException {
        // The top-level delta's children are handled one by one, each by its project; children
        // whose project has no registry are skipped.
        IResourceDelta delta = event.getDelta();
        IResourceDelta[] affectedChildren = delta.getAffectedChildren();

        for (int i = 0; i < affectedChildren.length; i++) {
            CartridgeControllerRegistry registry = getRegistry(affectedChildren[i].getResource().getProject());
            if (registry != null) {
                IPath registryPath = getBaseFolderPath(registry);
                // The base path starts with the project segment, which the child delta already
                // stands for, so it is dropped before findMember: /p/c/controllers becomes
                // c/controllers, searched inside the delta for p.
                registryPath = registryPath.removeFirstSegments(1);
                IResourceDelta registryDelta = affectedChildren[i].findMember(registryPath);
                // No delta under the controllers folder means nothing in the tree needs updating
                // for that project.
                if (registryDelta != null) {
                    processDelta(registry, registryDelta);
                }
            }
        }
    }

    /**
     * Recursive: file deltas are handled where they are, while folder deltas may change the tree
     * and then pass on to their children; lookups use registry-relative paths from
     * getControllerResourcePath.
     */
    protected void processDelta(CartridgeControllerRegistry iRegistry, IResourceDelta iDelta) throws CoreException {

        IResource resource = iDelta.getResource();
        if (IResource.FILE == resource.getType()) {
            if (IResourceDelta.ADDED == iDelta.getKind() || IResourceDelta.REMOVED == iDelta.getKind()) {
                // On removal the known controller is taken out of its parent folder; on addition
                // the parent folder reloads its children to pick up the file.
                Controller controller = iRegistry.getControllerByPath(getControllerResourcePath(iRegistry, resource));
                if (controller != null) {
                    CartridgeControllerFolder parent = (CartridgeControllerFolder) controller.getParent();
                    if (IResourceDelta.REMOVED == iDelta.getKind()) {
                        parent.removeChild(controller);
                    }
                    else {
                        parent.reloadChildren();
                    }
                }
                // When no controller element matches the file, the folder matching the file's
                // parent path is reloaded, or the whole registry when that folder isn't known
                // either.
                if (controller == null) {
                    CartridgeControllerFolder folder = iRegistry.getControllerFolderByPath(getControllerResourcePath(iRegistry, resource
                            .getParent()));
                    if (folder != null) {
                        folder.reloadChildren();
                    }
                    else {
                        iRegistry.reloadChildren();
                    }
                }
            }
            // Content changes to an existing file leave the tree as it is.
            if ((IResourceDelta.CHANGED == iDelta.getKind()) && (IResourceDelta.CONTENT == (iDelta.getFlags() & IResourceDelta.CONTENT))) {
                // do nothing
            }

        }
        else {
            boolean needToRecurse = true;
            // For an added folder the parent element is found by path, and a child is created only
            // when no folder of that name exists yet, so a folder already in the tree is not added
            // twice.
            if (IResourceDelta.ADDED == iDelta.getKind()) {
                String resourcePath = getControllerResourcePath(iRegistry, resource.getParent());
                if (resourcePath == null || resourcePath.length() < 0) {
                    // do nothing
                }
                else {
                    CartridgeControllerFolder parent = iRegistry.getControllerFolderByPath(resourcePath);
                    if (parent != null && parent.getControllerFolderByName(resource.getName()) == null) {
                        // A new folder named controllers directly under the registry makes the
                        // registry reload its children, and recursion stops here for this delta.
                        if (resource.getName().equals("controllers") && (parent instanceof CartridgeControllerRegistry)) //$NON-NLS-1$
                        {
                            parent.reloadChildren();
                            return;
                        }
                        else {
                            parent.createChild(iRegistry.getCartridgeControllerFolderClass(), resource.getName());
                            parent.reloadChildren();
                        }
                    }
                }
            }
            else if (IResourceDelta.REMOVED == iDelta.getKind()) {
                // A removed folder's element is taken out of its parent, and its children are not
                // visited because the whole subtree left together.
                CartridgeControllerFolder parent = iRegistry.getControllerFolderByPath(getControllerResourcePath(iRegistry, resource
                        .getParent()));
                if (parent != null) {
                    BeehiveElement element = getBeehiveElement(resource);
                    parent.removeChild(element);
                }
                needToRecurse = false;
            }
            // Added and changed folders recurse, so nested additions such as a new a/b/Cart.js are
            // each handled in turn, parents before children.
            if (needToRecurse) {
                IResourceDelta[] affectedChildren = iDelta.getAffectedChildren();
                for (int i = 0; i < affectedChildren.length; i++) {
                    processDelta(iRegistry, affectedChildren[i]);
                }
            }
        }
    }

    /**
     * Returns the registry for the cartridge the cartridge manager holds for this project; callers
     * treat null as a project without controllers.
     */
    protected CartridgeControllerRegistry getRegistry(IProject iProject) {
        CartridgeManager manager = CartridgeManager.getInstance();
        Cartridge cartridge = manager.getCartridge(iProject);
        return CartridgeControllerRegistry.getCartridgeControllerRegistry(cartridge);
    }

    protected String getControllerResourcePath(CartridgeControllerRegistry iRegistry, IResource iResource) {
        return getControllerResourcePath(iRegistry, iResource.getFullPath());
    }

    /**
     * Strips as many leading segments as the registry base has: base /p/c/controllers (3 segments)
     * and /p/c/controllers/a/Cart.js give "a/Cart.js", and the base itself gives "".
     */
    protected String getControllerResourcePath(CartridgeControllerRegistry iRegistry, IPath iPath) {
        int regSegCount = getBaseFolderPath(iRegistry).segmentCount();
        return iPath.removeFirstSegments(regSegCount).toString();
    }
}
