/*
 * Replacement of the server maker's library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use. The
 * output is the form the Studio's own com.dralelor.studio.core.common.DObjectLoader reads.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.common.DObjectProperty;
import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.beehive.core.rapi.common.DDescription;

/**
 * Writes model objects as XML elements: an object is an element named after its class with a
 * dbo.type attribute (its class name), describable objects and descriptions carry their id (and
 * localeId) as attributes; every other property is a child element named after it, holding its
 * text, its object, or the objects of a collection. Null values and empty collections are left
 * out. No XML declaration is written; the caller adds it with the file's encoding.
 */
public class XMLWriter {

	private static final String ID = "id"; //$NON-NLS-1$
	private static final String LOCALE = "localeId"; //$NON-NLS-1$

	private final Writer out;

	private boolean indent;

	private boolean started;

	public XMLWriter(Writer out) {
		this.out = out;
	}

	/**
	 * Writes the object and everything it holds. With indent, every element starts a line of its
	 * own, indented by its depth.
	 */
	public void printAsElement(DObject object, boolean indent) throws EncodeException, IOException {
		this.indent = indent;
		started = false;
		printObject(object, 0);
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}

	private void printObject(DObject object, int depth) throws EncodeException, IOException {
		String tag = object.getClass().getSimpleName();
		startLine(depth);
		out.write("<" + tag + " dbo.type=\"" + object.getClass().getName() + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (object instanceof DDescribableObject) {
			printAttribute(ID, ((DDescribableObject) object).getId());
		} else if (object instanceof DDescription) {
			printAttribute(ID, ((DDescription) object).getId());
			printAttribute(LOCALE, ((DDescription) object).getLocaleId());
		}
		out.write(">"); //$NON-NLS-1$
		Iterator props = DObjectProperty.of(object.getClass()).iterator();
		while (props.hasNext()) {
			DObjectProperty prop = (DObjectProperty) props.next();
			if (isAttribute(object, prop.getName())) {
				continue;
			}
			Object value;
			try {
				value = prop.get(object);
			} catch (ReflectiveOperationException ex) {
				throw new EncodeException("Cannot read property '" + prop.getName() + "' of " + object.getClass().getName(), ex); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (value == null) {
				continue;
			}
			if (prop.getKind() == DObjectProperty.VALUE) {
				startLine(depth + 1);
				out.write("<" + prop.getName() + ">" + encode(String.valueOf(value)) + "</" + prop.getName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} else if (prop.getKind() == DObjectProperty.OBJECT) {
				startLine(depth + 1);
				out.write("<" + prop.getName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
				printObject((DObject) value, depth + 2);
				startLine(depth + 1);
				out.write("</" + prop.getName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				Enumeration e = (Enumeration) value;
				if (!e.hasMoreElements()) {
					continue;
				}
				startLine(depth + 1);
				out.write("<" + prop.getName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
				while (e.hasMoreElements()) {
					printObject((DObject) e.nextElement(), depth + 2);
				}
				startLine(depth + 1);
				out.write("</" + prop.getName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		startLine(depth);
		out.write("</" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		if (indent && depth == 0) {
			out.write("\n"); //$NON-NLS-1$
		}
	}

	private boolean isAttribute(DObject object, String property) {
		if (object instanceof DDescribableObject) {
			return property.equals(ID);
		}
		return object instanceof DDescription && (property.equals(ID) || property.equals(LOCALE));
	}

	private void printAttribute(String name, String value) throws EncodeException, IOException {
		if (value != null) {
			out.write(" " + name + "=\"" + encode(value) + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private void startLine(int depth) throws IOException {
		if (indent) {
			if (started) {
				out.write("\n"); //$NON-NLS-1$
			}
			for (int i = 0; i < depth; i++) {
				out.write("\t"); //$NON-NLS-1$
			}
		}
		started = true;
	}

	/**
	 * Characters XML 1.0 cannot carry at all are refused.
	 */
	private String encode(String text) throws EncodeException {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
				throw new EncodeException("Character 0x" + Integer.toHexString(c) + " cannot be written in XML"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return XMLUtils.encodeXMLString(text);
	}
}
