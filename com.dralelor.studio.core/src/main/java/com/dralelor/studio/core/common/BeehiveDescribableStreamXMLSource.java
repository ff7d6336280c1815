/*
 * Adapts one already opened input stream as an XML source with no locale files. Every base lookup
 * returns that same stream whatever name is asked for, locale lookups return null, and the only
 * listed name is the stream's description.
 */
package com.dralelor.studio.core.common;

import java.io.InputStream;

public class BeehiveDescribableStreamXMLSource extends BeehiveDescribableXMLSource
{

    private InputStream inputStream;

    private String streamDescription;
    

    public BeehiveDescribableStreamXMLSource(BeehiveElement registry, String inputStreamDescription, InputStream inputStream)
    {
        // A marker string stands in for the delimiter because there are no locale file names to
        // split.
        super(registry, "[BeehiveDescribableStreamXMLSource.has.no.locale.delimiter]"); //$NON-NLS-1$
        
        this.inputStream = inputStream;
        // A null description falls back to a placeholder, so getXMLNames never returns a null
        // entry.
        if (inputStreamDescription != null)
        {
            streamDescription = inputStreamDescription;
        }
        else
        {
            streamDescription = "[unknown input]"; //$NON-NLS-1$
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getBaseInputStream(java.lang.String)
     */
    public InputStream getBaseInputStream(String baseFileName)
    {
        return inputStream;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getLocaleInputStreams(java.lang.String)
     */
    public InputStream[] getLocaleInputStreams(String baseFileName)
    {
        return null;
    }


    @Override
    public String[] getXMLNames()
    {
        return new String[] { streamDescription };
    }
}
