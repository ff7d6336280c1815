/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.util.Enumeration;
import java.util.Vector;

public class DCallNodeDisplay extends DNodeDisplay {

	private static final long serialVersionUID = 1L;

	public Vector outConnectors = new Vector();

	public Enumeration getOutConnectors() {
		return outConnectors.elements();
	}

	public void addToOutConnectors(DCustomConnector value) {
		outConnectors.addElement(value);
	}
}
