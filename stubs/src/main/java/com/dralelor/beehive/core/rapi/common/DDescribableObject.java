/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.common;

import java.util.Enumeration;
import java.util.Vector;

import com.dralelor.beehive.core.common.DObject;

/**
 * A model object with an id and localized descriptions, one per locale, each carrying the same
 * id as its owner.
 */
public abstract class DDescribableObject extends DObject {

	private static final long serialVersionUID = 1L;

	private String id;

	public Vector descriptions = new Vector();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Enumeration getDescriptions() {
		return descriptions.elements();
	}

	public void addToDescriptions(DDescription value) {
		descriptions.addElement(value);
	}

	public void removeAllDescriptions() {
		descriptions.removeAllElements();
	}
}
