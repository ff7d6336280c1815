/*
 * Serves locale-dependent entries from a plain directory tree on disk, where the base folder holds
 * one subdirectory per language. The constructor keeps the base folder only when it exists and is
 * a directory, and otherwise each query method returns null. getLanguageFolderNames lists the
 * language subdirectories. getEntries resolves a language folder through getLanguageFolder,
 * appends the path, and wraps each direct child in a FileSourceEntry that carries the file and the
 * language name it was listed under.
 */
package com.dralelor.studio.core.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

public class BeehiveLocaleDependendFileSource extends BeehiveLocaleDependendSource
{
    /**
     * Stays null when the constructor rejected its argument, and every public query checks this
     * first and returns null.
     */
    private File baseFolder = null;

    /**
     * The argument must be non-null because exists() is called on it, and a missing or
     * non-directory folder is silently ignored rather than raising an error.
     */
    public BeehiveLocaleDependendFileSource(File baseFolder)
    {
        if (baseFolder.exists() && baseFolder.isDirectory())
        {
            this.baseFolder = baseFolder;
        }
    }

    /**
     * Only the direct children of the path folder are listed, not the whole tree below it.
     */
    public IBeehiveLocaleDependendSourceEntry[] getEntries(String
        languageFolderName, String path)
    {
        if (baseFolder == null)
        {
            return null;
        }
        File languageFolder = getLanguageFolder(languageFolderName);
        // The path is joined with a slash, so language "en" and path "a/b" resolve to
        // <base>/en/a/b.
        File pathFolder = new File(languageFolder.getAbsolutePath() + "/" + path);
        if (pathFolder.isDirectory())
        {
            File[] files = pathFolder.listFiles();
            // listFiles returns null when the directory cannot be read, and that case becomes a
            // null result.
            if (files == null)
            {
                return null;
            }
            // The entries keep the order that listFiles returned, and that order is not sorted
            // here.
            IBeehiveLocaleDependendSourceEntry[] result = new IBeehiveLocaleDependendSourceEntry[files.length];
            for (int i = 0; i < files.length; i++)
            {
                result[i] = new FileSourceEntry(files[i], languageFolderName);
            }
            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Each entry is backed by a java.io.File only, so getResource has no workspace resource to
     * return and gives null.
     */
    class FileSourceEntry implements IBeehiveLocaleDependendSourceEntry
    {
        private File file;
        private String language;

        FileSourceEntry(File file, String language)
        {
            this.file = file;
            this.language = language;
        }

        /*
         * @see
         * IBeehiveLocaleDependendSourceEntry#getName()
         */
        public String getName()
        {
            return file.getName();
        }

        /*
         * @see
         * IBeehiveLocaleDependendSourceEntry#getResource()
         */
        public IResource getResource()
        {
            return null;
        }

        /*
         * @see
         * IBeehiveLocaleDependendSourceEntry#getFile()
         */
        public File getFile()
        {
            return file;
        }

        /*
         * @see
         * IBeehiveLocaleDependendSourceEntry#isFolder()
         */
        public boolean isFolder()
        {
            return file.isDirectory();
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
            // Equality and hashCode use only the file, so the language field plays no part in
            // comparisons.
            if (obj instanceof FileSourceEntry)
            {
                return file.equals(((FileSourceEntry) obj).file);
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
            return file.hashCode();
        }

    }

    /**
     * Only subdirectories of the base folder count as languages, and plain files there are
     * skipped. The result is an empty array when there are none, and null when the base folder is
     * unusable or cannot be listed.
     */
    public String[] getLanguageFolderNames()
    {
        if (baseFolder == null)
        {
            return null;
        }

        List localizations = new ArrayList();

        String[] members = baseFolder.list();
        if (members != null)
        {
            for (int i = 0; i < members.length; ++i)
            {
                if (!members[i].equals(".") && !members[i].equals(".."))
                {
                    File localization = new File(baseFolder, members[i]);
                    if (localization.exists() && localization.isDirectory())
                    {
                        localizations.add(localization.getName());
                    }
                }
            }
            return (String[]) localizations.toArray(new String[0]);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the named child of the base folder if it exists, even when it is a file rather than
     * a directory, and returns null otherwise.
     */
    protected File getLanguageFolder(String language)
    {
        if (baseFolder == null)
        {
            return null;
        }

        File languageFolder = new File(baseFolder, language);
        if (languageFolder.exists())
        {
            return languageFolder;
        }
        else
        {
            return null;
        }
    }


}
