/*
 * Represents a folder in the locale-dependent tree whose children merge all language folders of
 * the registry's source, giving one child per name that holds that name's entries from every
 * language. loadChildren builds name-to-entries maps for folders and for files. processOldChildren
 * then updates or removes the existing children and drops the names it has handled.
 * processNewEntries creates children for the names that remain. The name lookups filter typed
 * children through getFirstMatchingElement, and createFile makes sure the locale folder exists,
 * writes the file, reloads, and returns the element for that locale.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

public class BeehiveLocaleDependendFolder extends
    BeehiveLocaleDependendElement implements IBeehiveElementContainer
{

    public BeehiveLocaleDependendFolder()
    {
    }

    /**
     * Filters by the common element class, so this result mixes folders and files.
     */
    public BeehiveElement[] getLocaleDependendElements()
    {
        return getTypedAndCompatibleChildren(BeehiveLocaleDependendElement.class);
    }

    public BeehiveElement[] getLocaleDependendFiles()
    {
        return getTypedAndCompatibleChildren(getLocaleDependendElementRegistry()
            .getLocaleDependendFileClass());

    }
    
    /**
     * Recurses into each child folder, putting descendants first and this folder's direct children
     * after them. For example, children [F1 (folder), f2] where F1 holds [f3] give [f3, F1, f2].
     */
    public BeehiveElement[] getAllLocaleDependendElements()
    {
        BeehiveElement[] dependentElements = getLocaleDependendElements();
        if (dependentElements.length > 0)
        {
            List dependencyElements = new ArrayList();

            for (int i = 0; i < dependentElements.length; i++)
            {
                if (dependentElements[i] instanceof BeehiveLocaleDependendFolder)
                {
                    dependencyElements.addAll(Arrays.asList(((BeehiveLocaleDependendFolder)dependentElements[i]).getAllLocaleDependendElements()));
                }
            }

            // When every child folder is empty, or there are no child folders, the direct children
            // array is returned unchanged.
            if (! dependencyElements.isEmpty())
            {
                dependencyElements.addAll(Arrays.asList(dependentElements));
                return (BeehiveElement[]) dependencyElements.toArray(new BeehiveElement[dependencyElements.size()]);
            }
        }
        
        return dependentElements;
    }

    public BeehiveElement[] getLocaleDependendFolders()
    {
        return getTypedAndCompatibleChildren(getLocaleDependendElementRegistry()
            .getLocaleDependendFolderClass());
    }

    /**
     * Matching is an exact, case-sensitive String.equals on the identifying name, and the two
     * lookups below work the same way with different child classes.
     */
    public BeehiveLocaleDependendFolder getLocaleDependendFolderByName(final
        String name)
    {
        return (BeehiveLocaleDependendFolder) getFirstMatchingElement(
            getTypedAndCompatibleChildren(getLocaleDependendElementRegistry()
                .getLocaleDependendFolderClass()),
            new IBeehiveElementFilter()
            {
                public boolean accept(BeehiveElement beehiveElement)
                {
                    return beehiveElement.getIdentifyingName().equals(name);
                }
            });
    }

    public BeehiveLocaleDependendElement getLocaleDependendElementByName(final
        String name)
    {
        return (BeehiveLocaleDependendElement) getFirstMatchingElement(
            getTypedAndCompatibleChildren(BeehiveLocaleDependendElement.class),
            new IBeehiveElementFilter()
            {
                public boolean accept(BeehiveElement beehiveElement)
                {
                    return beehiveElement.getIdentifyingName().equals(name);
                }
            });
    }

    public BeehiveLocaleDependendFile getLocaleDependendFileByName(final String
        name)
    {
        return (BeehiveLocaleDependendFile) getFirstMatchingElement(
            getTypedAndCompatibleChildren(getLocaleDependendElementRegistry()
                .getLocaleDependendFileClass()),
            new IBeehiveElementFilter()
            {
                public boolean accept(BeehiveElement beehiveElement)
                {
                    return beehiveElement.getIdentifyingName().equals(name);
                }
            });
    }

    /**
     * Without a source, every folder and file child of the registry classes is removed. A source
     * that reports no language folders, by returning null, leaves the existing children untouched
     * instead.
     */
    protected void loadChildren() throws CoreException
    {
        // get the Source
        BeehiveLocaleDependendSource localizationSource =
            getLocaleDependendElementRegistry().getBeehiveLocaleDependendSource();
        if (localizationSource == null)
        {
            removeTypedChildren(getLocaleDependendElementRegistry()
                .getLocaleDependendFolderClass());
            removeTypedChildren(getLocaleDependendElementRegistry()
                .getLocaleDependendFileClass());
            return;
        }

        String[] languageFolders = localizationSource.getLanguageFolderNames();
        if (languageFolders == null)
        {
            return;
        }

        Map folderMap = new HashMap();
        Map fileMap = new HashMap();
        IBeehiveLocaleDependendSourceEntry[] sourceEntries = null;
        for (int i = 0; i < languageFolders.length; i++)
        {
            String language = languageFolders[i];
            IBeehiveLocaleDependendSourceEntry[] entriesForLanguage = localizationSource
                .getEntries(language, getPath());
            if (entriesForLanguage != null)
            {
                for (int j = 0; j < entriesForLanguage.length; j++)
                {
                    // The registry decides which names are valid, applying the folder rule or the
                    // file rule by entry kind, and entries with invalid names are dropped.
                    boolean validName = entriesForLanguage[j].isFolder() ?
                        getLocaleDependendElementRegistry().isValidFolderName(
                            entriesForLanguage[j].getName()) :
                        getLocaleDependendElementRegistry().isValidFileName(
                            entriesForLanguage[j].getName());
                    if (validName)
                    {
                        // Folders and files use separate maps, so a folder and a file with the
                        // same name become two separate children.
                        Map map = entriesForLanguage[j].isFolder() ? folderMap :
                            fileMap;
                        sourceEntries = (IBeehiveLocaleDependendSourceEntry[])
                            map.get(entriesForLanguage[j].getName());
                        if (sourceEntries == null)
                        {
                            sourceEntries = new
                                IBeehiveLocaleDependendSourceEntry[1];
                        }
                        else
                        {
                            // The array grows by one and the existing entries shift one slot
                            // right, and the new entry fills slot 0 at the end of this branch.
                            // Languages [de, en] that both contain "x" therefore end as [en-entry,
                            // de-entry].
                            IBeehiveLocaleDependendSourceEntry[]
                                newSourceEntries = new
                                IBeehiveLocaleDependendSourceEntry[sourceEntries.
                                length + 1];
                            System.arraycopy(sourceEntries, 0, newSourceEntries,
                                1, sourceEntries.length);
                            sourceEntries = newSourceEntries;
                        }
                        // The array is stored before slot 0 is filled, which works because the map
                        // holds the same array reference that is written next.
                        map.put(entriesForLanguage[j].getName(), sourceEntries);
                        sourceEntries[0] = entriesForLanguage[j];
                    }
                }
            }
        }

        // Old children must be processed first, because that step removes their names from the
        // maps. Creating new entries first would make duplicate children for names that already
        // exist.
        processOldChildren(folderMap, getLocaleDependendFolders());
        processOldChildren(fileMap, getLocaleDependendFiles());
        processNewEntries(folderMap, getLocaleDependendElementRegistry()
            .getLocaleDependendFolderClass());
        processNewEntries(fileMap, getLocaleDependendElementRegistry()
            .getLocaleDependendFileClass());

    }

    /**
     * Each name left in the map becomes a child via createChild, using an initializer built from
     * the name and its entries. HashMap iteration means the creation order is unspecified.
     */
    private void processNewEntries(Map sourceEntryMap, Class elementClass)
        throws CoreException
    {
        Iterator iterator = sourceEntryMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            BeehiveLocaleDependendElementInitializer initializer = new
                BeehiveLocaleDependendElementInitializer((String) entry.getKey(),
                (IBeehiveLocaleDependendSourceEntry[])entry.getValue());
            createChild(elementClass, initializer);
        }
    }

    /**
     * An existing child whose name is still found gets the fresh entries, and its name is removed
     * from the map so no duplicate is created. A child whose name is absent from every language is
     * removed.
     */
    private void processOldChildren(Map sourceEntryMap, BeehiveElement[]
        oldChildren)
    {
        for (int i = 0; i < oldChildren.length; i++)
        {
            IBeehiveLocaleDependendSourceEntry[] sourceEntries =
                (IBeehiveLocaleDependendSourceEntry[]) sourceEntryMap.get(
                oldChildren[i].getIdentifyingName());
            if (sourceEntries != null)
            {
                ((BeehiveLocaleDependendElement) oldChildren[i])
                    .setSourceEntries(sourceEntries);
                sourceEntryMap.remove(oldChildren[i].getIdentifyingName());
            }
            else
            {
                oldChildren[i].remove();
            }
        }
    }

    /**
     * A null name is replaced by the empty string before the child is created, and
     * createFolderElement does no such substitution.
     */
    protected BeehiveLocaleDependendElement createFileElement(String name)
        throws CoreException
    {
        testBeehiveProject();
        if (name == null)
        {
            name = "";
        }

        BeehiveLocaleDependendElement result = (BeehiveLocaleDependendElement)
            createChild(getLocaleDependendElementRegistry()
            .getLocaleDependendFileClass(), name);

        return result;
    }

    protected BeehiveLocaleDependendElement createFolderElement(String name)
        throws CoreException
    {
        testBeehiveProject();
        BeehiveLocaleDependendElement result = (BeehiveLocaleDependendElement)
            createChild(getLocaleDependendElementRegistry()
            .getLocaleDependendFolderClass(), name);

        return result;
    }

    /**
     * Delegates to the registry with a path built from this folder's path, a slash and the name,
     * so path "a" and name "b" give "a/b".
     */
    public BeehiveLocaleDependendFolder createFolder(String name, String
        locale) throws CoreException
    {
        return getLocaleDependendElementRegistry().createFolder(getPath() + "/" + name, locale);
    }

    public BeehiveLocaleDependendFileElement createFile(String name, String
        locale, String contentType, String value) throws CoreException
    {
        try
        {
            // Paired with finishBeehiveElementChange in the finally block, so the change is closed
            // even on an exception or the early null return.
            startBeehiveElementChange();
            testBeehiveProject();

            IFolder folder = null;

            // With a parent folder, the parent creates this folder's copy for the locale, and the
            // target folder is then this element's source entry resource for that locale.
            BeehiveLocaleDependendFolder parent = getLocaleDependendFolder();
            if (parent != null)
            {
                try
                {
                    parent.setProgressMonitor(newMonitor());
                    parent.createFolder(getIdentifyingName(), locale);
                    folder = (IFolder) getSourceEntry(locale).getResource();
                }
                finally
                {
                    testMonitorCancelled();
                }
            }
            else
            {
                // Without a parent, an empty name makes the registry path this folder's path
                // followed by a slash, and the target is the locale-named subfolder of this
                // element's resource.
                createFolder("", locale);
                folder = ((IFolder) getResource()).getFolder(locale);
            }

            IFile file = folder.getFile(name);
            // An existing file is never overwritten, and the attempt raises an error instead.
            if (file.exists())
            {
                throw new BeehiveCoreException(this,
                    "Cannot create existing file '" + name + "'");
            }
            FileUtils.saveBuffer(file, new StringBuffer(value), contentType,
                newMonitor());
            // A reload is forced so the new file exists as a child before the lookup by name. If
            // it still cannot be found, null is returned.
            forceLoading();
            BeehiveLocaleDependendFile modifiedFile =
                getLocaleDependendFileByName(name);
            if (modifiedFile == null)
            {
                return null;
            }
            return modifiedFile.getLocaleDependFileElement(locale);
        }
        finally
        {
            finishBeehiveElementChange();
        }

    }

}
