/*
 * Replacement of the server maker's pipeline library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.pipeline.persist.secure;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.common.DObjectProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;

/**
 * Reads a pipeline file of format 2.0, as PipelineExporter_2_0 writes it, descriptions of every
 * locale included. Attributes that name no property of the model are passed over.
 */
public class PipelineImporter_2_0 {

	/**
	 * @param fileName name of the file, used in error messages
	 */
	public static DPipeline readPipeline(InputStream in, String fileName) throws IOException, SAXException {
		InputSource source = new InputSource(in);
		source.setSystemId(fileName);
		PipelineHandler handler = new PipelineHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(source, handler);
		} catch (ParserConfigurationException ex) {
			throw new SAXException(ex);
		}
		return handler.pipeline;
	}

	private static class PipelineHandler extends DefaultHandler {

		private DPipeline pipeline;

		private final Stack stack = new Stack();

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			try {
				DObject object;
				if (stack.isEmpty()) {
					if (!PipelineExporter_2_0.ROOT.equals(qName)) {
						throw new SAXException("Not a pipeline: <" + qName + ">"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					object = pipeline = new DPipeline();
				} else {
					DObject parent = (DObject) stack.peek();
					// an object property is named after the property, a collection's object after its class
					DObjectProperty prop = findProperty(parent, qName, DObjectProperty.OBJECT, null);
					Class clazz;
					if (prop != null) {
						String className = attributes.getValue(PipelineExporter_2_0.CLASS_ATTRIBUTE);
						clazz = className != null ? PipelineExporter_2_0.classOf(className) : prop.getType();
					} else {
						clazz = PipelineExporter_2_0.classOf(qName);
						prop = clazz != null ? findProperty(parent, null, DObjectProperty.COLLECTION, clazz) : null;
					}
					if (clazz == null || prop == null || !prop.getType().isAssignableFrom(clazz)) {
						throw new SAXException("Unexpected element <" + qName + "> in <" //$NON-NLS-1$ //$NON-NLS-2$
								+ PipelineExporter_2_0.tagOf(parent.getClass()) + ">"); //$NON-NLS-1$
					}
					object = (DObject) clazz.getDeclaredConstructor().newInstance();
					prop.set(parent, object);
				}
				Iterator props = DObjectProperty.of(object.getClass()).iterator();
				while (props.hasNext()) {
					DObjectProperty prop = (DObjectProperty) props.next();
					String value = attributes.getValue(prop.getName());
					if (value != null && prop.getKind() == DObjectProperty.VALUE) {
						prop.setText(object, value);
					}
				}
				stack.push(object);
			} catch (ReflectiveOperationException ex) {
				throw new SAXException(ex);
			}
		}

		public void endElement(String uri, String localName, String qName) {
			stack.pop();
		}

		private DObjectProperty findProperty(DObject parent, String name, int kind, Class elementClass) {
			Iterator props = DObjectProperty.of(parent.getClass()).iterator();
			while (props.hasNext()) {
				DObjectProperty prop = (DObjectProperty) props.next();
				if (prop.getKind() == kind && (name == null || prop.getName().equals(name))
						&& (elementClass == null || prop.getType().isAssignableFrom(elementClass))) {
					return prop;
				}
			}
			return null;
		}
	}
}
