/*
 * Models one folder in a cartridge's controller tree, with child folders and controller script
 * files (.js or .ds) as elements; the registry sits at the top of the tree. Loading compares the
 * workspace folder found through this element's path with the current children and creates only
 * the missing ones, or drops all typed children when the controllers folder is absent. Lookups by
 * name filter children of the classes the registry declares, and getAllControllers gathers
 * controllers across the subtree. createFolder and createFile change the workspace inside a
 * start/finish element-change bracket, force a reload and return the new element by looking it up.
 */
package com.dralelor.studio.core.controller;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.common.tools.ResourceTools;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.IBeehiveElementContainer;
import com.dralelor.studio.core.common.IBeehiveElementFilter;
import com.dralelor.studio.core.common.Messages;
import com.dralelor.studio.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Cartridge controller folder - represents a folder of controller scripts
 * 
 * 
 */
public class CartridgeControllerFolder extends BeehiveElement implements IBeehiveElementContainer {

    /**
     * Message key for the error createFile raises when the target file already exists.
     */
    private static final String ERROR_EXISTS = "CartridgeControllerFolder.error.exists"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveElement#delete()
     */
    @Override
    public boolean delete() {
        return BeehiveElementManager.getInstance().deleteBeehiveElementResourcesAndSelf(this);
    }

    @Override
    protected void loadChildren() throws CoreException {
        // Sets up the children container first, then leaves the loading itself to a job.
        initializeChildrenContainer();
        loadChildrenInJob();
    }

    /*
     * Creates missing child folders and controller files; removes all typed
     * children if the controllers folder does not exist
     */
    @Override
    protected void loadChildren(IProgressMonitor iMonitor) throws CoreException {
        // When the folder exists, existing children are not removed here; only names without a
        // matching child are created, so loading twice does not add anything twice.
        try {
            CartridgeControllerRegistry registry = getCartridgeControllerRegistry();
            IFolder controllerFolder = registry.getControllersFolder();
            if (controllerFolder != null && controllerFolder.exists()) {
                // This element's workspace folder is found by appending its registry-relative
                // path: "" for the registry, "/a/b" for folder b under a.
                controllerFolder = controllerFolder.getFolder(getPath());
                String[] folders = getFolderNames(controllerFolder);
                String[] files = getFileNames(controllerFolder);

                for (int i = 0; i < folders.length; i++) {
                    if (getControllerFolderByName(folders[i]) == null) {
                        createChild(registry.getCartridgeControllerFolderClass(), folders[i]);
                    }
                }
                for (int i = 0; i < files.length; i++) {
                    if (getControllerByName(files[i]) == null) {
                        createChild(registry.getCartridgeControllerFileClass(), files[i]);
                    }
                }
            }
            else {
                // Without a controllers folder both child kinds are dropped, emptying the tree
                // below this element.
                removeTypedChildren(registry.getCartridgeControllerFolderClass());
                removeTypedChildren(registry.getCartridgeControllerFileClass());
            }
        }
        finally {
            // The monitor is marked done even when loading throws.
            if (iMonitor != null) {
                iMonitor.done();
            }
        }
    }

    /**
     * Gets the cartridge controller registry for this element
     * 
     */
    public CartridgeControllerRegistry getCartridgeControllerRegistry() {
        // Walks up the parent chain: a registry parent is returned, a Cartridge parent means this
        // element is the registry, and any other parent is asked in turn.
        if (getParent() instanceof CartridgeControllerRegistry) {
            return (CartridgeControllerRegistry) getParent();
        }
        if (getParent() instanceof Cartridge) {
            return (CartridgeControllerRegistry) this;
        }
        else {
            return ((CartridgeControllerFolder) getParent()).getCartridgeControllerRegistry();
        }
    }

    /**
     * Gets a list of all folders (does not return their members) in the folder.
     * 
     */
    public String[] getFolderNames(IFolder iFolder) {
        // Lists the names of accessible, non-team-private subfolders; a null or inaccessible
        // folder, or an error reading members, gives an empty array, the error being logged.
        String[] members = new String[0];
        if (iFolder != null && iFolder.isAccessible()) {
            List folderList = new ArrayList();

            try {
                IResource[] resources = iFolder.members();
                if (resources != null) {
                    for (int i = 0; i < resources.length; i++) {
                        IResource resource = resources[i];
                        if (resource != null && (resource.getType() == IResource.FOLDER) && resource.isAccessible()
                                && !resource.isTeamPrivateMember()) {
                            folderList.add(resource.getName());
                        }
                    }
                }
                members = (String[]) folderList.toArray(new String[0]);
            }
            catch (CoreException e) {
                BeehivePlugin.getLogger().log("Could not determine members of folder " + iFolder, e); //$NON-NLS-1$
            }
        }
        return members;
    }

    public String[] getFileNames(IFolder iFolder) {
        String[] fileNames = new String[0];
        if (iFolder != null && iFolder.isAccessible()) {
            List fileList = new ArrayList();

            try {
                IResource[] resources = iFolder.members();
                if (resources != null) {
                    for (int i = 0; i < resources.length; i++) {
                        IResource resource = resources[i];
                        // Only accessible files whose extension is js or ds in any case count:
                        // Cart.JS is kept, while Cart.txt and README, which has no extension, are
                        // not.
                        if (resource != null
                                && (resource.getType() == IResource.FILE)
                                && resource.isAccessible()
                                && resource.getFileExtension() != null
                                && (resource.getFileExtension().toLowerCase().equals("js") || resource.getFileExtension() //$NON-NLS-1$
                                        .toLowerCase().equals("ds"))) //$NON-NLS-1$
                        {
                            fileList.add(resource.getName());
                        }
                    }
                }
                fileNames = (String[]) fileList.toArray(new String[0]);
            }
            catch (CoreException e) {
                BeehivePlugin.getLogger().log("Could not determine members of folder " + iFolder, e); //$NON-NLS-1$
            }
        }
        return fileNames;
    }

    /**
     * Gets the path for this element
     * 
     */
    public String getPath() {
        // The path gets a slash and a name per level below the registry: the registry gives "",
        // its child a gives "/a", and a's child b gives "/a/b".
        if (getCartridgeControllerFolder() == null) {
            return ""; //$NON-NLS-1$
        }
        return getCartridgeControllerFolder().getPath() + "/" + getIdentifyingName(); //$NON-NLS-1$
    }

    /**
     * Gets the parent CartridgeControllerFolder element for this element (not
     * the parent registry)
     * 
     */
    protected CartridgeControllerFolder getCartridgeControllerFolder() {
        BeehiveElement parent = getParent();
        // Null here, when the parent is not a folder, marks the top of the path.
        return parent instanceof CartridgeControllerFolder ? (CartridgeControllerFolder) parent : null;
    }

    /**
     * Gets the folders in the cartridge controllers folder: must be loaded and may
     * cause the load of children
     * 
     */
    public BeehiveElement[] getCartridgeControllerFolders() {
        // Both child lists use the classes declared by the registry, so what counts as a folder or
        // file depends on the registry.
        return getTypedAndCompatibleChildren(getCartridgeControllerRegistry().getCartridgeControllerFolderClass());
    }

    /**
     * Gets the files in the cartridge controllers folder: must be loaded and may
     * cause a load of children
     * 
     */
    public BeehiveElement[] getCartridgeControllerFiles() {
        return getTypedAndCompatibleChildren(getCartridgeControllerRegistry().getCartridgeControllerFileClass());
    }

    /**
     * Resolves the descriptor's controller directory to a file-system File, or null when
     * cartridge, descriptor or directory is missing; getBaseFolderPath falls back to it when no
     * workspace folder applies.
     */
    protected File getControllerFolderForServerCartridge() {
        if (getCartridge() != null && getCartridge().getDescriptor() != null
                && getCartridge().getDescriptor().getControllerFilesDirectory() != null) {
            IPath rootPath = ResourceTools.getResolvedPath(getCartridge().getDescriptor().getControllerFilesDirectory());
            return rootPath.toFile();
        }
        return null;
    }

    /**
     * Get a controller folder by name
     * 
     */
    public CartridgeControllerFolder getControllerFolderByName(final String name) {
        // Returns the first child folder whose identifying name equals name exactly, comparing
        // case-sensitively.
        return (CartridgeControllerFolder) getFirstMatchingElement(getTypedAndCompatibleChildren(getCartridgeControllerRegistry()
                .getCartridgeControllerFolderClass()), new IBeehiveElementFilter() {
            @Override
            public boolean accept(BeehiveElement element) {
                return element.getIdentifyingName().equals(name);
            }
        });
    }

    /**
     * Get a controller file by name
     * 
     */
    public Controller getControllerByName(final String iFileName) {
        // Matching is by identifying name, so "Cart.js" finds a controller only when its
        // identifying name includes the extension.
        return (Controller) getFirstMatchingElement(
                getTypedAndCompatibleChildren(getCartridgeControllerRegistry().getCartridgeControllerFileClass()),
                new IBeehiveElementFilter() {
                    @Override
                    public boolean accept(BeehiveElement element) {
                        return element.getIdentifyingName().equals(iFileName);
                    }
                });
    }

    /**
     * Collects depth-first: this folder's own controllers come first, then all controllers beneath
     * each subfolder in turn; with Cart.js here and Home.js in sub, the result is Cart.js then
     * Home.js.
     */
    public BeehiveElement[] getAllControllers() {
        List controllers = new ArrayList();
        BeehiveElement[] files = getCartridgeControllerFiles();
        if (files != null && files.length > 0) {
            controllers.addAll(Arrays.asList(files));
        }
        BeehiveElement[] folders = getCartridgeControllerFolders();
        if (folders != null && folders.length > 0) {
            List controllerFolders = new ArrayList();
            for (int i = 0; i < folders.length; i++) {
                CartridgeControllerFolder exportFolder = (CartridgeControllerFolder) folders[i];
                controllerFolders.addAll(Arrays.asList(exportFolder.getAllControllers()));
            }
            if (!controllerFolders.isEmpty()) {
                controllers.addAll(controllerFolders);
            }
        }

        return (BeehiveElement[]) controllers.toArray(new BeehiveElement[controllers.size()]);
    }

    /**
     * Create a cartridge controller folder at the path in the controllers folder
     * 
     * @param path
     *            is the path to the folder to be created, relative to the
     *            cartridge controllers folder
     * @return the newly created CartridgeControllerFolder
     * @throws CoreException
     */
    public CartridgeControllerFolder createFolder(String path) throws CoreException {
        try {
            // Changes are bracketed by start and finish, with finish in finally so it runs even
            // when creation fails.
            startBeehiveElementChange();
            testBeehiveProject();
            IFolder folder = getControllersFolder();
            IFolder fullFolder = null;

            // The controllers folder itself is created first when missing, and a cancelled monitor
            // stops the work at that point.
            if (!folder.exists()) {
                folder.create(true, true, newMonitor());
                testMonitorCancelled();
            }

            // Each slash-separated segment is created in turn if missing, reloading after each:
            // "a/b" creates a then a/b, and empty segments such as those in "a//b" are skipped by
            // the tokenizer.
            StringTokenizer tok = new StringTokenizer(path, "/"); //$NON-NLS-1$
            String currentPath = ""; //$NON-NLS-1$
            fullFolder = folder;

            while (tok.hasMoreTokens()) {
                fullFolder = fullFolder.getFolder(tok.nextToken());
                if (!fullFolder.exists()) {
                    fullFolder.create(true, true, newMonitor());
                    forceLoading();
                }
            }

            // The new element is found through the registry by the given path, not built from the
            // created folder.
            return getCartridgeControllerRegistry().getControllerFolderByPath(path);
        }
        finally {
            finishBeehiveElementChange();
        }

    }

    public IFolder getControllersFolder() {
        // Requires a cartridge with a descriptor; the result is the descriptor's folder for its
        // controller files directory.
        CartridgeDescriptor desc = getCartridge().getDescriptor();
        return desc.getFolder(desc.getControllerFilesDirectory());
    }

    public Controller createFile(String name, String contents) throws CoreException {

        try {
            startBeehiveElementChange();
            testBeehiveProject();
            // The new file goes inside this element's own resource, which is cast to a folder.
            IFolder thisFolder = (IFolder) getResource();
            IFile file = thisFolder.getFile(name);
            // An existing file is never overwritten; the error message names it.
            if (file.exists()) {
                throw new BeehiveCoreException(this, Messages.getMessageHandler().format(ERROR_EXISTS, name));
            }
            FileUtils.saveBuffer(file, new StringBuffer(contents), null, newMonitor());
            // Children are reloaded after saving so the lookup by name can find the new
            // controller.
            forceLoading();
            return getControllerByName(name);
        }
        finally {
            finishBeehiveElementChange();
        }
    }
}
