/*
 * Serves base and locale XML streams out of a fixed list of jar or zip archives. Archives are
 * opened lazily into a list of cache entries on the first lookup. Each lookup walks those entries
 * in list order and returns the first hit. While the inherited use-cache counter is positive the
 * opened archives stay open between calls; otherwise they are closed after each lookup and
 * whenever caching is switched off. XML names are not enumerated from the archives.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.LocalizedStringPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;

public class BeehiveDescribableJarXMLSource extends BeehiveDescribableXMLSource
{
	/**
	 * Dont check configured locales when getting file names.  Check all potential files.
	 */
	boolean CHECK_CONFIGURED_LOCALES_ONLY = false;
	/**
	 * Compared case-insensitively with the path's extension, so both "lib.jar" and "lib.JAR" open
	 * as JarFile and anything else opens as a plain ZipFile.
	 */
	private final static String JAR = "jar"; //$NON-NLS-1$
	
    private IPath[] jarFiles;

    /**
     * A null array is rejected here so prepareCache can iterate it without its own check.
     */
    public BeehiveDescribableJarXMLSource(BeehiveElement registry, String localeDelimiter, IPath[] child_jarFiles){
        super(registry, localeDelimiter);
        if (child_jarFiles == null)
        {
        	throw new IllegalArgumentException("jarFiles must not be null"); //$NON-NLS-1$
        }
        jarFiles=child_jarFiles;
    }
    
    /**
     * Pairs one opened archive with a lazily built list of its locale XML entries; that list is
     * reused across lookups for as long as the entry lives.
     */
    private class JarCacheEntry
    {
    	ZipFile jarFile;
    	List xmlEntries;
    	JarCacheEntry( ZipFile zipFile)
    	{
    		jarFile = zipFile;
    	}
    	
    	/**
    	 * Drops the entry list and closes the archive; close failures are swallowed so clearCache
    	 * keeps going through the remaining entries.
    	 */
    	void dispose()
    	{
    		try
    		{
    			xmlEntries=null;
    			jarFile.close();
    		}
    		catch(IOException e)
    		{
    			//ignore
    		}
    	}
    	
    	/**
    	 * Looks up exactly baseName plus the XML extension, e.g. "pages/home" becomes entry
    	 * "pages/home.xml"; returns null if the entry is missing or opening it fails, the failure
    	 * being logged.
    	 */
    	InputStream getBaseInputStream(String baseName)
    	{
            ZipEntry entry = jarFile.getEntry(baseName + XML_EXTENSION);
            if (null != entry)
            {
                try
                {
                    return new BufferedInputStream(jarFile.getInputStream(entry));
                }
                catch (IOException e)
                {
                    BeehivePlugin.log(e);
                }
            }
            return null;
    	}
    	
    	InputStream[] getLocaleInputStreams(String baseName)
    	{
            // When the flag is set, only configured locales are probed with one direct lookup
            // each, e.g. base "x", delimiter "_" and locale en_US give "x_en_US.xml"; this branch
            // returns a possibly empty array rather than null.
            if (CHECK_CONFIGURED_LOCALES_ONLY)
            {
            	Locale[] localesToCheck = LocalizedStringPreferences.getConfiguredLocales();
                List entries = new ArrayList();
                for (int i = 0; i < localesToCheck.length; i++)
                {
                    ZipEntry entry = jarFile.getEntry(baseName + getLocaleDelimiter() + localesToCheck[i] + XML_EXTENSION);
                    if (null != entry)
                    {
                        try
                        {
                            entries.add(jarFile.getInputStream(entry));
                        }
                        catch (IOException e)
                        {
                            BeehivePlugin.log(e);
                        }
                    }
                }
                return (InputStream[]) entries.toArray(new InputStream[entries.size()]);
            }
            else
            {
            	// Built on the first call only: non-directory XML entries whose name contains the
            	// delimiter after position 0; later calls filter this list instead of rescanning
            	// the archive.
            	if(xmlEntries == null)
            	{
                	xmlEntries = new ArrayList();
                    Enumeration entries = jarFile.entries();
                    while(entries.hasMoreElements())
                    {
                    	ZipEntry entry = (ZipEntry) entries.nextElement();
                        if (!entry.isDirectory() && entry.getName().endsWith(XML_EXTENSION)
                                && entry.getName().indexOf(getLocaleDelimiter()) > 0)
                        {
                            xmlEntries.add(entry);
                        }
                    }
            	}
                List streams = new ArrayList();
                
                for (Iterator iter = xmlEntries.iterator(); iter.hasNext();)
                {
                    ZipEntry zipEntry = (ZipEntry) iter.next();
                    // The prefix baseName plus delimiter selects each locale variant, e.g.
                    // "x_en.xml" and "x_en_US.xml" for base "x" with delimiter "_".
                    if (!zipEntry.isDirectory() && zipEntry.getName().endsWith(XML_EXTENSION)
                            && zipEntry.getName().startsWith(baseName + getLocaleDelimiter()))
                    {
                        try
                        {
                            // open file, get contents
                            streams.add(new BufferedInputStream(jarFile.getInputStream(zipEntry)));
                        }
                        catch (IOException e)
                        {
                            BeehivePlugin.log(e);
                        }
                    }
                }
                
                // Null rather than an empty array tells the outer loop to try the next archive.
                if (!streams.isEmpty())
                {
                    return (InputStream[]) streams.toArray(new InputStream[streams.size()]);
                }
                return null;
            }
    	}
    }
    
    /**
     * Opened archives in jarFiles order; an empty list means not yet opened or just cleared.
     */
    private List cachedJarFiles = new ArrayList();

	public InputStream getBaseInputStream(String baseName)
	{
		try
		{
				// Opens the archives if needed; the finally block closes them again unless caching
				// is on, so without caching every call reopens all archives.
				prepareCache();
            for (Iterator iter = cachedJarFiles.iterator(); iter.hasNext();)
            {
            	JarCacheEntry jarCacheEntry = (JarCacheEntry) iter.next();
                InputStream inputStream = jarCacheEntry.getBaseInputStream(baseName);
                if(inputStream!=null)
                {
                    return inputStream;
                }
            }
            return null;
        }
		finally
		{
			if (!isUseCache())
				clearCache();
		}
	}



	public InputStream[] getLocaleInputStreams(String baseName)
	{
		try
		{
				prepareCache();
			for (Iterator iter = cachedJarFiles.iterator(); iter.hasNext();)
            {
            	JarCacheEntry jarCacheEntry = (JarCacheEntry) iter.next();
                // The first archive with any locale match wins; later archives are not consulted.
                InputStream[] inputStreams = jarCacheEntry.getLocaleInputStreams(baseName);
                if(inputStreams!=null)
                {
                    return inputStreams;
                }
            }
            return null;
        }
		finally
		{
			if (!isUseCache())
				clearCache();
		}
	}

	@Override
	public String[] getXMLNames()
	{
		// Archive contents are not listed by name, so callers get an empty array.
		return new String[0];
	}


	private void prepareCache()
	{
		// Opens only when the list is empty; unreadable files are skipped and open failures are
		// logged, so the list can be shorter than jarFiles.
		if(cachedJarFiles.isEmpty())
		{
	        for (int i = 0; i < jarFiles.length; i++)
	        {
	        	IPath jarPath=jarFiles[i];
	        	File jarFile = jarPath.toFile();
	            if (jarFile.canRead())
	            {
	                try
	                {
	                	ZipFile zipFile=null;
	                	if(JAR.equalsIgnoreCase(jarPath.getFileExtension()))
	                	{
	                		zipFile=new JarFile(jarFile);	                		
	                	}
	                	else
	                	{
	                		zipFile = new ZipFile(jarFile);
	                	}
	                	cachedJarFiles.add(new JarCacheEntry(zipFile));
	                }
	                catch (IOException e)
	                {
	                    BeehivePlugin.log(new BeehiveCoreException("Problem processing jar file " + jarPath.toOSString(), e)); //$NON-NLS-1$
	                }
	            }
	        }			
		}
	}
	
	private void clearCache()
	{
		// Holds the list's lock while each archive is closed and removed, leaving the list empty
		// so the next lookup reopens everything.
		synchronized(cachedJarFiles)
		{
			for (Iterator iter = cachedJarFiles.iterator(); iter.hasNext();)
			{
				((JarCacheEntry)iter.next()).dispose();
				iter.remove();
			}			
		}

	}

	@Override
	public void setUseCache(boolean useCache)
	{
		super.setUseCache(useCache);
		// Once the counter is zero or below, open archives are closed at once instead of waiting
		// for the next lookup.
		if (!isUseCache())
			clearCache();
	}

}
