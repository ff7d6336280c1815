/*
 * Replacement of the server maker's pipeline library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.pipeline.persist;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An XML document made ready for writing.
 */
public interface XmlWritable {

	/**
	 * Writes the whole document, XML declaration included.
	 */
	void writeTo(OutputStream out) throws IOException;
}
