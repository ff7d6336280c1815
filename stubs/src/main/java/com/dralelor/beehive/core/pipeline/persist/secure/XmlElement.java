/*
 * Replacement of the server maker's pipeline library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*): the element tree that
 * PipelineExporter_2_0.convertToNewFormat() hands to writePipelineFile().
 */
package com.dralelor.beehive.core.pipeline.persist.secure;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dralelor.beehive.core.pipeline.persist.XmlWritable;
import com.dralelor.beehive.foundation.xmlutil.XMLUtils;

/**
 * An element with attributes (in the order set) and child elements, no text.
 */
class XmlElement implements XmlWritable {

	private final String name;

	private final Map attributes = new LinkedHashMap();

	private final List children = new ArrayList();

	private String encoding = "UTF-8"; //$NON-NLS-1$

	private String lineSeparator = "\n"; //$NON-NLS-1$

	XmlElement(String name) {
		this.name = name;
	}

	void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	String getAttribute(String attribute) {
		return (String) attributes.get(attribute);
	}

	void addChild(XmlElement child) {
		children.add(child);
	}

	/**
	 * Encoding and line separator used when this element is written as a document.
	 */
	void setOutputFormat(String encoding, String lineSeparator) {
		this.encoding = encoding;
		this.lineSeparator = lineSeparator;
	}

	public void writeTo(OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, encoding);
		writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
		write(writer, 0);
		writer.flush();
	}

	private void write(Writer writer, int depth) throws IOException {
		for (int i = 0; i < depth; i++) {
			writer.write('\t');
		}
		writer.write("<" + name); //$NON-NLS-1$
		Iterator iter = attributes.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry attribute = (Map.Entry) iter.next();
			writer.write(" " + attribute.getKey() + "=\"" + encodeAttribute((String) attribute.getValue()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (children.isEmpty()) {
			writer.write("/>" + lineSeparator); //$NON-NLS-1$
			return;
		}
		writer.write(">" + lineSeparator); //$NON-NLS-1$
		for (int i = 0; i < children.size(); i++) {
			((XmlElement) children.get(i)).write(writer, depth + 1);
		}
		for (int i = 0; i < depth; i++) {
			writer.write('\t');
		}
		writer.write("</" + name + ">" + lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Line breaks and tabs become character references, as a parser turns them into spaces in
	 * attribute values otherwise.
	 */
	private static String encodeAttribute(String value) {
		return XMLUtils.encodeXMLString(value).replace("\r", "&#13;").replace("\n", "&#10;").replace("\t", "&#9;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
