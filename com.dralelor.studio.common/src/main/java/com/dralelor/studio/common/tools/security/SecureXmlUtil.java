package com.dralelor.studio.common.tools.security;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * XML parsers that resolve no external entities and load no external DTDs, so that a parsed file
 * cannot make the parser read other files or URLs. Documents may still carry a DOCTYPE.
 */
public class SecureXmlUtil
{
	private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities"; //$NON-NLS-1$
	private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities"; //$NON-NLS-1$
	private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd"; //$NON-NLS-1$

	private SecureXmlUtil()
	{
	}

	/**
	 * A namespace-unaware DOM parser factory with the security features set.
	 */
	public static DocumentBuilderFactory getDocumentBuilderFactory() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
		factory.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
		factory.setFeature(LOAD_EXTERNAL_DTD, false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * Sets the security features on a SAX reader before it is used.
	 */
	public static void setSecurityFeatures(XMLReader reader) throws SAXNotRecognizedException, SAXNotSupportedException
	{
		reader.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		reader.setFeature(EXTERNAL_GENERAL_ENTITIES, false);
		reader.setFeature(EXTERNAL_PARAMETER_ENTITIES, false);
		reader.setFeature(LOAD_EXTERNAL_DTD, false);
	}
}
