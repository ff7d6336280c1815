/*
 * Serves locale-dependent entries from an Eclipse workspace folder, where each accessible
 * subfolder of the base folder is one language. getEntries lists the accessible members of a path
 * under one language folder as ResourceSourceEntry objects carrying the resource and language
 * name. The base folder is kept only if it is non-null and accessible at construction. Both query
 * methods recheck accessibility on each call and return null on failure, when a folder along the
 * path is not accessible, or when members() throws a CoreException, which is logged.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class BeehiveLocaleDependendFolderSource extends
    BeehiveLocaleDependendSource
{
    /**
     * Null when the constructor rejected the argument, and both query methods treat that the same
     * as an inaccessible folder.
     */
    IFolder baseFolder = null;

    /**
     * Constructor for BeehiveLocaleDependendFolderSource.
     */
    public BeehiveLocaleDependendFolderSource(IFolder baseFolder)
    {
        if (baseFolder != null && baseFolder.isAccessible())
        {
            this.baseFolder = baseFolder;
        }
    }

    protected IFolder getBaseFolder()
    {
        return baseFolder;
    }

    public class ResourceSourceEntry implements IBeehiveLocaleDependendSourceEntry
    {
        private IResource resource;
        private String language;

        /**
         * Constructor for ResourceSourceEntry.
         */
        ResourceSourceEntry(IResource resource, String language)
        {
            this.resource = resource;
            this.language = language;
        }

        /*
         * @see
         * IBeehiveLocaleDependendSourceEntry#getName()
         */
        public String getName()
        {
            return resource.getName();
        }

        /*
         * @see
         * IBeehiveLocaleDependendSourceEntry#getResource()
         */
        public IResource getResource()
        {
            return resource;
        }

        /*
         * @see
         * IBeehiveLocaleDependendSourceEntry#getFile()
         */
        public File getFile()
        {
           // getLocation can be null when the workspace cannot give a local file system location,
           // and this method then returns null.
           IPath path = resource.getLocation();
           if(path != null)
           {
           	return path.toFile();
           }
           return null;
        }

        /*
         * @see
         * IBeehiveLocaleDependendSourceEntry#isFolder()
         */
        public boolean isFolder()
        {
            // Every resource type other than FILE counts as a folder, and a null resource gives
            // false.
            return ((this.resource != null) && (resource.getType() != IResource.FILE));
        }

        /*
         * @see
         * IBeehiveLocaleDependendSourceEntry#getLocale()
         */
        public String getLocale()
        {
            return language;
        }

        /*
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj)
        {
            // Only the resource is compared, so the same resource listed under two languages would
            // count as equal.
            if (obj instanceof ResourceSourceEntry)
            {
                return resource.equals(((ResourceSourceEntry) obj).resource);
            }
            else
            {
                return false;
            }
        }

        /*
         * @see java.lang.Object#hashCode()
         */
        public int hashCode()
        {
            return resource.hashCode();
        }

    }

    /*
     * @see
     * BeehiveLocaleDependendSource#getLanguageFolderNames()
     */
    public String[] getLanguageFolderNames()
    {
        if (baseFolder == null || !baseFolder.isAccessible())
        {
            return null;
        }

        List localizations = new ArrayList();
        try
        {
            IResource[] members = baseFolder.members();
            for (int i = 0; i < members.length; ++i)
            {
                IResource child = members[i];
                // Only accessible folders become language names, and files directly in the base
                // folder are ignored.
                if (IResource.FOLDER == child.getType() && child.isAccessible())
                {
                    localizations.add(child.getName());
                }
            }
            return (String[]) localizations.toArray(new String[0]);
        }
        catch (CoreException cex)
        {
            BeehivePlugin.getLogger().log("Could not determine members of folder " + baseFolder, cex);
            return null;
        }
    }

    /*
     * @see
     * BeehiveLocaleDependendSource#getEntries
     */
    public IBeehiveLocaleDependendSourceEntry[] getEntries(String
        languageFolderName, String path)
    {
        if (baseFolder == null || !baseFolder.isAccessible())
        {
            return null;
        }

        IFolder languageFolder = baseFolder.getFolder(languageFolderName);
        if (!languageFolder.isAccessible())
        {
            return null;
        }

        // The path is taken relative to the language folder, so language "de" with path "a/b"
        // resolves to base/de/a/b.
        IFolder pathFolder = languageFolder.getFolder(path);
        if (!pathFolder.isAccessible())
        {
            return null;
        }

        try
        {
            IResource[] members = pathFolder.members();
            ArrayList resources = new ArrayList(members.length);
            for (int i = 0; i < members.length; ++i)
            {
                IResource resource = members[i];
                // Inaccessible members are skipped, so the result can be shorter than the member
                // list.
                if (resource.isAccessible())
                {
                    resources.add(new ResourceSourceEntry(resource,
                        languageFolderName));
                }
            }
            IBeehiveLocaleDependendSourceEntry[] result = (
                IBeehiveLocaleDependendSourceEntry[])
                resources.toArray(new IBeehiveLocaleDependendSourceEntry[
                resources.size()]);
            return result;
        }
        catch (CoreException cex)
        {
            BeehivePlugin.getLogger().log("Could not determine members of folder " + pathFolder, cex);
            return null;
        }
    }

    /**
     * Gives subclasses a way to create entries without calling the package-private constructor
     * directly.
     */
    protected ResourceSourceEntry createResourceSourceEntry(IResource resource, String language)
    {
        return new ResourceSourceEntry(resource, language);
    }
}
