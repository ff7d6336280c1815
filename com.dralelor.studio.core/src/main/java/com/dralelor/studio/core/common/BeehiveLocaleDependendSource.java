package com.dralelor.studio.core.common;

/**
 * Locale dependent data is stored in Beehive as folder/file structure.
 * BeehiveLocaleDependendSource provides the basic mechanism to retrieve this data
 * either from an IFolder or from a java.io.File.
 */
public abstract class BeehiveLocaleDependendSource
{
	/**
	 * Name of the fallback language folder. getDefaultFolderName returns it, and subclasses may
	 * override that method.
	 */
	public static final String DEFAULT_FOLDER_NAME = "default";
	
    /**
     * returns a list of string with the localization folder names
     */
    public abstract String[] getLanguageFolderNames();

    /**
     * Returns the source entries below the given path of a language folder.
     */
    public abstract IBeehiveLocaleDependendSourceEntry[] getEntries(String
        language, String path);

    public String getDefaultFolderName()
    {
        return DEFAULT_FOLDER_NAME;
    }
}
