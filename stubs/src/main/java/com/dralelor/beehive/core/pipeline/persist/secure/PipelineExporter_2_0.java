/*
 * Replacement of the server maker's pipeline library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.pipeline.persist.secure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.common.DObjectProperty;
import com.dralelor.beehive.core.pipeline.persist.IPipeletResolver;
import com.dralelor.beehive.core.pipeline.persist.XmlWritable;
import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;

/**
 * Writes a pipeline in format 2.0: one file holding the whole pipeline, descriptions of every
 * locale included. Each model object is an element named after its class without the leading D
 * ({@code <pipeline>}, {@code <startNode>}, {@code <point>}, ...); its text, boolean and number
 * properties are attributes; an object property is a child element named after the property
 * (with a {@code class} attribute when the object is of a subclass); the objects of a collection
 * are child elements named after their class, after the object properties. The root carries {@code version="2.0"}.
 * Pipelet nodes whose pipelet the resolver finds also name the pipelet's Java class.
 */
public class PipelineExporter_2_0 {

	public static final String VERSION = "2.0"; //$NON-NLS-1$

	static final String ROOT = "pipeline"; //$NON-NLS-1$

	static final String VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$

	static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	static final String PIPELET_CLASS_ATTRIBUTE = "pipeletClass"; //$NON-NLS-1$

	private static final String OLD_VERSION = "1.0"; //$NON-NLS-1$

	private final File pipelineFile;

	private final DPipeline pipeline;

	private final String encoding;

	private final String lineSeparator;

	private IPipeletResolver pipeletResolver;

	/**
	 * @param encoding file encoding, UTF-8 if null
	 * @param lineSeparator line separator, "\n" if null
	 */
	public PipelineExporter_2_0(File pipelineFile, DPipeline pipeline, String encoding, String lineSeparator) {
		this.pipelineFile = pipelineFile;
		this.pipeline = pipeline;
		this.encoding = encoding != null ? encoding : "UTF-8"; //$NON-NLS-1$
		this.lineSeparator = lineSeparator != null ? lineSeparator : "\n"; //$NON-NLS-1$
	}

	public void setPipeletResolver(IPipeletResolver pipeletResolver) {
		this.pipeletResolver = pipeletResolver;
	}

	/**
	 * Builds the document of the pipeline. A pipeline without a name is named after its file.
	 */
	public XmlWritable convertToNewFormat() {
		XmlElement root = new XmlElement(ROOT);
		root.setAttribute(VERSION_ATTRIBUTE, VERSION);
		root.setOutputFormat(encoding, lineSeparator);
		fill(root, pipeline);
		if (root.getAttribute("name") == null && pipelineFile != null) { //$NON-NLS-1$
			String name = pipelineFile.getName();
			root.setAttribute("name", name.endsWith(".xml") ? name.substring(0, name.length() - 4) : name); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return root;
	}

	private XmlElement toElement(String tag, DObject object, Class declaredType) {
		XmlElement element = new XmlElement(tag);
		if (declaredType != null && object.getClass() != declaredType) {
			element.setAttribute(CLASS_ATTRIBUTE, tagOf(object.getClass()));
		}
		fill(element, object);
		return element;
	}

	/**
	 * Values become attributes, the id first; then come the object properties, then the objects
	 * of the collections.
	 */
	private void fill(XmlElement element, DObject object) {
		List props = DObjectProperty.of(object.getClass());
		try {
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < props.size(); i++) {
					DObjectProperty prop = (DObjectProperty) props.get(i);
					Object value = prop.get(object);
					if (value != null && prop.getKind() == DObjectProperty.VALUE && ID_ATTRIBUTE.equals(prop.getName()) == (pass == 0)) {
						element.setAttribute(prop.getName(), String.valueOf(value));
					}
				}
			}
			if (object instanceof DPipeletNode && pipeletResolver != null) {
				DPipeletNode node = (DPipeletNode) object;
				DPipelet pipelet = pipeletResolver.findDPipelet(
						node.getPipeletSetIdentifier() != null ? node.getPipeletSetIdentifier().getId() : null, node.getPipeletName());
				if (pipelet != null && pipelet.getPipeletClass() != null) {
					element.setAttribute(PIPELET_CLASS_ATTRIBUTE, pipelet.getPipeletClass());
				}
			}
			for (int i = 0; i < props.size(); i++) {
				DObjectProperty prop = (DObjectProperty) props.get(i);
				Object value = prop.get(object);
				if (value != null && prop.getKind() == DObjectProperty.OBJECT) {
					element.addChild(toElement(prop.getName(), (DObject) value, prop.getType()));
				}
			}
			for (int i = 0; i < props.size(); i++) {
				DObjectProperty prop = (DObjectProperty) props.get(i);
				if (prop.getKind() == DObjectProperty.COLLECTION) {
					Enumeration e = (Enumeration) prop.get(object);
					while (e.hasMoreElements()) {
						DObject child = (DObject) e.nextElement();
						element.addChild(toElement(tagOf(child.getClass()), child, null));
					}
				}
			}
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("Cannot read " + object.getClass().getName(), ex); //$NON-NLS-1$
		}
	}

	/**
	 * Element name of a model class: DStartNode is startNode.
	 */
	static String tagOf(Class clazz) {
		String name = clazz.getSimpleName().substring(1);
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Model class of an element name, or null.
	 */
	static Class classOf(String tag) {
		String name = "D" + Character.toUpperCase(tag.charAt(0)) + tag.substring(1); //$NON-NLS-1$
		String[] packages = { DPipeline.class.getPackage().getName(), DPoint.class.getPackage().getName() };
		for (int i = 0; i < packages.length; i++) {
			try {
				Class clazz = Class.forName(packages[i] + "." + name); //$NON-NLS-1$
				if (DObject.class.isAssignableFrom(clazz)) {
					return clazz;
				}
			} catch (ClassNotFoundException ex) {
				// try the next package
			}
		}
		return null;
	}

	public static void writePipelineFile(XmlWritable root, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			root.writeTo(out);
		}
	}

	/**
	 * The version of a pipeline file: the version attribute of a {@code <pipeline>} root, "1.0"
	 * for anything else (the older form, whose root is the model object element).
	 */
	public static String getPipelineVersion(InputStream in) throws IOException {
		final String[] version = { OLD_VERSION };
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					if (ROOT.equals(qName) && attributes.getValue(VERSION_ATTRIBUTE) != null) {
						version[0] = attributes.getValue(VERSION_ATTRIBUTE);
					}
					// only the root element counts
					throw new SAXException(ROOT);
				}
			});
		} catch (SAXException ex) {
			// stopped at the root, or not XML at all
		} catch (ParserConfigurationException ex) {
			throw new IOException(ex);
		}
		return version[0];
	}
}
