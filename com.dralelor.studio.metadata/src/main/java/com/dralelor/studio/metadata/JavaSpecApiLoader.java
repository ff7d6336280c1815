/*
 * Parses an XML API description into a map from exposed names to Java class names, and writes any
 * problems to a log the caller supplies. Callers construct it with a log, call loadMapping with a
 * stream, then read getMapping; the results of several loads build up in the same map.
 */
package com.dralelor.studio.metadata;

import com.dralelor.studio.common.tools.security.SecureXmlUtil;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

public class JavaSpecApiLoader
{
    public JavaSpecApiLoader( StringBuilder log )
    {
        this.log = log;
        this.mapping = new HashMap();
    }

    public StringBuilder getLog()
    {
        return log;
    }

    public HashMap getMapping()
    {
        return mapping;
    }

    /**
     * Returns true only when the log is still empty afterwards, so a log that already held text
     * makes this false even after a clean parse.
     */
    public boolean loadMapping( InputStream aInStream )
    {
        try
        {
            DocumentBuilderFactory docFactory = SecureXmlUtil.getDocumentBuilderFactory();
            docFactory.setValidating( false );
            docFactory.setCoalescing( true );
            docFactory.setIgnoringComments( true );
            docFactory.setIgnoringElementContentWhitespace( true );

            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document document = docBuilder.parse( aInStream );
            Element root = document.getDocumentElement();

            // Only direct children of the root are examined; text nodes and every element other
            // than class are skipped, the java ones explicitly.
            for ( int i = 0; i < root.getChildNodes().getLength(); i++ )
            {
                Node node = root.getChildNodes().item( i );
                if ( node.getNodeType() != Node.ELEMENT_NODE )
                {
                    continue;
                }

                Element element = (Element) node;
                if ( "class".equals( element.getTagName() ) )
                {
                    parseClassElement( element );
                }
                else if ( "java".equals( element.getTagName() ) )
                {
                    // java elements are not processed
                }

            }
        }
        catch ( SAXParseException e )
        {
            log.append( "ERROR: Reading scripting API description in line "
                            + e.getLineNumber() + ", column " + e.getColumnNumber() + "["
                            + e + "]\n" );
        }
        catch ( Exception e )
        {
            log.append( "ERROR: reading scripting API description [" + e + "]\n" );
        }

        return ( log.length() == 0 );
    }

    void parseClassElement( Element aElement )
    {
        String className = aElement.getAttribute( "class" );
        String proxyName = null;

        // DOM getAttribute yields an empty string for a missing attribute, so hasAttribute decides
        // whether an adapter is present.
        if ( aElement.hasAttribute( "adapter" ) )
        {
            proxyName = aElement.getAttribute( "adapter" );
        }

        // Example: class="a.B" adapter="x.Y" stores x.Y mapped to a.B, and without an adapter a.B
        // maps to itself. A missing or empty class attribute adds nothing, and a repeated key
        // overwrites the earlier entry.
        if ( className != null && className.length() > 0 )
        {
            if ( proxyName == null )
            {
                mapping.put( className, className );
            }
            else
            {
                mapping.put( proxyName, className );
            }
        }
    }

    private StringBuilder log;
    private HashMap mapping;
}
