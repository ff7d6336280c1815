/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;
import java.util.Enumeration;
import java.util.Vector;

public class DDescriptionContainer extends DObject {

	private static final long serialVersionUID = 1L;

	private String localeId;
	public Vector descriptions = new Vector();

	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	public Enumeration getDescriptions() {
		return descriptions.elements();
	}

	public void addToDescriptions(DDescription value) {
		descriptions.addElement(value);
	}
}
