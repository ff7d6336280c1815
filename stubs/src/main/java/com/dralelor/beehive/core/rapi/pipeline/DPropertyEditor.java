/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;
import java.util.Enumeration;
import java.util.Vector;

public class DPropertyEditor extends DObject {

	private static final long serialVersionUID = 1L;

	private String editorClass;
	public Vector parameters = new Vector();

	public String getEditorClass() {
		return editorClass;
	}

	public void setEditorClass(String editorClass) {
		this.editorClass = editorClass;
	}

	public Enumeration getParameters() {
		return parameters.elements();
	}

	public int getParametersCount() {
		return parameters.size();
	}

	public void addToParameters(DPropertyEditorParameter value) {
		parameters.addElement(value);
	}

	public void removeFromParameters(DPropertyEditorParameter value) {
		parameters.removeElement(value);
	}
}
