package com.dralelor.studio.core.common;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;

/**
 * Source of describable XML: a base file plus locale variants named base + delimiter + locale +
 * ".xml".
 */
public abstract class BeehiveDescribableXMLSource
{

    /**
     * Public and non-final, so the suffix is shared by every source.
     */
    public static String XML_EXTENSION = ".xml";

    private BeehiveElement registry;

    /**
     * Nesting count of setUseCache calls. Caching is on while it is above zero.
     */
    private int useCacheCounter = 0;
    
    private String localeDelimiter;
    
    /**
     * @param registry the registry using this source
     * @param localeDelimiter the delimiter between base name and locale in file names
     */
    public BeehiveDescribableXMLSource(BeehiveElement registry, String localeDelimiter)
    {
        this.registry=registry;
        this.localeDelimiter=localeDelimiter;
    }
    
    /**
     * Returns the input stream for the base xml file of the given name.
     * @param baseFileName
     */
    public abstract InputStream getBaseInputStream(String baseFileName);
    
    /**
     * Returns the input stream( s) for the locale xml file of the given name. File names are
     * expected to be of the format [baseFileName_$LOCALE_NAME].xml, so that
     * baseFileName_en_US.xml, baseFileName_es.xml, etc. will be found. This does
     * not file the base file with no locale, that is, baseFileName.xml is not
     * returned.
     * 
     * @param baseFileName
     */
    public abstract InputStream[] getLocaleInputStreams(String baseFileName);
    
    /**
     * Returns a list of the XML file names.
     */
    public abstract String [] getXMLNames();
    
    /**
     * Returns the underlying base file for the given base file name, if any.
     * @param baseFileName
     */
    public IFile getBaseFile(String baseFileName)
    {
        // Sources without workspace files keep these defaults, which return null.
        return null;
    }
    
    /**
     * Returns the underlying locale source files
     * @param baseFileName
     */
    public IFile[] getLocaleFiles(String baseFileName)
    {
        return null;
    }
    
    /**
     * Returns the underlying locale source file for the given base file name and locale, if any.
     * @param baseFileName
     * @param localeName
     */
    public IFile getLocaleFile(String baseFileName, String localeName)
    {
        return null;
    }
    
    /**
     * Returns the locale delimiter being used in the file name.  For example,
     * en_US.xml would contain delimiter  _
     * @return the file delimiter
     */
    public String getLocaleDelimiter()
    {
        return localeDelimiter;
    }
    
    /**
     * Returns the registry requesting the source.
     */
    public BeehiveElement getRegistry()
    {
        return registry;
    }
    
    /**
     * Cache the imports to prevent creating the cached value for every request.
     * This works balanced, so make sure to have the same number of calls to false as true
     * @param useCache
     */
    public void setUseCache(boolean useCache)
    {
    	// true, true, false leaves 1, so caching stays on until the calls balance. Extra false
    	// calls push the count negative, and as many extra true calls are then needed to turn
    	// caching back on.
    	if (useCache)
    		useCacheCounter++;
    	else
    		useCacheCounter--;
    }
    
    public boolean isUseCache()
    {
    	if (useCacheCounter>0)
    		return true;
		return false;
    	
    }
    
}
