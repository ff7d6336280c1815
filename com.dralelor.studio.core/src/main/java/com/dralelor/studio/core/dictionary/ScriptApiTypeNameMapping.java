/*
 * Maps Java type names to script-side aliases taken from every api.xml resource inside the jars
 * under release/lib of the cartridge directories in the first registered cartridge path.
 * getTypeNameAlias fills the shared map lazily, and again on any later call while it is still
 * empty; it then looks the name up and otherwise falls back to trimming the java.lang. prefix or
 * returning the name unchanged. Loading builds a temporary URLClassLoader over the found jars,
 * parses each api.xml in turn and records class/adapter attribute pairs. Parse errors go into an
 * internal log and are not thrown. All callers share one instance, created on first use.
 */
package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.common.tools.security.SecureXmlUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

public class ScriptApiTypeNameMapping
{

    /**
     * Folder, relative to each cartridge directory, whose .jar files are put on the loader.
     */
    private static final String RELEASE_LIB_PATH = "release/lib";

    /**
     * Resource name looked up through the jar class loader; several jars can each contribute one
     * copy.
     */
    private static final String API_XML_PATH = "resources/scripting/api.xml";

    private static ScriptApiTypeNameMapping singleton = null;

    /**
     * Java type name to alias, both strings, filled only by parseClassElement; while it stays
     * empty, getTypeNameAlias calls initialize again.
     */
    private HashMap mapping = new HashMap();

    /**
     * Error text gathered by loadMapping; it is never cleared, so after one error every later
     * loadMapping call returns false.
     */
    private StringBuffer log = new StringBuffer();

    public static ScriptApiTypeNameMapping getInstance()
    {
        if (singleton == null)
        {
            singleton = new ScriptApiTypeNameMapping();
        }
        return singleton;
    }

    private ScriptApiTypeNameMapping()
    {
    }

    /**
     * Example: with no entry for "java.lang.String" the result is "String", and an unmapped
     * "com.x.Foo" comes back unchanged; a mapped name always wins over the prefix rule.
     */
    public String getTypeNameAlias(String javaType)
    {
        if (mapping.size() == 0)
        {
            initialize();
        }

        String value = (String) mapping.get(javaType);
        if (value != null)
        {
            return value;
        }

        // The prefix test lowercases the name, but the cut is always the fixed length of
        // "java.lang.", so "Java.Lang.Foo" also becomes "Foo".
        if (javaType.toLowerCase().startsWith("java.lang."))
        {
            return javaType.substring("java.lang.".length());
        }
        return javaType;
    }

    /**
     * Copies the loader's enumeration of every api.xml URL into an array; because URLClassLoader
     * also asks its parent loader, matches outside the jars can appear too.
     */
    private URL[] getAPIFiles(ClassLoader cLoader) throws IOException
    {
        Enumeration foundResources = cLoader.getResources(API_XML_PATH);
        ArrayList resList = new ArrayList();
        while(foundResources.hasMoreElements())
        {
            resList.add(foundResources.nextElement());
        }
        URL[] foundResourcesArray = new URL[resList.size()];
        resList.toArray(foundResourcesArray);
        return foundResourcesArray;
    }

    /**
     * Does nothing unless a BeehiveServer instance exists and at least one cartridge path is
     * registered. An IOException from any file ends the loop and is printed to standard error, and
     * a CoreException from the cartridge manager is swallowed; in both cases the map keeps
     * whatever was loaded before the failure.
     */
    private void initialize()
    {

        // load the script api file
        InputStream is = null;
        if (BeehiveServer.getInstance() != null)
        {
            final CartridgeManager cartridgeMgr = CartridgeManager.getInstance();
            try
            {
                IPath[] cartridgeOrgPaths = cartridgeMgr.getRegisteredCartridgePaths();
                if (cartridgeOrgPaths == null || cartridgeOrgPaths.length == 0)
                {
                    // Returning here leaves the map empty, so the next alias lookup tries loading
                    // again.
                    return; // weren't added yet
                }
                // Only the first registered path is searched; the null second argument means there
                // is no fallback directory.
                URL[] jarUrls = constructJarFilesURLsArray(findReleaseLibJarFiles(cartridgeOrgPaths[0].toFile(), null));  
                URLClassLoader cLoader = new URLClassLoader(jarUrls);
                try
                {
                    URL[] apiXMLURLs = getAPIFiles(cLoader);
                    for (int i=0, nSize = apiXMLURLs.length; i<nSize; i++)
                    {
                        is = apiXMLURLs[i].openStream();
                        // The boolean result is ignored; any failure shows only in the log.
                        loadMapping(is);
                        try
                        {
                            is.close();
                        }
                        catch (Exception dummy)
                        {
                        }
                    }
                }
                catch (final IOException e)
                {
                    System.err.println(e.toString());
                }
                finally
                {
                    // Closes the stream a second time if the loop was left by an exception, and
                    // then always releases the class loader once all reading is done.
                    try
                    {
                        if (is != null)
                        {
                            is.close();
                        }
                    }
                    catch (final Exception dummy)
                    {
                    }
                    try
                    {
                        cLoader.close();
                    }
                    catch (final IOException dummy)
                    {
                    }
                }
            }
            catch (CoreException cex)
            {
                // nothing to do here
            }
        }
    }

    /**
     * Turns each file into a file URL at the same index; a file whose conversion fails leaves a
     * null entry in the array.
     */
    private URL[] constructJarFilesURLsArray(File[] files)
    {
        URL[] jarUrls = new URL[files.length];
        for (int i=0, nLen=files.length; i<nLen; i++)
        {
            try
            {
                jarUrls[i] = files[i].toURI().toURL();
            }
            catch(MalformedURLException urlEx)
            {
                // nothing to do here
            }
        }
        return jarUrls;
    }

    /**
     * Lists the subdirectories of org_path that hold a release/lib folder, falls back to
     * org_path_ASI_project only when the first list is empty and a fallback was given, then
     * gathers every .jar file from each release/lib. A listing that returns null, such as for a
     * missing directory, counts as empty.
     */
    private File[] findReleaseLibJarFiles(File org_path,File org_path_ASI_project)
    {
        ArrayList jars = new ArrayList();
     
        File[] listFiles = null;
        listFiles = org_path.listFiles(new DirectoryFileFilter());
        if (listFiles == null)
        {
            listFiles = new File[0];
        }
        if( listFiles.length == 0 && org_path_ASI_project!= null)
        {
        	listFiles = org_path_ASI_project.listFiles(new DirectoryFileFilter());
        }

        for (int i=0, nSize = listFiles.length; i<nSize; i++)
        {
            File dirFile = new File(listFiles[i], RELEASE_LIB_PATH);
            if (dirFile.isDirectory() ==  false)
            {
                continue;
            }

            File[] jarFiles = dirFile.listFiles(new ApiJarFileFilter());
            for (int j=0, nLen=jarFiles.length; j<nLen; j++)
            {
                jars.add(jarFiles[j]);
            }
        }
        File[] files = new File[jars.size()];
        jars.toArray(files);
        return files;
    }

    /**
     * Matches on the name suffix only and is case-sensitive, so "x.JAR" is skipped.
     */
    private static class ApiJarFileFilter implements FileFilter
    {

        public boolean accept(File pathname)
        {
            // we only want to deal with jar files
            return pathname.getName().endsWith(".jar");
        }
    }

    
    /**
     * Accepts an entry only if it has a release/lib child that is a directory; plain files always
     * fail this test.
     */
    private static class DirectoryFileFilter implements FileFilter
    {
        public boolean accept(File pathname)
        {
            File dirFile = new File(pathname, RELEASE_LIB_PATH);
            return (dirFile.isDirectory());
        }
    }
    

    /**
     * Parses with the factory from SecureXmlUtil, without validation, with CDATA merged into text
     * and comments dropped. Only direct children of the root are read: "class" elements feed the
     * map, and "java" elements are accepted but ignored. Returns true only while the shared log is
     * empty, so an error from an earlier file also makes this call return false.
     */
    private boolean loadMapping(InputStream inputStream)
    {
        try
        {
            // parse the incoming XML
            DocumentBuilderFactory factory = SecureXmlUtil.getDocumentBuilderFactory();
            factory.setValidating(false);
            factory.setCoalescing(true);
            factory.setIgnoringComments(true);
            factory.setIgnoringElementContentWhitespace(true);

            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse( inputStream );
            Element rootElement = document.getDocumentElement();

            // iterate over the child elements; only 'class' elements are interesting
            for (int i = 0; i < rootElement.getChildNodes().getLength(); ++i)
            {
                org.w3c.dom.Node field = rootElement.getChildNodes().item(i);
                if (field.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
                {
                    Element currentChild = (Element) field;
                    String currentChildTagName = currentChild.getTagName();

                    // class declarations carry the type name mapping
                    if ("class".equals(currentChildTagName))
                    {
                        parseClassElement(currentChild);
                    }
                    else if ("java".equals(currentChildTagName))
                    {
                    }
                }
            }
        }
        catch (final SAXParseException spe)
        {
            log.append("ERROR: Reading scripting API description in line " + spe.getLineNumber() + ", column "
                    + spe.getColumnNumber() + "[" + spe + "]\n");
        }
        catch (final Exception e)
        {
            log.append("ERROR: reading scripting API description [" + e + "]\n");
        }

        if (log.length() == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * The mapping is kept only when an adapter attribute is present. Example: class="a.B"
     * adapter="B" stores a.B → B. A later element or file with the same class name overwrites the
     * earlier alias.
     */
    private void parseClassElement(Element element)
    {
        String xmlTypeName = element.getAttribute("class");
        String xmlTypeAlias = element.hasAttribute("adapter")? element.getAttribute("adapter") : null;

        if (xmlTypeName != null && xmlTypeAlias != null)
        {
            mapping.put(xmlTypeName, xmlTypeAlias);
        }
    }

}
