/*
 * Builds a BasicMetadataProvider's object model from a metadata-schema XML document using Commons
 * Digester rules. Each parse overload first registers the rules, once per instance, and then
 * delegates to Digester, which keeps created objects on a stack. Each factory reads the element's
 * attributes, takes its parent from the top of the stack or the provider from the root, and
 * returns the new object. Top-level types, functions, packages and classes attach to the provider
 * through addDeclaredMember, nested classes to their package, and parameters to their method or
 * function.
 */
package com.dralelor.studio.metadata;

import com.dralelor.studio.common.tools.security.SecureXmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.digester3.AbstractObjectCreationFactory;
import org.apache.commons.digester3.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BasicMetadataDigester extends Digester
{
    /**
     * Ensures rules are registered only once, even across several parse calls.
     */
    private boolean configured = false;

    private BasicMetadataProvider metadataProvider;

    public BasicMetadataDigester(BasicMetadataProvider metadataProvider)
    {
        super();
        this.metadataProvider = metadataProvider;
    }

    @Override
    public final XMLReader getXMLReader() throws SAXException
    {
        XMLReader reader = super.getXMLReader();
        // Every reader this digester obtains passes through SecureXmlUtil.setSecurityFeatures
        // before it is returned.
        SecureXmlUtil.setSecurityFeatures(reader);
        return reader;
    }

    @Override
    public Object parse(File file) throws IOException, SAXException
    {
        // Rules must be in place before parsing starts, so each overload configures first.
        configure();
        return super.parse(file);
    }

    @Override
    public Object parse(InputSource source) throws IOException, SAXException
    {
        configure();
        return super.parse(source);
    }

    @Override
    public Object parse(InputStream inputStream) throws IOException,
                    SAXException
    {
        configure();
        return super.parse(inputStream);
    }

    @Override
    public Object parse(String uri) throws IOException, SAXException
    {
        configure();
        return super.parse(uri);
    }

    public static void main(String[] args)
    {
        try
        {
            // Expects the XML file path as the first argument. Without it, the
            // ArrayIndexOutOfBoundsException is caught and printed like any other failure.
            String fileName = args[0];

            System.out.println("BasicMetadataDigester Test Program");
            System.out.println("Opening input from: " + fileName);

            BasicMetadataProvider prov = new BasicMetadataProvider();
            BasicMetadataDigester digester = new BasicMetadataDigester(prov);
            Log logger = LogFactory.getLog("BasicMetadataDigester");
            digester.setLogger(logger);

            System.out.println("Parsing input...");
            // Parse an XML data file and build a corresponding object tree
            BasicMetadataProvider parsed = (BasicMetadataProvider) digester.parse(fileName);
            System.out.println("## parsed input into " + parsed);
        }
        catch (Exception exc)
        {
            System.out.println("-->Exception");
            exc.printStackTrace(System.out);
        }
    }

    protected void configure()
    {
        // Registering again would add duplicate rules, so each element would create its object
        // twice.
        if (configured)
        {
            return;
        }

        // Create metadataProvider
        // The factory hands back the provider given to the constructor instead of creating one.
        addFactoryCreate("metadata-schema", new MetadataProviderFactory());

        // Create metadata-schema/basic-types
        addFactoryCreate("metadata-schema/basic-type", new BasicTypeFactory());
        // When the element ends, addDeclaredMember is called on the parent object, here the
        // provider, with the new object.
        addSetNext("metadata-schema/basic-type", "addDeclaredMember");

        // Create metadata-schema/global-functions
        addFactoryCreate("metadata-schema/function", new FunctionFactory());
        addSetNext("metadata-schema/function", "addDeclaredMember");

        // Create metadata-schema/global packages
        addFactoryCreate("metadata-schema/package", new PackageFactory());
        addSetNext("metadata-schema/package", "addDeclaredMember");

        // Create metadata-schema/global classes
        addFactoryCreate("metadata-schema/class", new ClassTypeFactory());
        addSetNext("metadata-schema/class", "addDeclaredMember");

        // Create */package/class
        addFactoryCreate("*/package/class", new ClassTypeFactory());
        // Nested classes are created with the package on top of the stack as their scope and are
        // handed to it through addPackageMember.
        addSetNext("*/package/class", "addPackageMember");

        // Create */class/property
        addFactoryCreate("*/class/property", new ClassFieldFactory());
        // Properties and methods attach to the enclosing class, which is on top of the stack when
        // they are created: their constructors add them to it, so no SetNext rule follows.

        // Create */class/method
        addFactoryCreate("*/class/method", new ClassMethodFactory());

        // Create */method/parameter and */function/parameter
        addFactoryCreate("*/method/parameter", new ParameterFactory());
        // When the element ends, the new parameter is passed to the enclosing method's
        // addParameter.
        addSetNext("*/method/parameter", "addParameter");

        addFactoryCreate("*/function/parameter", new ParameterFactory());
        addSetNext("*/function/parameter", "addParameter");

        // Set Doc string
        addCallMethod("*/description", "setDescription", 0);

        // Set after the last rule. The description rule above has zero parameters, so
        // setDescription receives the element's body text and is called on the object on top of
        // the stack.
        configured = true;
    }

    class MetadataProviderFactory extends AbstractObjectCreationFactory
    {
        @Override
        public Object createObject(Attributes attributes) throws Exception
        {
            // The root element's attributes are ignored.
            return metadataProvider;
        }
    }

    class BasicTypeFactory extends AbstractObjectCreationFactory
    {
        @Override
        public Object createObject(Attributes attributes) throws Exception
        {
            String name = attributes.getValue("name");
            // The root is the provider pushed for metadata-schema, and it becomes the type's
            // scope.
            BasicMetadataProvider prov = (BasicMetadataProvider)getRoot();
            return new BasicNamedType(name, null, prov);
        }
    }

    class PackageFactory extends AbstractObjectCreationFactory
    {
        @Override
        public Object createObject(Attributes attributes) throws Exception
        {
            String name = attributes.getValue("name");
            BasicMetadataProvider prov = (BasicMetadataProvider)getRoot();
            return new BasicPackage(name, null, prov);
        }
    }

    class ClassTypeFactory extends AbstractObjectCreationFactory
    {
        @Override
        public Object createObject(Attributes attributes) throws Exception
        {
            String name = attributes.getValue("name");
            // The top of the stack is the enclosing provider or package, which must implement
            // INameScope for this cast.
            INameScope scope = (INameScope)peek();
            return new BasicClassType(name, null, scope);
        }
    }

    class FunctionFactory extends AbstractObjectCreationFactory
    {
        @Override
        public Object createObject(Attributes attributes) throws Exception
        {
            String name = attributes.getValue("name");
            BasicMetadataProvider prov = (BasicMetadataProvider)getRoot();
            String returnType = attributes.getValue("return-type");
            // Without a return-type attribute, the reference is null. Otherwise the type name is
            // kept as a reference against the provider and resolved only when read.
            ITypeReference returnTypeRef = returnType == null ? null
                            : new BasicTypeReference(prov,
                                            returnType);
            return new BasicFunction(name, null, returnTypeRef, prov);
        }
    }

    class ClassFieldFactory extends AbstractObjectCreationFactory
    {
        @Override
        public Object createObject(Attributes attributes) throws Exception
        {
            String name = attributes.getValue("name");
            // The enclosing class is on top of the stack; a property under anything other than a
            // BasicClassType makes this cast fail.
            IClassType owner = (BasicClassType)peek();
            BasicMetadataProvider root = (BasicMetadataProvider)getRoot();
            String type = attributes.getValue("type");
            ITypeReference typeRef = type == null ? null
                            : new BasicTypeReference(root, type);

            return new BasicField(
                            (BasicClassType)owner, name, null,
                            typeRef);
        }
    }

    class ClassMethodFactory extends AbstractObjectCreationFactory
    {
        @Override
        public Object createObject(Attributes attributes) throws Exception
        {
            String name = attributes.getValue("name");
            BasicMetadataProvider prov = (BasicMetadataProvider)getRoot();
            String returnType = attributes.getValue("return-type");
            ITypeReference returnTypeRef = returnType == null ? null
                            : new BasicTypeReference(prov,
                                            returnType);
            BasicClassType owner = (BasicClassType)peek();
            return new BasicMethod(owner, name, null, returnTypeRef);
        }
    }

    class ParameterFactory extends AbstractObjectCreationFactory
    {
        @Override
        public Object createObject(Attributes attributes) throws Exception
        {
            String name = attributes.getValue("name");
            BasicMetadataProvider root = (BasicMetadataProvider)getRoot();
            String type = attributes.getValue("type");
            ITypeReference typeRef = type == null ? null
                            : new BasicTypeReference(root, type);
            // For method parameters, the top of the stack is the method object, so it must be a
            // BasicFunction for this cast to succeed.
            BasicFunction function = (BasicFunction)peek();

            // The parameter is not added here; the SetNext rule calls addParameter once the
            // element ends.
            return new BasicFunctionParameter(function, name, typeRef, null);
        }
    }
}
