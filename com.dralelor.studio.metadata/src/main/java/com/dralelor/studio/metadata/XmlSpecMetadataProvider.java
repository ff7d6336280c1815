/*
 * Metadata provider whose members come from an XML specification file, parsed lazily by a digester
 * bound to this provider. The URL must be set through setSpecificationFileResource before the
 * first call to getDeclaredObjects or getDeclaredMembers, since either one triggers the one-time
 * parse.
 */
package com.dralelor.studio.metadata;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlSpecMetadataProvider
    extends BasicMetadataProvider
{
    public XmlSpecMetadataProvider()
    {
        metadataDigester = new BasicMetadataDigester( this );
    }

    public URL getSpecificationFileURL()
    {
        return specificationFileURL;
    }

    @Override
    public void setSpecificationFileResource( URL fileURL )
    {
        specificationFileURL = fileURL;
    }

    @Override
    public INamedObject [] getDeclaredObjects()
    {
        if (!initialized)
            initialize();

        return super.getDeclaredObjects();
    }

    @Override
    public INamedObject [] getDeclaredMembers()
    {
        if (!initialized)
            initialize();

        return super.getDeclaredMembers();
    }

    protected void initialize()
    {
        System.out.println( "specification-file-URL = " + specificationFileURL );
        readXML();
        // Set after readXML returns: parse and IO errors are only printed, so a broken file still
        // counts as loaded, while a rethrown runtime exception leaves the flag false and the next
        // access parses again.
        initialized = true;
    }

    protected void readXML()
    {
        URL url = specificationFileURL;
        try
        {
            // The URL's external form serves as the system id, so the parser opens the resource
            // itself.
            InputSource source = new InputSource( url.toExternalForm() );
            metadataDigester.parse( source );
        }
        catch (SAXException e)
        {
            System.out.println( "## !! XML parse error in MetadataReader !!" );
            e.printStackTrace();
        }
        catch (IOException e)
        {
            System.out.println( "## !! IO-error in MetadataReader !!" );
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            System.out.println( "## !! BUG in MetadataReader !!" );
            e.printStackTrace();
            throw e;
        }       
    }

    private URL specificationFileURL;
    private boolean initialized;
    private BasicMetadataDigester metadataDigester;
}
