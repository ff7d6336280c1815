/*
 * Models one folder of a cartridge's script tree, building child elements for subfolders and for
 * files with a ds or js extension. Its children come from the workspace: the top level reads the
 * cartridge project itself, while nested folders read the project folder they map to, which is
 * found by walking up the parent chain. Files and folders under the standard cartridge folders are
 * left out of nested levels. Creating folders or files runs between startBeehiveElementChange and
 * finishBeehiveElementChange, and forceLoading refreshes the children before the new element is
 * looked up.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.IBeehiveElementContainer;
import com.dralelor.studio.core.common.IBeehiveElementFilter;
import com.dralelor.studio.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Represents a folder of Require Scripts within a Cartridge.
 * 
 */

public class CartridgeRequireScriptFolder extends BeehiveElement implements IBeehiveElementContainer {
    /**
     * Holds a list of names for the standard Cartridge Folders.
     */
    private static final List<String> standardFolders = Arrays.asList("forms","pipelines", "scripts", "static", "templates",
            "webreferences", "webreferences2","controllers");


    @Override
    public void init(Object object) throws CoreException {
        super.init(object);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveElement#delete()
     */
    @Override
    public boolean delete() {
        // Deletion is handed to the shared element manager singleton, and its boolean result is
        // passed back unchanged.
        return BeehiveElementManager.getInstance().deleteBeehiveElementResourcesAndSelf(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveElement#loadChildren()
     */
    @Override
    protected void loadChildren() throws CoreException {
        // The children container is initialised before the job-based load is started.
        initializeChildrenContainer();
        loadChildrenInJob();
    }

    /*
     * Loads script files and folders (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveElement#loadChildren
     * (org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected void loadChildren(IProgressMonitor monitor) throws CoreException {
        // Children are only added for names that have no matching child yet, so running the load
        // again on a populated folder adds nothing twice.
        try {
            CartridgeRequireScriptRegistry regsitry = getCartridgeRequireScriptRegistry();

            String[] folders = getFolders();
            String[] files = getFiles();

            for (int i = 0; i < folders.length; i++) {
               if (getScriptFolderByName(folders[i]) == null) {
                        createChild(regsitry.getCartridgeRequireScriptFolderClass(),
                                folders[i]);
               }
            }

            for (int i = 0; i < files.length; i++) {
               if (getScriptByName(files[i]) == null) {
                        createChild(regsitry.getCartridgeRequireScriptFileClass(),
                                files[i]);
                    }
                }

        } finally {
            // A null monitor is accepted, and done() runs in the finally block even when child
            // creation throws.
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Collects script files depth first: this folder's files come first, then each subfolder's
     * full result in child order. For example, a folder holding a.js plus subfolder x holding b.js
     * yields [a.js, b.js]. Folder elements themselves are never in the result.
     */
    public BeehiveElement[] getAllScripts() {
        List<BeehiveElement> allScripts = new ArrayList<BeehiveElement>();

        BeehiveElement[] children = this.getCartridgeScriptFiles();
        if (children != null && children.length > 0) {
            allScripts.addAll(Arrays.asList(children));
        }

        children = this.getCartridgeScriptFolders();
        if (children != null && children.length > 0) {
            List<BeehiveElement> subElements = new ArrayList<BeehiveElement>();

            for (int i = 0; i < children.length; i++) {
                // The cast relies on every folder-class child being a
                // CartridgeRequireScriptFolder, which is the class the registry hands out.
                CartridgeRequireScriptFolder subFolder = (CartridgeRequireScriptFolder) children[i];
                subElements.addAll(Arrays.asList(subFolder.getAllScripts()));
            }

            if (!subElements.isEmpty()) {
                allScripts.addAll(subElements);
            }
        }

        return allScripts.toArray(new BeehiveElement[allScripts.size()]);
    }

    public BeehiveElement[] getCartridgeScriptFolders() {
        return this
                .getTypedAndCompatibleChildren(this.getCartridgeRequireScriptRegistry().getCartridgeRequireScriptFolderClass());
    }

    public BeehiveElement[] getCartridgeScriptFiles() {
        return this.getTypedAndCompatibleChildren(this.getCartridgeRequireScriptRegistry()
                .getCartridgeRequireScriptFileClass());
    }

    /**
     * At the top level every project folder is listed without filtering. Nested levels drop
     * team-private members and anything under a standard cartridge folder.
     */
    private String[] getFolders() {
        if (getParent() instanceof Cartridge) {
            return getCartridgeFolders();
        } else {
            return getFolderNames();
        }
    }

    private String[] getFiles() {
       // At the root and below it, isRequireScript checks the extension and the location.
       if (getParent() instanceof Cartridge) {
           return getCartridgeFiles();
       } else {
            return getFileNames();
       }
    }

    /**
     * Maps this element to its workspace folder. The top level takes the project folder named by
     * its own identifying name; nested folders build a project-relative path from their ancestors'
     * names.
     */
    private IFolder getThisFolder() {
        // root folder of the cartridge
        if (getParent() instanceof Cartridge) {
            return ((Cartridge)getParent()).getProject().
                    getFolder(this.getIdentifyingName());
        } else {
            // Names are pushed from this folder upward and popped top down. For folder b under
            // folder a under the registry, the stack holds [b, a], and popping yields the path
            // a/b.
            Stack<String> pathSegments = new Stack<String>();

            pathSegments.push(getIdentifyingName());
            BeehiveElement ancestor = getParent();

            // The walk stops at the first ancestor that is not a folder, which is the Cartridge
            // above the registry.
            while (ancestor != null && ancestor instanceof CartridgeRequireScriptFolder) {
                // The registry is itself a CartridgeRequireScriptFolder but its name is skipped,
                // so the path stays relative to the project.
                if (!(ancestor instanceof CartridgeRequireScriptRegistry)) {
                    pathSegments.push(ancestor.getIdentifyingName());
                }
                ancestor = ancestor.getParent();
            }

            IPath parent = null;

            while (!pathSegments.isEmpty()) {


               if (parent == null) {
                    parent = new Path(pathSegments.pop());
                } else {
                    parent = parent.append(pathSegments.pop());
                }
            }
            return this.getCartridge().getProject().getFolder(parent);
        }
    }

    /**
     * Returns the names of accessible files here that pass isRequireScript. It returns an empty
     * array when the folder is missing or inaccessible, or when listing it throws; in the last
     * case the error is logged.
     */
    private String[] getFileNames() {
        IFolder thisFolder = this.getThisFolder();

        if (thisFolder != null && thisFolder.isAccessible()) {
            List<String> names = new ArrayList<String>();
            try {
                IResource[] members = thisFolder.members();

                if (members != null) {
                    for (int i = 0; i < members.length; i++) {
                        IResource res = members[i];
                        if (res != null && res.getType() == IResource.FILE
                                && res.isAccessible()
                                && isRequireScript(res)) {
                                names.add(res.getName());
                        }
                    }
                }

                return names.toArray(new String[] {});
            } catch (CoreException e) {
                BeehivePlugin.getLogger().log("Could not determine members of folder " + thisFolder, e);
            }
        }

        return new String[] {};
    }

    /**
     * Same listing pattern as getFileNames, but for folders, leaving out team-private members and
     * any folder inside a standard cartridge folder.
     */
    private String[] getFolderNames() {
        IFolder thisFolder = this.getThisFolder();

        if (thisFolder != null && thisFolder.isAccessible()) {
            List<String> names = new ArrayList<String>();
            try {
                IResource[] members = thisFolder.members();

                if (members != null) {
                    for (int i = 0; i < members.length; i++) {
                        IResource res = members[i];
                        if (res != null && res.getType() == IResource.FOLDER
                                && res.isAccessible()
                                && !res.isTeamPrivateMember()
                                && !isCartridgeFolder(res)) {
                                names.add(res.getName());
                        }
                    }
                }

                return names.toArray(new String[] {});
            } catch (CoreException e) {
                BeehivePlugin.getLogger().log("Could not determine members of folder " + thisFolder, e);
            }
        }

        return new String[] {};
    }

    /*
     *  Checks whether the resource lies in one of the standard cartridge folders.
     *
     *  @param file The Resource to be tested for its location.
     *  @return True if the resource is under cartridge/<standard folder> or
     *          staticfiles/cartridge/<standard folder>
     */
    private boolean isCartridgeFolder(IResource file) {
        // Matches the folder itself and anything nested below it. For example,
        // cartridge/templates/default has the segments [cartridge, templates, default] and returns
        // true. The comparison is case-insensitive because the segments are lowercased and every
        // list entry is lowercase.
        boolean result = false;
        IPath testPath = file.getProjectRelativePath();

        if (testPath != null) {
            String[] localPath = testPath.segments();

            if (localPath != null && localPath.length >= 2) {
                // Test now for cartridge location as cartridge/<standard folder>
                if ( (localPath[0].toLowerCase().equals("cartridge")
                            && (standardFolders.contains(localPath[1].toLowerCase())))) {
                    result = true;
                }
            }

            if (localPath != null && localPath.length >= 3) {
                // Test now for cartridge location as staticfiles/cartridge/<standard folder>
                if ( (localPath[0].toLowerCase().equals("staticfiles")
                        && localPath[1].toLowerCase().equals("cartridge")
                            && (standardFolders.contains(localPath[2].toLowerCase())))) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The extension check is case-insensitive, so Util.JS passes. A location inside a standard
     * folder then rejects the file: cartridge/scripts/util.js is false, cartridge/lib/util.js is
     * true, and a top-level util.js has one segment and so stays true.
     */
    private boolean isRequireScript(IResource file) {
        boolean result = file.getFileExtension() != null
                && (file.getFileExtension().toLowerCase().equals("ds")
                        || file.getFileExtension().toLowerCase().equals("js"));

        if (result) {
            IPath testPath = file.getProjectRelativePath();

            if (testPath != null) {
                String[] localPath = testPath.segments();

                if (localPath != null && localPath.length >= 2) {
                    // Test for cartridge location as cartridge/<standard folder>
                    if ((localPath[0].toLowerCase().equals("cartridge")
                                && (standardFolders.contains(localPath[1].toLowerCase())))) {
                            result = false;
                    }
                }

               if (localPath != null && localPath.length >= 3) {
                    // Test for cartridge location as staticfiles/cartridge/<standard folder>
                    if ((localPath[0].toLowerCase().equals("staticfiles")
                                && localPath[1].toLowerCase().equals("cartridge")
                                && (standardFolders.contains(localPath[2].toLowerCase())))) {
                            result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Lists every top-level folder of the project without filtering. A null project, or a failed
     * members() call, which is logged, leaves projMembers as the empty initial array, so the
     * result is empty.
     */
    private String[] getCartridgeFolders() {

        IProject cartridgeProject = ((Cartridge) getParent()).getProject();
        IResource[] projMembers = {};
        try {
            if (cartridgeProject != null) {
                projMembers = cartridgeProject.members();
            }
        } catch (CoreException e) {
            BeehivePlugin.getLogger().log("Could not determine members of project " + cartridgeProject, e);
        }

        List<String> result = new ArrayList<String>();
        for (IResource resource : projMembers) {
            if ((resource != null) && (resource.getType() == IResource.FOLDER)) {
                result.add(resource.getName());
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Same error handling as getCartridgeFolders, but it keeps only top-level files that pass
     * isRequireScript.
     */
    private String[] getCartridgeFiles() {

        IProject cartridgeProject = ((Cartridge) getParent()).getProject();
        IResource[] projMembers = {};
        try {
            if (cartridgeProject != null) {
                projMembers = cartridgeProject.members();
            }
        } catch (CoreException e) {
            BeehivePlugin.getLogger().log("Could not determine members of project " + cartridgeProject, e);
        }

        List<String> result = new ArrayList<String>();
        for (IResource resource : projMembers) {
            // The same extension test as below the root is applied.
            if ((resource != null) && (resource.getType() == IResource.FILE)
                    && isRequireScript(resource)) {
                result.add(resource.getName());
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Looks up by exact, case-sensitive name among folder-class children and returns the first
     * match, or null if none matches.
     */
    public CartridgeRequireScriptFolder getScriptFolderByName(final String name) {
        BeehiveElement[] res = this.getTypedAndCompatibleChildren(getCartridgeRequireScriptRegistry().getCartridgeRequireScriptFolderClass());

        return (CartridgeRequireScriptFolder) this.getFirstMatchingElement(res, new IBeehiveElementFilter() {

            @Override
            public boolean accept(BeehiveElement element) {
                return element.getIdentifyingName().equals(name);
            }
        });
    }

    /**
     * Same lookup as getScriptFolderByName, but over the file-class children, cast to
     * DWRequireScript.
     */
    public DWRequireScript getScriptByName(final String name) {
        BeehiveElement[] res = this.getTypedAndCompatibleChildren(getCartridgeRequireScriptRegistry().getCartridgeRequireScriptFileClass());

        return (DWRequireScript) this.getFirstMatchingElement(res, new IBeehiveElementFilter() {

            @Override
            public boolean accept(BeehiveElement element) {
                return element.getIdentifyingName().equals(name);
            }
        });
    }

    /**
     * Returns the Require Script registry for this model element.
     *
     * @return  The Script registry associated with this Require Script folder.
     */
    public CartridgeRequireScriptRegistry getCartridgeRequireScriptRegistry() {
        // A Cartridge parent means this element is the registry itself, so it casts itself. Any
        // other parent is taken to be a folder and the lookup recurses upward.
        if (getParent() instanceof CartridgeRequireScriptRegistry) {
            return (CartridgeRequireScriptRegistry) getParent();
        } else if (getParent() instanceof Cartridge) {
            return (CartridgeRequireScriptRegistry) this;
        } else {
            return ((CartridgeRequireScriptFolder) getParent())
                    .getCartridgeRequireScriptRegistry();
        }
    }

    /**
     * Builds a slash path recursively. The top level, whose parent is the Cartridge, gives "", so
     * for folder b under folder a, a gives "/a" and b gives "/a/b".
     */
    public String getPath() {

        if (getRequireScriptsFolder() == null) {
            return "";
        } else {
            BeehiveElement ancestor = getParent();
            if (ancestor instanceof CartridgeRequireScriptFolder) {
                return ((CartridgeRequireScriptFolder) ancestor).getPath()
                        + "/" + getIdentifyingName();
            }
        }
        return ""; //$NON-NLS-1$
    }

    /*
     * Returns the logical path fragment of the associated resource. The format
     * is: /<last segment of the cartridge base directory>
     */
    public IPath getRequireScriptsFolder() {
        // Only the last segment of the cartridge base directory is used, so a base directory
        // ending in app_core yields the path /app_core.
        IPath templatesPath = getCartridge().getDescriptor().getBaseDirectory();

        return (new Path(new StringBuilder().append("/")
        		.append(templatesPath.lastSegment()).toString()));
    }

    /**
     * The path is resolved against the cartridge project rather than against this folder, so the
     * same path gives the same folder whichever element createFolder is called on.
     */
    public CartridgeRequireScriptFolder createFolder(String path)
            throws CoreException {
        try {
            startBeehiveElementChange();

            testBeehiveProject();

            CartridgeRequireScriptRegistry registry = getCartridgeRequireScriptRegistry();

            // check if root
            if (path == null || path.isEmpty()) {
                // A null or empty path creates nothing and returns the top-level registry.
                return registry;
            }

            IProject project = registry.getCartridge().getProject();
            IFolder createdFolder = null;

            // support a path or individual folder name
            while (path.contains("//")) {
                // A single replaceAll can leave doubled separators, since "///" becomes "//"; the
                // loop repeats until none remain.
                path = path.replaceAll("//", "/");
            }

            String[] segments = path.split("/");

            // Each missing segment is created in turn, parents before children. forceLoading runs
            // after each creation so that the model tracks the new folders.
            for (String s : segments) {
                // create each segment of the path
                if (createdFolder == null) {
                    createdFolder = project.getFolder(s);
                } else {
                    createdFolder = createdFolder.getFolder(s);
                }

                if (!createdFolder.exists()) {
                    createdFolder.create(true, true, newMonitor());
                    forceLoading();
                }
            }

            if (path.length() > 0) {
                // The returned folder is looked up through the registry from the same normalised
                // path, so it is whatever model element exists after loading, or null if no
                // element matches.
                return registry.getScriptFolderByPath(path);
            } else {
                return registry;
            }

        } finally {
            // finishBeehiveElementChange runs on every exit, including the early return and any
            // exception, to pair with startBeehiveElementChange.
            finishBeehiveElementChange();
        }
    }

    /**
     * The file goes directly into this element's resource. Anything that is not a project is cast
     * to IFolder.
     */
    public DWRequireScript createFile(String name, String content) throws CoreException {
        try {
            startBeehiveElementChange();

            testBeehiveProject();

            IFile fNewFile = null;
            IResource resource = getResource();

            if (resource instanceof IProject) {
                fNewFile = ((IProject) resource).getFile(name);
            } else {
                fNewFile = ((IFolder) resource).getFile(name);
            }

            // The buffer is saved first, then forceLoading reloads the children so that
            // getScriptByName can return the new model element.
            if (!fNewFile.exists()) {
               FileUtils.saveBuffer(fNewFile, new StringBuffer(content), null, newMonitor());
               forceLoading();
               return this.getScriptByName(name);
            }
            // An existing file is never overwritten; the call fails with a BeehiveCoreException
            // naming the file.
            throw new BeehiveCoreException(this, "Cannot create existing file '"
                    + name + "'");
       } finally {
            finishBeehiveElementChange();
       }
    }
}
